/*
 * Logger that discards every message and reports every level as disabled. It is offered as one
 * shared instance for callers that need a Logger2 but want no output.
 */
package unnamed;

import io.sentry.SentryLevel;

public final class NoOpLogger implements Logger2 {
    public static final NoOpLogger instance = new NoOpLogger();

    @Override
    public final void logThrowable(SentryLevel level, String message, Throwable throwable) {
    }

    @Override
    public final boolean isEnabled(SentryLevel level) {
        return false;
    }

    @Override
    public final void logThrowableFormatted(SentryLevel level, Throwable throwable, String message, Object... arguments) {
    }

    @Override
    public final void logFormatted(SentryLevel level, String message, Object... arguments) {
    }
}
