/*
 * Turns an anchor view's on-screen position and size into the popup placement for coach marks tied
 * to that view. Subclasses build the content and the popup, while this class fixes how their
 * position is derived: it scales the anchor's measured size by the fractions held in
 * relativeBounds.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;

public abstract class AnchoredCoachMark extends CoachMark {
    public final Placement<Float> relativeBounds;

    public AnchoredCoachMark(AnchoredBuilder builder) {
        super(builder);
        relativeBounds = builder.bounds;
    }

    @Override
    public final Placement<Integer> computeAnchorOffset() {
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        View anchorRootView = anchorRoot.getRootView();
        // When anchorRoot is not its own root, the position is made relative to the root view.
        if (anchorRootView != anchorRoot) {
            int[] rootLocation = new int[2];
            anchorRootView.getLocationOnScreen(rootLocation);
            anchorLocation[0] -= rootLocation[0];
            anchorLocation[1] -= rootLocation[1];
        }

        // Bounds are fractions of the measured size. An anchor at (100, 300) measuring 200x50 with
        // bounds (0.5, 0, 0.5, 1) gives x 200, y 300, width 100 and height 50.
        int w = (int) (anchorView.getMeasuredWidth() * relativeBounds.width);
        int h = (int) (anchorView.getMeasuredHeight() * relativeBounds.height);
        int x = (int) (anchorLocation[0] + anchorView.getMeasuredWidth() * relativeBounds.x);
        int y = (int) (anchorLocation[1] + anchorView.getMeasuredHeight() * relativeBounds.y);
        return new Placement<Integer>(x, y, w, h);
    }

    public static abstract class AnchoredBuilder extends Builder {
        /**
         * The default fractions cover the whole anchor.
         */
        public Placement<Float> bounds = new Placement<Float>(
                0f, 0f, 1f, 1f);

        public AnchoredBuilder(Activity activity, View anchor, Spanned content) {
            super(activity, anchor, content);
        }
    }
}
