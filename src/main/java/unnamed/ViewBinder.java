package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Fills the older list items' images (their texts go through ViewUtils.setTextOrHide).
 */
public final class ViewBinder {

    private ViewBinder() {
    }

    /** Sets the image, or the default one (when given) for none. */
    public static void setImage(ImageView view, Bitmap image, int defaultResId) {
        if (image != null)
            view.setImageBitmap(image);
        else if (defaultResId != 0)
            view.setImageResource(defaultResId);
        else
            view.setImageDrawable(null);
    }
}
