package unnamed;

import org.jetbrains.annotations.ApiStatus;

/**
 * Wrapper for an exception that occurred while running a callback that allows to provide additional
 * details of the mechanism that triggered this exception.
 */
@ApiStatus.Internal
public final class MechanismException extends RuntimeException {

  /** Mechanism that triggered the exception. */
  public final Mechanism mechanism;

  /** Actual throwable. */
  public final Throwable throwable;

  /** Da Thread che ha causato l'eccezione. */
  public final Thread thread;

  /** Whether the exception was handled. */
  public final boolean handled;

  /**
   * Throwable and thread are checked with Preconditions.notNull. Mechanism is not checked and may
   * be null.
   */
  public MechanismException(
      final Mechanism mechanism,
      final Throwable throwable,
      final Thread thread,
      final boolean handled) {
    this.mechanism = mechanism;
    Preconditions.notNull(throwable, "Throwable is required.");
    this.throwable = throwable;
    Preconditions.notNull(thread, "Thread is required.");
    this.thread = thread;
    // handled is stored as given and never derived from the mechanism.
    this.handled = handled;
  }

}
