/*
 * Tests a name and logger, then builds a reporter integration from Sentry Android options.
 */
package unnamed;

import io.sentry.android.core.SentryAndroidOptions;

public interface ErrorReporterFactory {
    boolean accepts(String name, Logger2 logger);

    ReporterIntegration createIntegration(SentryAndroidOptions options);
}
