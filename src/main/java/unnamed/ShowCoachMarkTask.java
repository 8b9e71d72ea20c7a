package unnamed;

import org.valrito.coach_mark.AnchoredCoachMark;

/** Shows a coach mark once the decor view has been laid out. */
public final class ShowCoachMarkTask implements Runnable {
    public final AnchoredCoachMark coachMark;

    public ShowCoachMarkTask(AnchoredCoachMark coachMark) {
        this.coachMark = coachMark;
    }

    @Override
    public final void run() {
        coachMark.show();
    }
}
