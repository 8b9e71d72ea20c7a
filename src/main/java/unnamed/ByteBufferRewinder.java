/*
 * Glide rewinder for ByteBuffer data. Its factory wraps each buffer, and every rewindAndGet moves
 * the buffer back to position zero, so the same bytes can be decoded again from the start.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import com.bumptech.glide.load.data.DataRewinder;

public final class ByteBufferRewinder implements DataRewinder {

    public final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Only the position is reset; the limit stays as it was. The Buffer cast calls Buffer.position
     * rather than the ByteBuffer override that newer Java runtimes add.
     */
    @Override
    public Object rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    /**
     * Factory for producing {@link ByteBufferRewinder ByteBufferRewinders} from
     * {@link ByteBuffer ByteBuffers}.
     */
    public static final class Factory implements DataRewinder.Factory {
        @Override
        public DataRewinder build(Object data) {
            // The cast throws if Glide passes anything but a ByteBuffer; getDataClass tells Glide
            // this factory is meant for ByteBuffer data.
            ByteBuffer buffer = (ByteBuffer) data;
            return new ByteBufferRewinder(buffer);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }

}
