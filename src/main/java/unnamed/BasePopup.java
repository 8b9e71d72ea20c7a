/*
 * Configures a popup sized to its content that takes focus and is dismissed by a touch outside it,
 * keeping the context and its window manager for callers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** Popup window that keeps its context and window manager and closes on a touch outside it. */
public class BasePopup extends PopupWindow {
    public final Context context;
    public final WindowManager windowManager;

    public BasePopup(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Older platforms need a background drawable for outside-touch dismissal; a transparent
        // one keeps the content's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
