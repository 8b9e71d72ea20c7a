package unnamed;

import io.sentry.SentryOptions;

import org.jetbrains.annotations.ApiStatus;

/**
 * Basic primitives for capturing events and transactions, managing breadcrumbs and scope.
 */
public interface EventHub {

    /**
     * Capture the event.
     *
     * @param event the event
     * @param hint  the hint
     * @return the event id
     */
    EventId captureEvent(Event event, Hint hint);

    /**
     * Capture the event.
     *
     * @param event the event
     * @return the event id
     */
    EventId captureEvent(Event event);

    /**
     * Marked internal, so it is not part of the public API. It captures a transaction with its
     * trace context and hint.
     */
    @ApiStatus.Internal
    EventId captureTransaction(
            Transaction transaction,
            final io.sentry.r traceContext,
            final Hint hint);

    /**
     * Same as above, also passing trace data.
     */
    @ApiStatus.Internal
    EventId captureTransaction(
            Transaction transaction,
            final io.sentry.r traceContext,
            final Hint hint,
            final io.sentry.f traceData);

    /**
     * Unlike events, metrics have no overload without a hint.
     */
    EventId captureMetrics(
            io.sentry.m metrics,
            final Hint hint);

    /**
     * Binds a user to the scope
     *
     * @param user the user
     */
    void setUser(User user);

    /**
     * Add a Breadcrumb
     *
     * @param breadcrumb the Breadcrumb
     * @param hint       the hint
     */
    void addBreadcrumb(io.sentry.a breadcrumb, Hint hint);

    /**
     * Add a Breadcrumb
     *
     * @param breadcrumb the Breadcrumb
     */
    void addBreadcrumb(io.sentry.a breadcrumb);

    void close();

    EventHub clone();

    boolean isEnabled();

    void pushScope();

    void popScope();

    SentryOptions getOptions();

    /**
     * The timeout is given in milliseconds.
     */
    void flush(long timeoutMillis);

    TraceSpan continueTrace(final TraceHeader traceHeader, final Baggage baggage);
}
