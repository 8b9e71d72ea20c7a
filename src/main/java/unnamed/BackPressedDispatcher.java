/*
 * Tracks back-press callbacks in a list and maps each one to a LifecycleCancellable that watches a
 * lifecycle for it. Removing a callback drops it from both structures, detaches its lifecycle
 * observer and then runs the fallback action. A LifecycleCancellable starts observing as soon as
 * it is constructed, so the map entry is what allows that observation to be undone later.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import androidx.lifecycle.LifecycleEventObserver;

public final class BackPressedDispatcher {
    public final Runnable fallbackAction;
    /**
     * A copy-on-write list lets code iterate the callbacks while removeCallback changes the list,
     * without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<BackPressedCallback> callbacks = new CopyOnWriteArrayList<>();
    public final HashMap cancellables = new HashMap();

    public BackPressedDispatcher(Runnable fallbackAction) {
        this.fallbackAction = fallbackAction;
    }

    // Removes the callback, stops observing its lifecycle and runs the fallback action.
    public final void removeCallback(BackPressedCallback callback) {
        this.callbacks.remove(callback);
        LifecycleCancellable cancellable = (LifecycleCancellable) this.cancellables.remove(callback);
        if (cancellable != null) {
            cancellable.lifecycle.removeObserver(cancellable.observer);
            // The observer is cleared after detaching, so the removed entry no longer holds a
            // reference to it.
            cancellable.observer = null;
        }
        // The fallback runs on every removal, including for a callback that was never in the list
        // or map.
        fallbackAction.run();
    }

    public static final class LifecycleCancellable {
        public final Lifecycle lifecycle;
        public LifecycleEventObserver observer;

        public LifecycleCancellable(Lifecycle lifecycle, LifecycleEventObserver observer) {
            this.lifecycle = lifecycle;
            this.observer = observer;
            // Registering here means that constructing the object is enough to begin observing;
            // removeCallback is where this is reversed.
            lifecycle.addObserver(observer);
        }
    }
}
