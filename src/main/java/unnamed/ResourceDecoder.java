/*
 * Decodes a source of type T into a Glide Resource of Z. canHandle reports support, and decode
 * takes a target width and height.
 */
package unnamed;

import java.io.IOException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceDecoder<T, Z> {
  boolean canHandle(T source, Options options) throws IOException;

  Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
