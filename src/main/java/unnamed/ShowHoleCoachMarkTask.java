package unnamed;

import org.valrito.coach_mark.DoublePunchHoleCoachMark;

/** Shows a double-hole coach mark once the decor view has been laid out. */
public final class ShowHoleCoachMarkTask implements Runnable {
    public final DoublePunchHoleCoachMark coachMark;

    public ShowHoleCoachMarkTask(DoublePunchHoleCoachMark coachMark) {
        this.coachMark = coachMark;
    }

    @Override
    public final void run() {
        coachMark.show();
    }
}
