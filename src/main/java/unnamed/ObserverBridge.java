package unnamed;

import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity$FilesObserver;

/**
 * Forwards all three callbacks unchanged to one observer.
 */
public final class ObserverBridge<T> extends ObserverBase<T> {
    public final ActionDispatcher<? super T> observer;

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

    public ObserverBridge(final NBKFileExplorerActivity$FilesObserver observer) {
        // Cast once here. Every later callback goes to this same observer.
        this.observer = (ActionDispatcher<? super T>) observer;
    }
}
