/*
 * Sets or clears a view's tooltip. From API 26 the platform call is used. Below that, a pending
 * handler for the view is dropped first; then empty text hides the view's shown tooltip and
 * removes long-click and hover handling, while other text creates a TooltipHandler for it.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

public final class TooltipSupport {

    public static final class Api26 {
        public static void setTooltipText(View view, CharSequence charSequence) {
            view.setTooltipText(charSequence);
        }
    }

    public static void setTooltip(View view, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 26) {
            Api26.setTooltipText(view, charSequence);
            return;
        }
        TooltipHandler pending = TooltipHandler.pendingHandler;
        if (pending != null && pending.anchor == view) {
            TooltipHandler.setPendingHandler(null);
        }
        if (TextUtils.isEmpty(charSequence)) {
            TooltipHandler current = TooltipHandler.activeHandler;
            if (current != null && current.anchor == view) {
                current.hide();
            }
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            view.setOnHoverListener(null);
            return;
        }
        // The handler is not kept by this method.
        new TooltipHandler(view, charSequence);
    }
}
