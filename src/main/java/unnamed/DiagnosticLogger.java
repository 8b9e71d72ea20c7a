/*
 * Wraps another od0 logger and forwards a call only when its level passes d. Each of the three
 * logging methods forwards only when a delegate exists and d(level) is true. d requires debug mode
 * in SentryOptions and a non-null level at or above the options' diagnostic level.
 */
package unnamed;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class DiagnosticLogger implements od0 {

  public final SentryOptions options;
  /**
   * When this is null, every logging call is dropped.
   */
  public final od0 delegate;

  public DiagnosticLogger(SentryOptions options, od0 delegate) {
    oz0.d(options, "SentryOptions is required.");
    this.options = options;
    this.delegate = delegate;
  }

  @Override
  public void c(final SentryLevel level, final String message, final Object... args) {
    if (delegate != null && d(level)) {
      delegate.c(level, message, args);
    }
  }

  @Override
  public void b(
      final SentryLevel level, final String message, final Throwable throwable) {
    if (delegate != null && d(level)) {
      delegate.b(level, message, throwable);
    }
  }

  @Override
  public void a(
      final SentryLevel level,
      final Throwable throwable,
      final String message,
      final Object... args) {
    if (delegate != null && d(level)) {
      delegate.a(level, throwable, message, args);
    }
  }

  @Override
  public boolean d(final SentryLevel level) {
    final SentryLevel diagnosticLevel = options.getDiagnosticLevel();
    // A null level is refused here, before its ordinal is read.
    if (level == null) return false;
    // Levels compare by SentryLevel declaration order: with a diagnostic level of WARNING, ERROR
    // passes and INFO does not.
    return options.isDebug() && level.ordinal() >= diagnosticLevel.ordinal();
  }
}
