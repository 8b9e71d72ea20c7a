/*
 * Ignores the accepted value and, only when PlatformVersion.isSupported() returns true, calls c()
 * on the back-pressed dispatcher supplied at construction.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class BackPressedConsumer implements ValueConsumer {

    public final OnBackPressedDispatcher dispatcher;

    public BackPressedConsumer(OnBackPressedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void accept(Object enabled) {
        if (PlatformVersion.isSupported()) {
            dispatcher.c();
        }
    }
}
