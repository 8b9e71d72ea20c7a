/*
 * When the popup window is dismissed, unchecks the view it was given, but only if that view
 * implements Checkable.
 */
package unnamed;

import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

public final class CheckedDismissListener implements PopupWindow.OnDismissListener {
    public final View view;

    public CheckedDismissListener(View view) {
        this.view = view;
    }

    @Override
    public final void onDismiss() {
        // A view that is not Checkable is left as it is.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(false);
        }
    }
}
