/*
 * Click listener that dismisses the coach mark it was built with, whatever view was clicked.
 */
package org.valrito.coach_mark;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final CoachMark coachMark;

    public DismissClickListener(final AnchoredCoachMark coachMark) {
        this.coachMark = coachMark;
    }

    @Override
    public final void onClick(final View v) {
        coachMark.dismiss();
    }
}
