/*
 * Tracks whether the observed component is started: ON_START sets its started flag to true and
 * ON_STOP sets it to false, while other lifecycle events leave it unchanged.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public final class LifecycleStateObserver implements androidx.lifecycle.d {
    public final ObservedComponent owner;

    public LifecycleStateObserver(ObservedComponent observedComponent) {
        this.owner = observedComponent;
    }

    @Override
    public final void a(rm0 source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            this.owner.started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            this.owner.started = false;
        }
    }
}
