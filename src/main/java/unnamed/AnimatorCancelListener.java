/*
 * Ends the wrapped animator when the cancellation signal fires, so a cancelled animation jumps to
 * its final values instead of stopping midway.
 */
package unnamed;

import android.animation.Animator;
import androidx.core.os.CancellationSignal;

public final class AnimatorCancelListener implements CancellationSignal.OnCancelListener {
    public final Animator animator;

    public AnimatorCancelListener(Animator animator) {
        super();
        this.animator = animator;
    }

    @Override
    public final void onCancel() {
        this.animator.end();
    }
}
