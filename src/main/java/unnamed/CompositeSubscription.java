/*
 * Groups RxJava subscriptions so that one unsubscribe call releases them all. After the first
 * call, add unsubscribes any new member at once instead of storing it, and add ignores
 * subscriptions that are already unsubscribed. The volatile flag gives a lock-free fast path,
 * which is rechecked under the object lock before the set is created or changed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import rx.Subscription;
import rx.exceptions.Exceptions;

public final class CompositeSubscription implements Subscription {
    public volatile boolean unsubscribed;
    public HashSet<Subscription> subscriptions;

    public void add(Subscription subscription) {
        if (subscription.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<>(4);
                    }
                    subscriptions.add(subscription);
                    return;
                }
            }
        }
        subscription.unsubscribe();
    }

    public void remove(Subscription subscription) {
        if (unsubscribed) {
            return;
        }
        boolean unsubscribe;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            unsubscribe = subscriptions.remove(subscription);
        }
        // A subscription is unsubscribed only if this composite held it, and the call happens
        // outside the lock.
        if (unsubscribe) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void unsubscribe() {
        if (unsubscribed) {
            return;
        }
        HashSet<Subscription> subscription;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            // The set is detached under the lock and unsubscribed outside it; every member is
            // tried, and all errors are thrown together by throwIfAny.
            subscription = subscriptions;
            subscriptions = null;
        }
        if (subscription != null) {
            List<Throwable> errors = null;
            for (Subscription s : subscription) {
                try {
                    s.unsubscribe();
                } catch (Throwable e) {
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(e);
                }
            }
            Exceptions.throwIfAny(errors);
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
