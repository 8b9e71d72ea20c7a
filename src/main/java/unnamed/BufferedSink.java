/*
 * Declares a buffered byte sink built on okio's Sink and NIO's WritableByteChannel. Its typed
 * write methods return the sink, so writes can be chained.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;
import okio.Buffer;
import okio.ByteString;
import okio.Sink;

public interface BufferedSink extends Sink, WritableByteChannel {

    BufferedSink writeDecimalLong(long value);

    Buffer buffer();

    @Override
    void flush();

    BufferedSink emitCompleteSegments();

    BufferedSink writeUtf8(String str);

    BufferedSink write(ByteString byteString);

    BufferedSink writeHexadecimalUnsignedLong(long value);

    BufferedSink write(byte[] bArr);

    BufferedSink writeByte(int i);

    BufferedSink writeInt(int i);

    BufferedSink writeShort(int i);

    /**
     * Offset and count come before the source array in this signature.
     */
    BufferedSink write(int offset, int byteCount, byte[] source);
}
