/*
 * Gives RxJava subscriptions a once-only unsubscribe whose cleanup hook, onUnsubscribe, always
 * runs on the Android main thread. The atomic flag lets only the first unsubscribe call proceed.
 * That call runs the hook directly when already on the main looper, and otherwise posts it to a
 * main-thread worker.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public abstract class AbstractSubscription implements Subscription {

    public final AtomicBoolean unsubscribed = new AtomicBoolean();

    @Override
    public final boolean isUnsubscribed() {
        return unsubscribed.get();
    }

    @Override
    public final void unsubscribe() {
        // compareAndSet makes repeated or concurrent unsubscribe calls no-ops after the first, so
        // the hook runs at most once.
        if (unsubscribed.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onUnsubscribe();
            } else {
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public final void call() {
                        onUnsubscribe();
                    }
                });
            }
        }
    }

    public abstract void onUnsubscribe();
}
