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
        // counted in sleeps: System.currentTimeMillis reads Robolectric's clock here, which tests move at will
        for (long slept = 0; !done.getAsBoolean() && slept < millis; slept += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }
}
