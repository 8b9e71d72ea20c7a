package org.valrito.testing;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits for work on other threads: runs the main looper until done holds or the time is up (10 s unless given). */
public final class Wait {

    private Wait() {
    }

    public static boolean until(BooleanSupplier done) {
        return until(done, 10000);
    }

    public static boolean until(BooleanSupplier done, long millis) {
        // counted in sleeps: System.currentTimeMillis reads Robolectric's clock here, which tests move at will;
        // done is read only after the main looper has run what was posted, so it sees a settled state
        for (long slept = 0; ; slept += 50) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean())
                return true;
            if (slept >= millis)
                return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
