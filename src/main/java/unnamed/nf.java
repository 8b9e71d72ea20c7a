package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * Readable source that is also a ReadableByteChannel.
 */
public interface nf extends io1, ReadableByteChannel {
    /**
     * This is the only method here that declares a checked exception.
     */
    void B(long byteCount) throws EOFException;

    long E();

    InputStream F();

    Buffer2 buffer();

    ig d(long byteCount);

    boolean g();

    String l(long byteCount);

    String o(Charset charset);

    byte readByte();

    int readInt();

    short readShort();

    boolean request(long byteCount);

    long s(Buffer2 target);

    void skip(long byteCount);

    String t();

    boolean w(long offset, ig bytes);
}
