/*
 * RxJava Subscription that holds child subscriptions and unsubscribes them all together. The
 * volatile unsubscribed flag is checked both before and inside a lock on this object, so a child
 * added after the group is unsubscribed is unsubscribed at once instead of being stored.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import rx.Subscription;
import rx.exceptions.Exceptions;

public final class SubscriptionGroup implements Subscription {

    /**
     * Null when the no-arg constructor is used and set to null again by unsubscribe; add creates
     * the list on demand.
     */
    public LinkedList<Subscription> subscriptions;
    public volatile boolean unsubscribed;

    public SubscriptionGroup() {
    }

    public SubscriptionGroup(final Subscription... subscriptions) {
        // The varargs are copied into a new LinkedList, so later changes to the array do not
        // affect the group.
        this.subscriptions = new LinkedList<>(Arrays.asList(subscriptions));
    }

    /**
     * Constructs a {@link SubscriptionGroup} holding a single subscription.
     *
     * @param s1
     *            the first subscription
     */
    public SubscriptionGroup(final Subscription s1) {
        subscriptions = new LinkedList<>();
        subscriptions.add(s1);
    }

    public void add(final Subscription s) {
        // A child that is already unsubscribed is dropped without being stored.
        if (s.isUnsubscribed()) {
            return;
        }
        // The volatile read skips locking once the group is unsubscribed, and the second check
        // under the lock catches an unsubscribe that finished in between.
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    LinkedList<Subscription> subs = subscriptions;
                    if (subs == null) {
                        subs = new LinkedList<Subscription>();
                        subscriptions = subs;
                    }
                    subs.add(s);
                    return;
                }
            }
        }
        // Reached only when the group is already unsubscribed, so the new child is unsubscribed
        // immediately rather than stored.
        s.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void unsubscribe() {
        if (!unsubscribed) {
            Collection<Subscription> unsubscribingSubs = null;
            synchronized (this) {
                if (unsubscribed) {
                    return;
                }
                // The list is detached under the lock and its children are unsubscribed outside
                // it, so their unsubscribe code does not run while this lock is held.
                unsubscribed = true;
                unsubscribingSubs = subscriptions;
                subscriptions = null;
            }
            // we will only get here once
            unsubscribeFromAll(unsubscribingSubs);
        }
    }

    private static void unsubscribeFromAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }

        // Every child is unsubscribed even if earlier ones throw; the errors are collected and
        // rethrown afterwards through Exceptions.throwIfAny, and the list stays null when none
        // failed.
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

}
