/*
 * Shows a dimmed popup with one round hole over holeAnchorView, plus a text and an OK button that
 * dismisses it. createContentView inflates punchHoleView, which the constructor then needs for
 * listeners and the color. On each applyPosition the popup is resized, and the hole's center and
 * radius are derived from the measured screen positions of holeAnchorView and anchorView. Only
 * when these change is the text moved above or below the hole through gravity and padding.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.graphics.Rect;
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
 * Coach mark with one round hole over holeAnchorView in a dimmed overlay, with the text placed above
 * or below the hole.
 */
public final class PunchHoleCoachMark extends AnchoredCoachMark {
    /**
     * Taken from the builder's own anchorView field, not from the anchor passed to the builder
     * constructor. anchorView is the view the overlay is measured against.
     */
    public final View holeAnchorView;
    public final int[] holeLocation = new int[2];
    public final int[] anchorLocation = new int[2];
    public final float gap;
    public PunchHoleView punchHoleView;
    public Button okButton;
    public float radius;

    public PunchHoleCoachMark(PunchHoleBuilder builder) {
        super(builder);
        new AccelerateDecelerateInterpolator();
        gap = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        holeAnchorView = builder.anchorView;
        // Needs punchHoleView to be set already; only createContentView assigns it, so it has to
        // run before this point.
        punchHoleView.onHoleClickListener = builder.onHoleClickListener;
        punchHoleView.onOutsideClickListener = builder.onOutsideClickListener;
        punchHoleView.setBackgroundColor(builder.backgroundColor);
    }

    @Override
    public final View createContentView(CharSequence contentText) {
        LayoutInflater inflater = LayoutInflater.from(context);
        punchHoleView = (PunchHoleView) inflater
                .inflate(R.layout.punchhole_coach_mark, null);
        Typeface dastNevisTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = punchHoleView.findViewById(R.id.ok);
        okButton.setTypeface(dastNevisTypeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView contentView = punchHoleView.findViewById(R.id.content);
        contentView.setText(contentText);
        contentView.setTypeface(dastNevisTypeface);
        return punchHoleView;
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

        // Both positions are measured on screen, so their difference is the hole view's offset
        // inside anchorView.
        holeAnchorView.getLocationOnScreen(holeLocation);
        anchorView.getLocationOnScreen(anchorLocation);

        // A holeAnchorView height of 48 and a gap of 8 give a radius of 28.
        radius = (holeAnchorView.getHeight() + gap) / 2f;

        // A hole view at (300, 900) on screen measuring 96x48, with anchorView at (0, 80), gives
        // the center (348, 844).
        int newCenterX = holeLocation[0] - anchorLocation[0] + holeAnchorView.getWidth() / 2;
        int newCenterY = holeLocation[1] - anchorLocation[1] + holeAnchorView.getHeight() / 2;

        // move the hole; its bounds are rebuilt only when something changed
        boolean changed = false;
        if (punchHoleView.centerX != newCenterX) {
            punchHoleView.centerX = newCenterX;
            punchHoleView.postInvalidate();
            changed = true;
        }
        if (punchHoleView.centerY != newCenterY) {
            punchHoleView.centerY = newCenterY;
            punchHoleView.postInvalidate();
            changed = true;
        }
        if (punchHoleView.radius != radius) {
            punchHoleView.radius = radius;
            punchHoleView.postInvalidate();
            changed = true;
        }
        // The circle's bounding square uses the radius truncated to int, so a radius of 28.5 gives
        // a 56-pixel square.
        if (changed) {
            int holeRadius = (int) radius;
            punchHoleView.holeRect = new Rect(newCenterX - holeRadius, newCenterY - holeRadius,
                    newCenterX + holeRadius, newCenterY + holeRadius);
            punchHoleView.postInvalidate();
        }

        // When nothing changed, the gravity and padding from the last pass still fit.
        if (!changed) {
            return;
        }

        int marginTop = 0;
        int marginBottom = 0;

        // A center above anchorView's middle puts the text below the hole. With a height of 1000
        // and a radius of 28, a center at 200 gives marginTop 228 and TOP gravity. A center at 844
        // gives marginBottom 1000 - 816 = 184 and BOTTOM gravity.
        boolean isPositionBottom = newCenterY < anchorView.getHeight() / 2;

        if (isPositionBottom) {
            marginTop = (int) (newCenterY + radius);
            punchHoleView.setGravity(Gravity.TOP);
        } else {
            marginBottom = anchorView.getHeight() - (int) (newCenterY - radius);
            punchHoleView.setGravity(Gravity.BOTTOM);
        }

        int horizontalPadding = (int) context.getResources().getDimension(
                R.dimen.punchhole_coach_mark_horizontal_padding);
        int verticalPadding = (int) context.getResources().getDimension(
                R.dimen.punchhole_coach_mark_vertical_padding);

        punchHoleView.setPadding(horizontalPadding,
                marginTop + verticalPadding, horizontalPadding, marginBottom + verticalPadding);
    }

    public static final class PunchHoleBuilder extends AnchoredBuilder {
        public View anchorView;
        /**
         * The default overlay is black with alpha 0xBF, roughly 75% opaque.
         */
        public int backgroundColor = 0xBF000000;
        public View.OnClickListener onHoleClickListener;
        public View.OnClickListener onOutsideClickListener;

        public PunchHoleBuilder(Activity activity, View anchor, Spanned content) {
            super(activity, anchor, content);
        }
    }
}
