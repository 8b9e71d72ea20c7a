/*
 * Reads bytes from a wrapped InputStream straight into the sink's writable tail, with one read
 * call per x invocation, and closes the stream on close.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class zz0 implements io1 {
    public final InputStream b;
    public final gw1 a;

    public zz0(InputStream source, gw1 timeout) {
        this.b = source;
        this.a = timeout;
    }

    @Override public final long x(kf sink, long byteCount) {
        try {
            try {
                a.f();
                yh1 tail = sink.K(1);
                // Reads no more than byteCount and no more than the room left below 8192 in the
                // tail; byteCount 10000 with tail.c 8000 gives 192.
                int maxToCopy = (int) Math.min(byteCount, 8192 - tail.c);
                int bytesRead = b.read(tail.a, tail.c, maxToCopy);
                // At end of stream, -1 is returned and tail.c and sink.b stay unchanged.
                if (bytesRead == -1) return -1;
                tail.c += bytesRead;
                sink.b += bytesRead;
                return bytesRead;
            } catch (AssertionError e) {
                // تبدیل AssertionError مربوط به getsockname به IOException
                if (e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed")) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override public final gw1 c() {
        return a;
    }

    @Override public final void close() {
        try {
            b.close();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override public final String toString() {
        return "source(" + b + ")";
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast through the type parameter lets checked exceptions such as
        // IOException leave x and close without a throws clause; the method never returns
        // normally.
        throw (T) thrown;
    }
}
