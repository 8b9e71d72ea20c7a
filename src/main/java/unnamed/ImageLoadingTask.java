package unnamed;

import android.widget.ImageView;

/**
 * Both fields are final, so each task loads one fixed url into one fixed view.
 */
public final class ImageLoadingTask extends NoOpImageListener {
    public final String url;
    public final ImageView imageView;
    public ImageLoadingTask(ImageView imageView, String imageUrl) {
        this.url = imageUrl;
        this.imageView = imageView;
    }

    /**
     * Each call to execute starts a new load request.
     */
    @Override
    public final void execute() {
        lf0 imageLoader = lf0.c();
        String uri = url;
        ImageView imageView = this.imageView;
        imageLoader.a(uri, new vf0(imageView), null, null);
    }
}
