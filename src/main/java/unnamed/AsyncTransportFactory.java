/*
 * Builds Sentry transports: each create call returns a new asynchronous HTTP transport with a
 * fresh rate limiter on the given options, the options' transport gate and the request details.
 */
package unnamed;

import io.sentry.SentryOptions;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class AsyncTransportFactory implements TransportFactory {
    @Override
    public final Transport create(SentryOptions sentryOptions, RequestDetails requestDetails) {
        return new AsyncHttpTransport(sentryOptions, new RateLimiter(sentryOptions), sentryOptions.getTransportGate(), requestDetails);
    }
}
