package unnamed;

import org.valrito.noorreader.app.SplashActivity;

/**
 * A delayed step of the splash screen; index 1 moves on to the next screen.
 */
public final class IndexedRunnable implements Runnable {
    public final int index;
    public final SplashActivity activity;

    public IndexedRunnable(int index, SplashActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (index == 1 && !activity.isFinishing())
            activity.proceedToNextScreen();
    }
}
