/*
 * Static helpers that style and fill views with the app's fonts, colours and sizes: text views
 * that hide when empty, images with fallbacks, dp to pixel conversion, and search views whose
 * text, hint, plate background and icons are restyled. Each method works only on the views passed
 * in and keeps no state.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import androidx.appcompat.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;

public final class ViewUtils {

    public static void setTextOrHide(
            final TextView textView, final CharSequence text, final int visibility) {
        if (textView == null) {
            return;
        }

        // Text is set even when empty, so old text is cleared; non-empty text forces VISIBLE, and
        // otherwise the caller's visibility, such as View.GONE, is applied.
        textView.setText(text);

        if (StringChecks.isNotEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(visibility);
        }

    }

    public static void setFont(TextView textView) {
        textView.setTypeface(Font.REGULAR.getTypeface());
    }

    /**
     * The interface font of the item: the medium one for bold items, else the regular one. A null
     * view is ignored.
     */
    public static void applyFont(TextView textView, Configuration.UIItem item) {
        if (textView != null)
            textView.setTypeface((item == Configuration.UIItem.DEFAULT_BOLD
                    || item == Configuration.UIItem.LIST_ITEM_BOLD ? Font.MEDIUM : Font.REGULAR).getTypeface());
    }

    /**
     * Shows the bitmap, or the fallback when there is none.
     */
    public static void setImage(ImageView imageView, Bitmap bitmap, Drawable fallback) {
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            imageView.setImageDrawable(fallback);
    }

    /**
     * Sets the image resource and applies the given visibility in one call.
     */
    public static void setImage(ImageView imageView, int resId, int visibility) {
        imageView.setImageResource(resId);
        imageView.setVisibility(visibility);
    }

    public static float dpToPx(final Context context, float dp) {

        final Context resolved;
        // A null context falls back to ReaderApp.appContext.
        if (context == null) {
            resolved = ReaderApp.appContext;
        } else {
            resolved = context;
        }

        // The result is not rounded: 16 dp at density 1.5 gives 24.0, and at 2.625 it gives 42.0.
        return dp * resolved.getResources().getDisplayMetrics().density;
    }

    public static void styleSearchView(final SearchView searchView) {

        // Looks up the appcompat view id, so a SearchView whose layout lacks it skips the text
        // styling.
        final TextView searchText = searchView.findViewById(R.id.search_src_text);

        if (searchText != null) {

            searchText.setTypeface(Font.REGULAR.getTypeface());
            searchText.setTextColor(ContextCompat.getColor(searchText.getContext(),
                    org.valrito.noorreader.R.color.toolbar_text_color));
            searchText.setHintTextColor(ContextCompat.getColor(searchText.getContext(),
                    org.valrito.noorreader.R.color.toolbar_hint_color));

            // COMPLEX_UNIT_PX applies the pixel size from the app dimension as it is, with no
            // further scaling by density or font scale.
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ReaderApp.appContext.getResources().getDimensionPixelSize(
                            org.valrito.noorreader.R.dimen.text_size_medium));
        }

        // findViewById may return null; the resulting exception is printed rather than thrown, so
        // a missing plate does not stop the caller.
        try {
            searchView.findViewById(R.id.search_plate).
                    setBackgroundResource(R.drawable.abc_textfield_search_material);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A search field's hint in the given colour and the interface font.
     */
    public static CharSequence buildHint(String hint, int color) {
        SpannableString text = new SpannableString(hint);
        // Both spans cover the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
        // either edge outside them.
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new FontSpan(Font.REGULAR.getTypeface()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * The search field's text and its search, close and go icons in the given colour.
     */
    public static void setSearchViewColor(SearchView searchView, int color) {
        TextView searchText = searchView.findViewById(R.id.search_src_text);
        if (searchText != null)
            searchText.setTextColor(color);
        for (int id : new int[]{R.id.search_button, R.id.search_mag_icon, R.id.search_close_btn, R.id.search_go_btn}) {
            View icon = searchView.findViewById(id);
            // The instanceof test skips ids that are absent, which return null, and views that are
            // not an ImageView.
            if (icon instanceof ImageView)
                ((ImageView) icon).setColorFilter(color);
        }
    }
}
