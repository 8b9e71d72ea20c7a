/*
 * Pop-up tooltip with a main and a sub text line, placed next to an anchor view and optionally
 * closing itself after a delay. showAtBar works out a left margin for the text block and a
 * vertical offset from the anchor's screen position before showing; showAt just drops it below any
 * view. Both move a window that is already showing through update and restart the auto-dismiss
 * timer on the Handler. The window is its own PopupWindow dismiss listener, so it can cancel a
 * pending timer before passing the event to the listener given through setOnDismissListener.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorreader.R;

public final class ToolTipWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    public enum HorizontalGravity {ANCHOR_CENTER, ANCHOR_LEFT, ANCHOR_RIGHT, SCREEN_CENTER}

    public enum VerticalGravity {ANCHOR_CENTER, ANCHOR_TOP, ANCHOR_BOTTOM, SCREEN_CENTER}

    public enum ArrowType {ARROW_UP, ARROW_DOWN, NONE}

    /**
     * Supplies the screen width and height that showAtBar fits the tooltip into.
     */
    public WindowManager windowManager;

    /**
     * Full width and wrapped height; used both as the window size and to measure the content.
     */
    public LinearLayout.LayoutParams contentLayoutParams;

    public LinearLayout textViews;
    public TextView textView;
    public TextView subTextView;

    public ImageView arrowUp;
    public ImageView arrowDown;

    /**
     * Measured once in the constructor, for centring an arrow on the anchor.
     */
    public int arrowUpWidth;
    public int arrowDownWidth;

    /**
     * Long.MAX_VALUE means no auto-dismiss; the two-argument constructor sets 2500 ms.
     */
    public long autoDismissMillis;

    /**
     * Set by setGravity; when true, showAtBar leaves the text block's layout params alone.
     */
    public boolean fixedHorizontal;

    /**
     * Bound to the constructing thread's Looper, so the constructor must run on a thread that has
     * one, and the dismiss task runs there.
     */
    public Handler handler;

    public PopupWindow.OnDismissListener dismissListener;


    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Any exception from dismiss is printed and dropped, so the delayed task never
                // throws on the handler's thread.
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ToolTipWindow(Context context) {
        super(context);

        // No background drawable, so only the inflated layout's own drawing shows.
        setBackgroundDrawable(null);
        setContentView(LayoutInflater.from(context).inflate(R.layout.tooltip_layout, null));

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textViews = getContentView().findViewById(R.id.text_views);
        textView = getContentView().findViewById(R.id.text_view);
        subTextView = getContentView().findViewById(R.id.sub_text_view);

        arrowUp = getContentView().findViewById(R.id.arrow_up);
        arrowDown = getContentView().findViewById(R.id.arrow_down);

        arrowUp.setVisibility(View.INVISIBLE);
        arrowDown.setVisibility(View.INVISIBLE);

        arrowUp.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowDown.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        arrowUpWidth = arrowUp.getMeasuredWidth();
        arrowDownWidth = arrowDown.getMeasuredWidth();

        HorizontalGravity horizontalGravity = HorizontalGravity.ANCHOR_CENTER;

        setAnimationStyle(R.style.animation_window_fade);

        autoDismissMillis = Long.MAX_VALUE;

        handler = new Handler();

        // The window spans the screen width, and the text block is positioned inside it by its
        // left margin.
        setWidth(contentLayoutParams.width);
        setHeight(contentLayoutParams.height);
        // Calling super registers this window with PopupWindow itself; the override below only
        // stores the caller's listener, which onDismiss forwards to.
        super.setOnDismissListener(this);
    }

    public ToolTipWindow(Context context, int type) {
        this(context);

        // Each show then starts a 2500 ms countdown to dismissal.
        this.autoDismissMillis = 2500;

    }

    /**
     * Keeps the main text to one line, cutting its end off with an ellipsis.
     */
    public void ellipsizeSingleLine() {
        this.textView.setSingleLine(true);
        this.textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void showAtBar(BookViewBottomBar anchor, Rect posRect) {

        /** offset*/
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        // Horizontal bounds come from posRect, vertical bounds from the bar's on-screen top and
        // height minus its top and bottom padding, so the rectangle is in screen coordinates.
        final Rect anchorRect = new Rect(posRect.left, xy[1] + anchor.getPaddingTop(), posRect.right, xy[1] + anchor.getHeight() - anchor.getPaddingBottom());

        if (!fixedHorizontal) {
            // adjust horizontal layout
            int screenWidth = windowManager.getDefaultDisplay().getWidth();

            // measure layout
            textViews.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            textViews.requestLayout();
            textViews.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int width = textViews.getMeasuredWidth();
            int halfWidth = width / 2;

            //
            int distToLeft = anchorRect.centerX();
            int distToRight = screenWidth - anchorRect.centerX();

            int spaceLeftOfCenter = anchorRect.centerX();
            int spaceRightOfCenter = screenWidth - anchorRect.centerX();

            // adjust horz gravity
            int leftMargin;
            // Chooses the text block's left margin. On a 1080 px screen with a 400 px block, an
            // anchor centred at 540 has 200 px to spare each side, giving margin 340; an anchor
            // centred at 100 fails the first three tests and, with 980 px to its right, gets
            // margin anchorRect.left.
            if (halfWidth <= spaceLeftOfCenter && halfWidth <= spaceRightOfCenter) {
                HorizontalGravity horizontalGravity = HorizontalGravity.ANCHOR_CENTER;
                leftMargin = anchorRect.centerX() - halfWidth;

            } else if ((distToLeft < width) && (distToRight < width)) {
                // Too little room on both sides for the full width, so the block is centred on the
                // screen instead.
                HorizontalGravity horizontalGravity = HorizontalGravity.ANCHOR_CENTER;
                leftMargin = (screenWidth - width) / 2;
            } else if (distToLeft > width) {
                HorizontalGravity horizontalGravity = HorizontalGravity.ANCHOR_CENTER;
                // More than a full width to the left: the block's right edge lines up with the
                // anchor's right edge.
                leftMargin = anchorRect.right - width;
            } else if (distToRight > width) {
                HorizontalGravity horizontalGravity = HorizontalGravity.ANCHOR_CENTER;
                leftMargin = anchorRect.left;
            } else {
                leftMargin = 0;
            }

            // A negative margin, as when a block wider than the screen is centred, is clamped to
            // the left edge.
            if (leftMargin < 0) {
                HorizontalGravity horizontalGravity = HorizontalGravity.ANCHOR_CENTER;
                leftMargin = 0;
            }


            LinearLayout.LayoutParams textViewsLayoutParams = (LinearLayout.LayoutParams) textViews.getLayoutParams();
            // Left gravity makes leftMargin the offset from the window's left edge.
            textViewsLayoutParams.gravity = Gravity.LEFT;
            textViewsLayoutParams.leftMargin = leftMargin;
            textViews.setLayoutParams(textViewsLayoutParams);
        }

        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // measure layout
        getContentView().measure(contentLayoutParams.width, contentLayoutParams.height);
        getContentView().requestLayout();

        int height = getContentView().getMeasuredHeight();
        int halfHeight = height / 2;

        int distToTop = anchorRect.top;
        int distToBottom = screenHeight - anchorRect.bottom;

        int spaceAboveCenter = anchorRect.centerY();
        int spaceBelowCenter = screenHeight - anchorRect.centerY();

        // get position
        int offsetY;
        // showAsDropDown places the window below the anchor, so offsetY counts from the anchor's
        // bottom. With room above, the window moves up by the padded bar height plus its own
        // height: a 100 px bar and a 60 px tooltip give -160.
        if (distToTop > height) {
            VerticalGravity verticalGravity = VerticalGravity.ANCHOR_CENTER;
            offsetY = -(anchorRect.height() + height);
        } else if (distToBottom > height) {
            VerticalGravity verticalGravity = VerticalGravity.ANCHOR_CENTER;
            // Otherwise, with room below, it stays right under the bar.
            offsetY = 0;
        } else if ((halfHeight <= spaceAboveCenter) && (halfHeight <= spaceBelowCenter)) {
            // Neither side has room: the window is centred on the bar when half its height fits
            // both above and below the bar's middle.
            VerticalGravity verticalGravity = VerticalGravity.ANCHOR_CENTER;
            offsetY = -(anchorRect.height() + height) / 2;
        } else if ((distToTop < height) && (distToBottom < height)) {
            VerticalGravity verticalGravity = VerticalGravity.ANCHOR_CENTER;
            // Last resort: screenHeight/2 minus the bar's padded bottom, which puts the window's
            // top at the middle of the screen when the bar has no bottom padding.
            offsetY = -anchorRect.bottom + screenHeight / 2;
        } else {
            offsetY = 0;
        }

        // arrow

        int arrowMargin = anchorRect.centerX();
        final View arrowView;
        int arrowWidth;
        switch (ArrowType.NONE) {
            case ARROW_UP:
                arrowUp.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.INVISIBLE);
                arrowView = arrowUp;
                arrowWidth = arrowUpWidth;
                break;
            case ARROW_DOWN:
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.VISIBLE);
                arrowView = arrowDown;
                arrowWidth = arrowDownWidth;
                break;
            default:
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.INVISIBLE);
                arrowView = null;
                arrowWidth = 0;
        }
        if (arrowView != null) {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.leftMargin = arrowMargin - arrowWidth / 2;
            arrowView.setLayoutParams(layoutParams);
        }

        // show pop
        if (isShowing()) {
            // A window already on screen is moved and resized with update instead of being shown
            // again.
            update(anchor, contentLayoutParams.width, contentLayoutParams.height);
        } else {
            showAsDropDown(anchor, 0, offsetY);
        }

        // dismiss after few secs
        if (autoDismissMillis != Long.MAX_VALUE) {
            // Removing the pending task first restarts the countdown: with 2500 ms, showing at 0
            // and again at 2000 closes it at 4500 rather than 2500.
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, autoDismissMillis);
        }
    }

    /** The tooltip's one line of text; returns this window. */
    public ToolTipWindow setMessage(CharSequence message) {
        textView.setText(message);
        // The sub line is hidden, so only this message shows.
        subTextView.setVisibility(View.GONE);
        return this;
    }

    /** Where the text stands across the window (a Gravity constant), kept on every show. */
    public void setGravity(int gravity) {
        // Marking the gravity fixed stops showAtBar from overwriting these params with its
        // computed left margin.
        fixedHorizontal = true;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textViews.getLayoutParams();
        layoutParams.gravity = gravity;
        textViews.setLayoutParams(layoutParams);
    }

    /**
     * Shows the tooltip under the anchor (over it where there is no room below), or moves a shown
     * one there; an auto-dismiss starts again.
     */
    public void showAt(View anchor) {
        if (isShowing()) {
            update(anchor, contentLayoutParams.width, contentLayoutParams.height);
        } else {
            showAsDropDown(anchor);
        }
        if (autoDismissMillis != Long.MAX_VALUE) {
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, autoDismissMillis);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Stores the caller's listener only; PopupWindow keeps this window as its listener, so the
        // timer is cancelled before the caller hears of the dismiss.
        this.dismissListener = onDismissListener;
    }

    @Override
    public void onDismiss() {
        // Dropping the pending task keeps the timer from calling dismiss again on a window that
        // has already closed.
        handler.removeCallbacks(dismissRunnable);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

}
