/*
 * Shows a dimmed popup with a rounded-rectangle hole covering holeAnchorView's bounds, plus a text
 * and an OK button that dismisses it. createContentView inflates rectView, which the constructor
 * then needs for listeners and the color. Every applyPosition resizes the popup, rebuilds the hole
 * rectangle from holeAnchorView's on-screen offset within anchorView and redraws without checking
 * for change. It then moves the text above or below the hole through gravity and padding.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorreader.R;

/**
 * Coach mark with a rounded-rectangle hole matching holeAnchorView's on-screen bounds.
 */
public final class RectanglePunchHoleCoachMark extends AnchoredCoachMark {
    public final int[] holeLocation = new int[2];
    public final int[] anchorLocation = new int[2];
    /**
     * Taken from the builder's own anchorView field, not from the anchor passed to the builder
     * constructor.
     */
    public final View holeAnchorView;
    public RectanglePunchHoleView rectView;
    public Button okButton;
    public float cornerRadius;

    public RectanglePunchHoleCoachMark(RectanglePunchHoleBuilder builder) {
        super(builder);
        new AccelerateDecelerateInterpolator();
        context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        holeAnchorView = builder.anchorView;
        // Needs rectView to be set already; only createContentView assigns it. Clicks on the hole
        // go to onRectClickListener.
        rectView.onRectClickListener = builder.onHoleClickListener;
        rectView.onOutsideClickListener = builder.onOutsideClickListener;
        rectView.setBackgroundColor(builder.backgroundColor);
    }

    @Override
    public final View createContentView(CharSequence contentText) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rectView = (RectanglePunchHoleView) inflater
                .inflate(R.layout.reactanlge_punchhole_coach_mark, null);
        Typeface dastNevisTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = rectView.findViewById(R.id.ok);
        okButton.setTypeface(dastNevisTypeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView contentView = rectView.findViewById(R.id.content);
        contentView.setText(contentText);
        contentView.setTypeface(dastNevisTypeface);
        return rectView;
    }

    @Override
    public final Placement<Integer> adjustPosition(Placement<Integer> position) {
        return position;
    }

    @Override
    public final PopupWindow createPopup(View contentView) {
        PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    @Override
    public final void applyPosition(Placement<Integer> position) {
        //update popup layout
        popup.update(position.x, position.y, position.width, position.height);

        // holeLocation holds holeAnchorView's position and anchorLocation holds anchorView's; their
        // difference places the hole relative to anchorView.
        holeAnchorView.getLocationOnScreen(holeLocation);
        anchorView.getLocationOnScreen(anchorLocation);

        // A fixed corner radius, reset on every pass. It is also added below to the text's top
        // margin.
        cornerRadius = 10f;

        // Offsets are in anchorView coordinates. A hole view at (40, 500) on screen, with
        // anchorView at (0, 80), starts at (40, 420).
        int newStartX = holeLocation[0] - anchorLocation[0];
        int newStartY = holeLocation[1] - anchorLocation[1];
        // Matches the hole view's width and height exactly, with no gap added.
        rectView.holeRect = new RectF(newStartX, newStartY,
                newStartX + holeAnchorView.getWidth(), newStartY + holeAnchorView.getHeight());
        rectView.cornerRadius = cornerRadius;
        rectView.postInvalidate();

        int marginTop = 0;
        int marginBottom = 0;
        // Compares the hole's vertical middle with anchorView's. Both halves are integer
        // divisions, so an odd height rounds down.
        boolean isPositionBottom = newStartY + holeAnchorView.getHeight() / 2 < anchorView.getHeight() / 2;
        if (isPositionBottom) {
            // A startY of 100 and a hole height of 100 give marginTop 100 + 50 + 10 = 160.
            marginTop = (int) (newStartY + holeAnchorView.getHeight() / 2 + cornerRadius);
            rectView.setGravity(Gravity.TOP);
        } else {
            // An anchorView height of 1000, a startY of 700 and a hole height of 100 give 1000 -
            // 750 + 100 = 350.
            marginBottom = anchorView.getHeight() - (newStartY + holeAnchorView.getHeight() / 2) + holeAnchorView.getHeight();
            rectView.setGravity(Gravity.BOTTOM);
        }

        int horizontalPadding = (int) context.getResources().getDimension(
                R.dimen.punchhole_coach_mark_horizontal_padding);
        int verticalPadding = (int) context.getResources().getDimension(
                R.dimen.punchhole_coach_mark_vertical_padding);
        rectView.setPadding(horizontalPadding, marginTop + verticalPadding, horizontalPadding,
                marginBottom + verticalPadding);
    }

    public static final class RectanglePunchHoleBuilder extends AnchoredBuilder {
        public View anchorView;
        /**
         * The default overlay is black with alpha 0xBF, roughly 75% opaque.
         */
        public int backgroundColor = 0xBF000000;
        public View.OnClickListener onHoleClickListener;
        public View.OnClickListener onOutsideClickListener;

        public RectanglePunchHoleBuilder(Activity activity, View anchor, Spanned content) {
            super(activity, anchor, content);
        }
    }
}
