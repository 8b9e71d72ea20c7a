package org.valrito.coach_mark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import org.valrito.noorreader.R;

/**
 * Base popup coach mark tied to an anchor view. Subclasses build the content, the popup and the
 * placement. This class shows it, optionally hides it after timeout, and re-places it on every
 * pre-draw of the anchor.
 */
public abstract class CoachMark {

    public Runnable hideRunnable;
    public final View anchorRoot;
    public final PopupWindow popup;
    public final long timeout;
    public final View anchorView;
    public final Context context;
    public final PreDrawListener preDrawListener;

    /**
     * A builder for creating {@link CoachMark}s.
     */
    public static abstract class Builder {

        public Context context;
        /**
         * Milliseconds. Zero or less disables auto-hide.
         */
        public long duration = 20 * 1000; //default: 20 sec
        public View anchor;
        public CharSequence text;

        /**
         * Constructor
         *
         * @param context the current context. This
         *                must be an activity context.
         * @param anchor  the anchor view
         * @param text    text to be shown in the coach mark
         */
        public Builder(Activity context, View anchor, Spanned text) {
            this.context = context;
            this.anchor = anchor;
            this.text = text;
        }
    }


    /**
     * Constructor for the CoachMark.
     *
     * @param builder a reference to the builder
     */
    public CoachMark(final Builder builder) {
        this.anchorView = builder.anchor;
        this.context = builder.context;
        this.timeout = builder.duration;


        // The popup is shown relative to the anchor itself.
        anchorRoot = anchorView;

        final float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, this.context.getResources().getDisplayMetrics());

        final View contentView = createContentView(builder.text);
        popup = createPopup(contentView);
        popup.setAnimationStyle(R.style.CoachMarkAnimation);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        preDrawListener = new PreDrawListener();


    }


    /**
     * Creates the new popup window to show the coach mark.
     *
     * @param contentView the view to be set as popup window's
     *                    content view
     * @return the popup window
     */
    public abstract PopupWindow createPopup(View contentView);

    /**
     * Creates the coach mark content view.
     *
     * @param text the text to be displayed
     * @return the coach mark's content view
     */
    public abstract View createContentView(CharSequence text);

    /**
     * Dismisses the coach mark.
     */
    public final void dismiss() {
        // The pre-draw listener and the pending hide are removed first, so neither acts on a
        // dismissed popup.
        anchorView.destroyDrawingCache();
        anchorView.getViewTreeObserver()
                .removeOnPreDrawListener(preDrawListener);
        popup.getContentView().removeCallbacks(hideRunnable);
        popup.dismiss();
    }

    /**
     * Shows the coach mark.
     */
    public final void show() {
        anchorView.getWindowVisibleDisplayFrame(new Rect());

        // Order matters: adjustPosition refines the computed placement, and only the adjusted one
        // is applied.
        Placement<Integer> anchorOffset = computeAnchorOffset();
        anchorOffset = adjustPosition(anchorOffset);
        applyPosition(anchorOffset);

        if (timeout > 0) {
            // The hide task is posted on the content view and cancelled in dismiss. It only
            // dismisses a popup that is still showing.
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        dismiss();
                    }
                }
            };
            popup.getContentView().postDelayed(hideRunnable, timeout);
        }
        // Only the width is set before showing; the height is applied by later updates.
        popup.setWidth(anchorOffset.width);

        popup.showAtLocation(anchorRoot, Gravity.NO_GRAVITY, anchorOffset.x, anchorOffset.y);
        // The listener is attached after showing, so repositioning starts with the next frame.
        anchorView.getViewTreeObserver()
                .addOnPreDrawListener(preDrawListener);
    }

    /**
     * Compute the anchor offset
     *
     * @return the coach mark position
     */
    public abstract Placement<Integer> computeAnchorOffset();

    /**
     * Adjust the proposed coach mark position
     *
     * @param placement the proposed coach mark position
     * @return the adjusted coach mark position
     */
    public abstract Placement<Integer> adjustPosition(final Placement<Integer> placement);

    /**
     * Applies the computed position to the coach mark's content view
     *
     * @param placement the position to be applied
     */
    public abstract void applyPosition(Placement<Integer> placement);

    /**
     * The coach mark position and size
     *
     * @param <T> coordinate and size type
     */
    public static final class Placement<T extends Number> {
        public final T x, y;
        public final T width, height;

        public Placement(final T x, final T y, final T width, final T height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public final boolean onPreDraw() {
            // Dismisses once the anchor is gone or hidden; otherwise it recomputes the placement
            // and moves the popup. Returning true lets the frame draw.
            if (anchorView == null || !anchorView.isShown()) {
                dismiss();
            } else {
                Placement<Integer> anchorOffset = computeAnchorOffset();
                anchorOffset = adjustPosition(anchorOffset);
                applyPosition(anchorOffset);
                popup.update(anchorOffset.x, anchorOffset.y,
                        anchorOffset.width, anchorOffset.height);
            }
            return true;
        }
    }

}
