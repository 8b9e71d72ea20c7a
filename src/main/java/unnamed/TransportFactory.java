package unnamed;

import io.sentry.SentryOptions;

/**
 * Implementations build an ITransport from the given SentryOptions and RequestDetails.
 */
public interface TransportFactory {
  /**
   * Creates the transport implementation.
   *
   * @param options SentryOptions
   * @param requestDetails the request details
   * @return the transport instance
   */
  ITransport create(SentryOptions options, RequestDetails requestDetails);
}
