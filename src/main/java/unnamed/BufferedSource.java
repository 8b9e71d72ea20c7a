package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

/**
 * Readable source that is also a ReadableByteChannel.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
    /**
     * This is the only method here that declares a checked exception.
     */
    void B(long byteCount) throws EOFException;

    long E();

    InputStream F();

    Buffer buffer();

    ByteString d(long byteCount);

    boolean g();

    String l(long byteCount);

    String o(Charset charset);

    byte readByte();

    int readInt();

    short readShort();

    boolean request(long byteCount);

    long s(Buffer target);

    void skip(long byteCount);

    String t();

    boolean w(long offset, ByteString bytes);
}
