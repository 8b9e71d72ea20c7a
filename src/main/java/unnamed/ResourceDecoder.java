package unnamed;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {
  boolean canHandle(T source, Options options) throws IOException;

  /**
   * Decodes the source into a target of type Z at the requested width and height.
   */
  ImageTarget<Z> decode(T source, int width, int height, Options options) throws IOException;
}
