/*
 * Shows a dimmed popup with two round holes, plus a text and an OK button that dismisses it.
 * createContentView inflates the overlay, and the constructor needs that overlay to attach
 * listeners and the color. applyPosition sizes the popup and works out each hole's center and
 * radius from the two hole views' layout-param sizes. It pushes any changed values into
 * punchHoleView, and only if a hole moved or resized does it place the text above or below the
 * first hole through gravity and padding.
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
 * Coach mark that cuts two round holes in a dimmed overlay, one over firstAnchorView and one over
 * secondAnchorView, placed along orientation.
 */
public final class DoublePunchHoleCoachMark extends AnchoredCoachMark {
    /**
     * firstAnchorView comes from the builder's own anchorView field, which is set apart from the
     * base anchorView the overlay is measured against.
     */
    public final View firstAnchorView;
    public final View secondAnchorView;
    /**
     * Each hole view's top-left corner in anchorView's local coordinates, built from padding and
     * layout-param sizes rather than from measured positions.
     */
    public final int[] holeLocation = new int[2];
    public final int[] secondHoleLocation = new int[2];
    /**
     * Receives anchorView's on-screen position, which is subtracted from both hole positions.
     */
    public final int[] screenLocation = new int[2];
    /**
     * Extra diameter given to each hole beyond its view's layout height.
     */
    public final float gap;
    public DoublePunchHoleView punchHoleView;
    public NoorCoachMark.Orientation orientation;
    public Button okButton;
    public TextView contentView;
    public float radius;
    public float secondRadius;

    public DoublePunchHoleCoachMark(DoublePunchHoleBuilder builder) {
        super(builder);
        new AccelerateDecelerateInterpolator();
        gap = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        firstAnchorView = builder.anchorView;
        secondAnchorView = builder.secondAnchorView;
        // These assignments need punchHoleView to be non-null already. Only createContentView
        // assigns it, so it has to run before this point.
        punchHoleView.onHoleClickListener = builder.onHoleClickListener;
        punchHoleView.onOutsideClickListener = builder.onOutsideClickListener;
        punchHoleView.onSecondHoleClickListener = builder.onSecondHoleClickListener;
        punchHoleView.setBackgroundColor(builder.backgroundColor);
        // orientation picks the branch applyPosition takes; a null value makes that switch throw.
        orientation = builder.orientation;
    }

    @Override
    public final View createContentView(CharSequence contentText) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Keeps the overlay, text and button references so the constructor and applyPosition can
        // reach them later.
        punchHoleView = (DoublePunchHoleView) inflater
                .inflate(R.layout.double_punchhole_coach_mark, null);
        Typeface dastNevisTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = punchHoleView.findViewById(R.id.ok);
        okButton.setTypeface(dastNevisTypeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView = punchHoleView.findViewById(R.id.content);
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
        // Outside-touchable and focusable together let the popup take key input and also receive
        // touches that land outside it.
        popup.setFocusable(true);
        return popup;
    }

    @Override
    public final void applyPosition(Placement<Integer> position) {
        //update popup layout
        popup.update(position.x, position.y, position.width, position.height);

        // VERTICAL puts the holes at the top and bottom, centred horizontally; HORIZONTAL puts
        // them at the left and right, centred vertically. Any other value keeps the previous hole
        // positions. For example, a 400-wide anchorView and a 48-wide first hole view give
        // holeLocation[0] = 200 - 24 = 176.
        switch (orientation) {
            case VERTICAL:
                holeLocation[0] = anchorView.getWidth() / 2 - firstAnchorView.getLayoutParams().width / 2;
                holeLocation[1] = firstAnchorView.getPaddingTop();

                secondHoleLocation[0] = anchorView.getWidth() / 2 - secondAnchorView.getLayoutParams().width / 2;
                // The second hole sits at the bottom. A height of 1000, a layout height of 48 and
                // a bottom padding of 16 put its top at 936.
                secondHoleLocation[1] = anchorView.getHeight() - secondAnchorView.getLayoutParams().height - secondAnchorView.getPaddingBottom();
                break;
            case HORIZONTAL:
                holeLocation[0] = firstAnchorView.getPaddingLeft();
                holeLocation[1] = anchorView.getHeight() / 2 - firstAnchorView.getLayoutParams().height / 2;

                secondHoleLocation[0] = anchorView.getWidth() - secondAnchorView.getLayoutParams().width - secondAnchorView.getPaddingRight();
                secondHoleLocation[1] = anchorView.getHeight() / 2 - secondAnchorView.getLayoutParams().height / 2;

                // Pads the text past each side hole so it stays between them. A left padding of 16
                // plus a width of 48 plus 10 gives 74.
                contentView.setPadding(
                        firstAnchorView.getPaddingLeft() + firstAnchorView.getLayoutParams().width + 10,
                        0, secondAnchorView.getPaddingRight() + secondAnchorView.getLayoutParams().width + 10, 0);
                break;
        }

        anchorView.getLocationOnScreen(screenLocation);
        // Radius is half of the layout height plus gap, so 48 and 8 give 28. Both radii use only
        // the height.
        radius = (firstAnchorView.getLayoutParams().height + gap) / 2f;
        secondRadius = (secondAnchorView.getLayoutParams().height + gap) / 2f;
        // Each center is the local hole position, minus anchorView's screen position, plus half
        // the layout-param size.
        int newCenterX = holeLocation[0] - screenLocation[0] + firstAnchorView.getLayoutParams().width / 2;
        int newCenterY = holeLocation[1] - screenLocation[1] + firstAnchorView.getLayoutParams().height / 2;
        int secondNewCenterX = secondHoleLocation[0] - screenLocation[0] + secondAnchorView.getLayoutParams().width / 2;
        int secondNewCenterY = secondHoleLocation[1] - screenLocation[1] + secondAnchorView.getLayoutParams().height / 2;

        // move the first hole; its bounds are rebuilt only when something changed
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
        if (changed) {
            // The bounds are the square around the circle, with the radius truncated to int.
            // Center (200, 100) and radius 28.5 give (172, 72, 228, 128).
            int holeRadius = (int) radius;
            punchHoleView.holeRect = new Rect(newCenterX - holeRadius, newCenterY - holeRadius,
                    newCenterX + holeRadius, newCenterY + holeRadius);
            punchHoleView.postInvalidate();
        }

        // same for the second hole
        boolean secondChanged = false;
        if (punchHoleView.secondCenterX != secondNewCenterX) {
            punchHoleView.secondCenterX = secondNewCenterX;
            punchHoleView.postInvalidate();
            secondChanged = true;
        }
        if (punchHoleView.secondCenterY != secondNewCenterY) {
            punchHoleView.secondCenterY = secondNewCenterY;
            punchHoleView.postInvalidate();
            secondChanged = true;
        }
        if (punchHoleView.secondRadius != secondRadius) {
            punchHoleView.secondRadius = secondRadius;
            punchHoleView.postInvalidate();
            secondChanged = true;
        }
        if (secondChanged) {
            int secondHoleRadius = (int) secondRadius;
            punchHoleView.secondHoleRect = new Rect(secondNewCenterX - secondHoleRadius, secondNewCenterY - secondHoleRadius,
                    secondNewCenterX + secondHoleRadius, secondNewCenterY + secondHoleRadius);
            punchHoleView.postInvalidate();
        }

        // Returning here keeps gravity and padding as they were last set, so text layout is redone
        // only when a hole moved or resized.
        if (!changed && !secondChanged) {
            return;
        }

        int marginTop = 0;
        int marginBottom = 0;

        // True when the first hole's center is above the anchor's middle; the text then goes
        // below that hole. Only the first hole decides the gravity.
        boolean isPositionBottom = newCenterY < anchorView.getHeight() / 2;

        // With an anchorView height of 1000 and a radius of 28, a first center at 200 gives
        // marginTop 228 and TOP gravity. A center at 800 gives marginBottom 1000 - 772 = 228 and
        // BOTTOM gravity.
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
        // This sets punchHoleView's own padding. The insets for the horizontal orientation go on
        // contentView, so both apply.
        punchHoleView.setPadding(horizontalPadding,
                marginTop + verticalPadding, horizontalPadding, marginBottom + verticalPadding);
    }

    public static final class DoublePunchHoleBuilder extends AnchoredBuilder {
        /**
         * The default overlay is black with alpha 0xBF, roughly 75% opaque.
         */
        public int backgroundColor = 0xBF000000;
        public View.OnClickListener onHoleClickListener;
        public View.OnClickListener onSecondHoleClickListener;
        public View.OnClickListener onOutsideClickListener;
        /**
         * This becomes firstAnchorView and is separate from the anchor passed to the constructor.
         * The caller sets it, along with secondAnchorView and orientation, before the coach mark
         * is built.
         */
        public View anchorView;
        public View secondAnchorView;
        public NoorCoachMark.Orientation orientation;

        public DoublePunchHoleBuilder(Activity activity, View anchor, Spanned content) {
            super(activity, anchor, content);
        }
    }
}
