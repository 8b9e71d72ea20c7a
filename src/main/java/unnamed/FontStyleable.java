package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import org.valrito.noorreader.R;

/**
 * Attribute sets of the app's own widgets (res/values/core_attrs.xml): index 0 of the font ones
 * is the font path; the lazy text view's are item background, selection colour, end and start
 * thumb.
 */
public final class FontStyleable {

    public static final int[] TEXT_VIEW_EX = {R.attr.fontPath};
    public static final int[] BUTTON_ATTRS = TEXT_VIEW_EX;
    public static final int[] CHECKED_TEXT_VIEW_ATTRS = TEXT_VIEW_EX;
    public static final int[] EDIT_TEXT_ATTRS = TEXT_VIEW_EX;
    public static final int[] RADIO_BUTTON_ATTRS = TEXT_VIEW_EX;
    public static final int[] TEXT_INPUT_EDIT_TEXT_EX = TEXT_VIEW_EX;
    public static final int[] recyclerLazyTextView = R.styleable.RecyclerLazyTextView;

    private FontStyleable() {
    }

    /**
     * A drawable resource, vector ones included.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
