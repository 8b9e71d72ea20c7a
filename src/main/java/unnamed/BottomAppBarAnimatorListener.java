/*
 * Listener for an animation on a BottomAppBar that, when the animation ends without having been
 * cancelled, finishes a menu update on the bar. It first handles any nonzero value in the bar's o0
 * field, then passes the stored menu view, hideMode and animate values to the bar's H method.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Set by onAnimationCancel. An Animator also calls onAnimationEnd after a cancel, so this flag
     * makes a cancelled run skip all of the end work.
     */
    public boolean cancelled;
    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int hideMode;
    public final boolean animate;

    public BottomAppBarAnimatorListener(BottomAppBar bar, ActionMenuView menuView, int hideMode, boolean animate) {
        this.bar = bar;
        this.menuView = menuView;
        this.hideMode = hideMode;
        this.animate = animate;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!this.cancelled) {
            // The flag is taken before o0 is reset below, so H learns whether o0 was nonzero when
            // the animation ended. For example, if o0 is 5, H gets true; if o0 is 0, H gets false.
            boolean itemTypeChanged = true;
            if (this.bar.o0 == 0) {
                itemTypeChanged = false;
            }

            BottomAppBar bar = this.bar;
            int pendingAction = bar.o0;
            // When o0 is nonzero, it is reset to zero and the menu is cleared before the old value
            // goes to k.
            if (pendingAction != 0) {
                bar.o0 = 0;
                bar.getMenu().clear();
                bar.k(pendingAction);
            }

            bar.H(this.menuView, this.hideMode, this.animate, itemTypeChanged);
        }

    }
}
