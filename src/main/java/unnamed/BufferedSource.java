/*
 * Declares a buffered byte source that joins okio's Source with NIO's ReadableByteChannel,
 * offering reads of primitives, strings and byte strings plus checks on exhaustion, buffered
 * length and byte-range matches.
 */
package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

public interface BufferedSource extends Source, ReadableByteChannel {
    /**
     * Declared to throw EOFException, so callers must handle a source that ends before byteCount
     * bytes are available.
     */
    void require(long byteCount) throws EOFException;

    long E();

    InputStream inputStream();

    Buffer buffer();

    ByteString readByteString(long byteCount);

    boolean exhausted();

    String l(long byteCount);

    String readString(Charset charset);

    byte readByte();

    int readInt();

    short readShort();

    boolean request(long byteCount);

    long readAll(Buffer target);

    void skip(long byteCount);

    String t();

    boolean rangeEquals(long offset, ByteString bytes);
}
