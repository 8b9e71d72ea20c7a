/*
 * Runnable whose action depends on kind: 0 calls b() on an OnBackPressedDispatcher target, and any
 * other value calls dismiss(true) on a ListenerHost target.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class SwitchRunnable implements Runnable {

    public final Object target;

    /**
     * 0 runs the dispatcher target; any other value dismisses the listener host target.
     */
    public final int kind;

    /**
     * target must match kind, otherwise the cast in run throws ClassCastException when it runs.
     */
    public SwitchRunnable(final int kind, final Object target) {
        this.kind = kind;

        this.target = target;
    }

    @Override
    public final void run() {

        switch (this.kind) {

            case 0: {
                final OnBackPressedDispatcher onBackPressedDispatcher = (OnBackPressedDispatcher) this.target;

                onBackPressedDispatcher.b();

                return;
            }

            default: {
                final ListenerHost listenerHost = (ListenerHost) this.target;

                listenerHost.dismiss(true);

                return;
            }

        }

    }

}
