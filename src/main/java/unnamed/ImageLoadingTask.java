/*
 * Image-loading listener that reacts to a failed load by displaying the url fixed at construction
 * into the same ImageView; it ignores the failed URI, view and reason it is given.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ImageLoadingTask extends SimpleImageLoadingListener {
    public final String url;
    public final ImageView imageView;
    public ImageLoadingTask(ImageView imageView, String imageUrl) {
        this.url = imageUrl;
        this.imageView = imageView;
    }

    /**
     * Each failed load of the first image starts a new load request of url.
     */
    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The retry passes null options and a null listener, so this listener is not attached to
        // the new request and a second failure starts no further retry.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), null, null);
    }
}
