/*
 * Builds the dialog's content in code: a padded TextView in the regular font inside a ScrollView,
 * so that long text scrolls. It then shows an AlertDialog at once and returns it to the caller.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

/** Shows a styled text, e.g. a footnote, in a scrolling dialog with a close button. */
public final class TextDialog {

    public static Dialog show(Activity activity, CharSequence text) {
        TextView view = new TextView(activity);
        // The item_padding_normal dimension is used on all four sides.
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
        view.setPadding(padding, padding, padding, padding);
        view.setTypeface(Font.REGULAR.getTypeface());
        view.setText(text);
        // This lets the text's clickable spans, such as links, respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(view);
        // With a null listener, the OK button only closes the dialog.
        return new AlertDialog.Builder(activity).setView(scroll).setPositiveButton(R.string.ok, null).show();
    }

    private TextDialog() {
    }
}
