/*
 * Subscriber that passes each completion, item and error straight to the wrapped Observer. This
 * lets an Observer be used where a Subscriber is required.
 */
package unnamed;

import rx.Observer;
import rx.Subscriber;

public final class ObserverBridge<T> extends Subscriber<T> {
    public final Observer<? super T> observer;

    @Override
    public final void onCompleted() {
        this.observer.onCompleted();
    }

    @Override
    public final void onNext(final T t) {
        this.observer.onNext(t);
    }

    @Override
    public final void onError(final Throwable t) {
        this.observer.onError(t);
    }

    public ObserverBridge(final Observer<? super T> observer) {
        // Every later callback goes to this same observer.
        this.observer = observer;
    }
}
