/*
 * Drops Sentry events whose throwable, or any cause in its chain, was already recorded, returning
 * null for them and the event otherwise. A MechanismException is unwrapped first, so wrapped and
 * bare reports of one throwable match. Only the top throwable of a passing event is recorded, in a
 * weak-keyed synchronized map, so entries vanish once the throwable is collected. When
 * deduplication is off, or the event has no throwable, the event passes; transactions always pass
 * unchanged.
 */
package unnamed;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops events whose throwable, or one of its causes, has already been captured.
 */
public final class EventDeduplicationProcessor implements EventProcessor {
  /**
   * Used as a set with null values; Throwable does not override equals, so keys match by identity.
   */
  public final Map<Throwable, Object> capturedThrowables =
      Collections.synchronizedMap(new WeakHashMap<>());
  public final SentryOptions options;

  public EventDeduplicationProcessor(final SentryOptions options) {
    Preconditions.notNull(options, "options are required");
    this.options = options;
  }

  @Override
  public final io.sentry.m process(final io.sentry.m event, final EventHint hint) {
    if (options.isEnableDeduplication()) {
      Throwable throwable = event.j;
      if (throwable instanceof MechanismException) {
        throwable = ((MechanismException) throwable).throwable;
      }
      if (throwable != null) {
        if (!capturedThrowables.containsKey(throwable)) {
          ArrayList<Throwable> chain = new ArrayList<>();
          for (Throwable t = throwable; t.getCause() != null; t = t.getCause()) {
            chain.add(t.getCause());
          }
          boolean causeCaptured = false;
          for (Throwable throwableInChain : chain) {
            if (capturedThrowables.containsKey(throwableInChain)) {
              causeCaptured = true;
              break;
            }
          }
          if (!causeCaptured) {
            capturedThrowables.put(throwable, null);
            return event;
          }
        }
        options
            .getLogger()
            .log(
                SentryLevel.DEBUG,
                "Duplicate Exception detected. Event %s will be discarded.",
                event.a_3);
        return null;
      }
    } else {
      options.getLogger().log(SentryLevel.DEBUG, "Event deduplication is disabled.");
    }
    return event;
  }

  @Override
  public final TransactionItem processTransaction(final TransactionItem transaction, final EventHint hint) {
    return transaction;
  }
}
