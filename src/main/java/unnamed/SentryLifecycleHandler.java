/*
 * ScopeAction that builds a TransactionSetter from the stored integration and handle plus the
 * given scope, then applies it to the scope's b field.
 */
package unnamed;

import io.sentry.android.core.ActivityLifecycleIntegration;

public final class SentryLifecycleHandler implements ScopeAction {
    public final Object integration;
    public final Object scope;

    public SentryLifecycleHandler(final Object integration, final TransactionHandle scope) {
        this.integration = integration;
        this.scope = scope;
    }

    @Override
    public final void apply(final io.sentry.h onScope) {
        final TransactionSetter setter = new TransactionSetter((ActivityLifecycleIntegration) this.integration, onScope, (TransactionHandle) this.scope, 0);
        // Holds the scope's n object as a lock, so accept cannot interleave with other code
        // synchronized on it.
        synchronized (onScope.n) {
            setter.accept(onScope.b);
        }
    }
}
