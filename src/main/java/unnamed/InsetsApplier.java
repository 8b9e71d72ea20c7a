/*
 * Window-insets listener that may replace the top system-window inset with the value returned by
 * delegate.c0, then hands the insets to the view's default inset handling.
 */
package unnamed;

import android.view.View;

public final class InsetsApplier implements OnApplyWindowInsetsListener {
    public final androidx.appcompat.app.i delegate;

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int systemWindowInsetTop = insets.getSystemWindowInsetTop();
        int systemWindowInsetTopDef = delegate.c0(insets, null);
        // A replacement is built only when the two tops differ; left, right and bottom are carried
        // over unchanged.
        if (systemWindowInsetTop != systemWindowInsetTopDef) {
            insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), systemWindowInsetTopDef,
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());

        }
        return ViewCompat.onApplyWindowInsets(v, insets);
    }

    public InsetsApplier(androidx.appcompat.app.i delegate) {
        this.delegate = delegate;
    }
}
