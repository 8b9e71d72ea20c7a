/*
 * Sentry configuration callback. configure casts the options to SentryAndroidOptions, which
 * requires an Android options instance, and reads the default clock. createConfig calls unread on
 * the token stream and returns a new OptionsHolder.
 */
package unnamed;

import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;

public final class SentryOptionsConfigurer implements SentryInitializer.Callback {
   public static OptionsHolder createConfig(final TokenCharStream stream) {
      stream.unread();
      return new OptionsHolder();
   }

   @Override
   public void configure(final SentryOptions options) {
      final SentryAndroidOptions androidOptions = (SentryAndroidOptions) options;
      final Clock clock = SentryDefaults.DEFAULT_CLOCK;
   }
}
