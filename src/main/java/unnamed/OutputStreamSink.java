/*
 * Drains a Buffer2 into an OutputStream. write copies byteCount bytes segment by segment from the
 * head, checks the timeout before each chunk, advances the segment's pos and shrinks the buffer's
 * size, then unlinks and recycles each emptied segment. IOExceptions from write, flush and close
 * are rethrown unchecked through sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Writes bytes to an {@link OutputStream}. */
public final class OutputStreamSink implements Sink2 {

    public final OutputStream out;

    public final Timeout timeout;

    public OutputStreamSink(OutputStream out, Timeout timeout) {
        this.timeout = timeout;
        this.out = out;
    }

    @Override
    public final void write(Buffer2 source, long ByteCount) {

        try {

            OkUtil.checkOffsetAndCount(source.size, 0, ByteCount);

            while (ByteCount > 0L) {

                timeout.throwIfReached();

                Segment head = source.head;

                // Example: a head with pos 100 and limit 8192 holds 8092 bytes, so a byteCount of
                // 5000 copies 5000 and leaves the head in place.
                int toCopy = (int) Math.min(ByteCount, head.limit - head.pos);

                out.write(head.data, head.pos, toCopy);

                head.pos += toCopy;
                ByteCount -= toCopy;
                source.size -= toCopy;

                if (head.pos == head.limit) {
                    source.head = head.next();
                    SegmentPool.recycle(head);
                }

            }

        } catch (IOException e) {
            // sneakyThrow itself throws; its return type only lets this line compile as a throw.
            throw sneakyThrow(e);
        }

    }

    @Override
    public final void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Timeout timeout() {
        return timeout;
    }

    @Override
    public final String toString() {
        return "sink(" + out + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
