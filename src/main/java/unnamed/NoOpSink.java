/*
 * Transport that discards every envelope and does nothing on flush or close; INSTANCE is a shared
 * instance.
 */
package unnamed;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class NoOpSink implements Transport {

  public static final NoOpSink INSTANCE = new NoOpSink();

  @Override
  public void send(Envelope envelope, EventHint hint) {
    // nothing
  }

  @Override
  public void flush(long timeoutMillis) {
    // nothing
  }

  @Override
  public void close() {}
}
