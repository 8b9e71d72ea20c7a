/*
 * Glide cache Key that also transforms a Resource to a given width and height.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface ImageFilter<T> extends Key {
    public Resource transform(Context imageSource, Resource target, int width, int height);
}
