/*
 * Wraps a Glide buffered stream so that, after mark(n), reads and skips together take at most n
 * bytes until reset clears the limit. clampToLimit cuts each request to what remains, and consume
 * subtracts the bytes actually taken. When nothing is left, read reports end of stream and skip
 * returns 0. For example, after mark(10) a read of 16 bytes gets at most 10, and the next read
 * returns -1.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class MarkLimitedInputStream extends FilterInputStream {

  /**
   * Integer.MIN_VALUE means no mark is active and nothing is limited.
   */
  public int limit = Integer.MIN_VALUE;

  public MarkLimitedInputStream(RecyclableBufferedInputStream reusableInputStream) {
    super(reusableInputStream);
  }

  @Override
  public final int available() throws IOException {
    int remaining = this.limit;
    if (remaining == Integer.MIN_VALUE) {
      return super.available();
    }
    return Math.min(remaining, super.available());
  }

  public final void consume(long bytesRead) {
    int remaining = this.limit;
    if (remaining == Integer.MIN_VALUE) {
      return;
    }
    // An end-of-stream result of -1 is not a byte count, so the limit is left alone.
    if (bytesRead == -1) {
      return;
    }
    this.limit = (int)(remaining - bytesRead);
  }

  @Override
  public final synchronized void mark(int readLimit) {
    super.mark(readLimit);
    this.limit = readLimit;
  }

  @Override
  public final int read() throws IOException {
    if (clampToLimit(1L) == -1) {
      return -1;
    }
    int read = super.read();
    consume(1L);
    return read;
  }

  @Override
  public final synchronized void reset() throws IOException {
    super.reset();
    this.limit = Integer.MIN_VALUE;
  }

  @Override
  public final long skip(long byteCount) throws IOException {
    long clampToLimit = clampToLimit(byteCount);
    if (clampToLimit == -1) {
      return 0;
    }
    long skip = super.skip(clampToLimit);
    consume(skip);
    return skip;
  }

  @Override
  public final int read(byte[] buffer, int offset, int length) throws IOException {
    int clampToLimit = (int) clampToLimit(length);
    if (clampToLimit == -1) {
      return -1;
    }
    int read = super.read(buffer, offset, clampToLimit);
    consume(read);
    return read;
  }

  public final long clampToLimit(long requested) {
    int remaining = this.limit;
    if (remaining == 0) {
      return -1;
    }
    if (remaining != Integer.MIN_VALUE && requested > remaining) {
      return remaining;
    }
    return requested;
  }
}
