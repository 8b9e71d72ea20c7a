/*
 * Runs a wrapped runnable so that any Throwable it throws is logged as a warning through the hub's
 * logger instead of propagating.
 */
package unnamed;

import io.sentry.SentryLevel;

public final class SafeRunnable implements Runnable {
    public final Runnable runnable;
    public final SentryHub hub;
    public final String name;

    public SafeRunnable(SentryHub sentryHub, Runnable runnable, String name) {
        this.hub = sentryHub;
        this.runnable = runnable;
        this.name = name;
    }

    @Override
    public final void run() {
        SentryHub sentryHub = this.hub;
        Runnable runnable = this.runnable;
        String runnableName = this.name;
        // Throws NullPointerException before the runnable runs if the hub is null.
        sentryHub.getClass();
        try {
            runnable.run();
        } catch (Throwable e) {
            // The message names the task when a name was given, e.g. "Failed to execute upload".
            if (runnableName != null) {
                sentryHub.options.getLogger().log(SentryLevel.WARNING, StringBuilders.concat("Failed to execute ", runnableName), e);
            } else {
                sentryHub.options.getLogger().log(SentryLevel.WARNING, "Failed to execute runnable", e);
            }
        }
    }
}
