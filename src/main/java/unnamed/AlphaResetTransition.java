/*
 * Transition listener that, once the transition ends, sets its view's alpha back to 1 and removes
 * itself from that transition's listeners.
 */
package unnamed;

import android.view.View;

public final class AlphaResetTransition extends NoOpListener {

    public final View view;

    public AlphaResetTransition(final View view) {
        this.view = view;
    }

    @Override
    public final void onTransitionEnd(final Transition transition) {

        final AlphaProperty alpha = ViewPropertyHolder.ALPHA;
        alpha.setAlpha(this.view, 1.0f);
        alpha.getClass();
        transition.removeListener(this);

    }

}
