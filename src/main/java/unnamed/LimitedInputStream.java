/*
 * Passes reads, skip, mark, reset and close straight to the wrapped buffered stream. The limit is
 * never checked while reading; it only sets what available() reports.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {

    public final InputStream wrapped;
    public final int limit;

    public LimitedInputStream(final BufferedInputStream wrapped,
                              final int limit) {
        this.wrapped = wrapped;
        this.limit = limit;

    }

    @Override
    public int read() throws IOException {
        return wrapped.read();
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return wrapped.read(b);
    }

    @Override
    public int read(final byte[] b, final int off,
                    final int len) throws IOException {
        return wrapped.read(b, off, len);
    }

    /**
     * Returns the constructor's limit on every call, however many bytes have been read.
     */
    @Override
    public int available() {
        return limit;
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(final int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(final long n) throws IOException {
        return wrapped.skip(n);
    }
}
