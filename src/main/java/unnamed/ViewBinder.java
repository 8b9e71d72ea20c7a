package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills the older list items' views.
 */
public final class ViewBinder {

    private ViewBinder() {
    }

    /** Sets the text; an empty one leaves the view with the given visibility (e.g. View.INVISIBLE). */
    public static void setText(TextView view, CharSequence text, int emptyVisibility) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? emptyVisibility : View.VISIBLE);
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
