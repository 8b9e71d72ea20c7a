package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Group that, once unsubscribed, unsubscribes every held and later added subscription exactly
 * once.
 */
public final class SubscriptionGroup implements Subscription2 {

    public LinkedList<Subscription2> subscriptions;
    public volatile boolean unsubscribed;

    public SubscriptionGroup() {
    }

    public SubscriptionGroup(final Subscription2... subscriptions) {
        this.subscriptions = new LinkedList<>(Arrays.asList(subscriptions));
    }

    /**
     * Constructs a {@link SubscriptionGroup} holding a single subscription.
     *
     * @param s1
     *            the first subscription
     */
    public SubscriptionGroup(final Subscription2 s1) {
        subscriptions = new LinkedList<>();
        subscriptions.add(s1);
    }

    /**
     * Already-unsubscribed input is dropped; the flag is rechecked under the lock, and input
     * arriving after the group closed is unsubscribed at once instead of stored.
     */
    public void add(final Subscription2 s) {
        if (s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    LinkedList<Subscription2> subs = subscriptions;
                    if (subs == null) {
                        subs = new LinkedList<Subscription2>();
                        subscriptions = subs;
                    }
                    subs.add(s);
                    return;
                }
            }
        }
        s.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void unsubscribe() {
        // The list is detached under the lock but unsubscribed outside it, so callbacks never run
        // while holding this monitor.
        if (!unsubscribed) {
            Collection<Subscription2> unsubscribingSubs = null;
            synchronized (this) {
                if (unsubscribed) {
                    return;
                }
                unsubscribed = true;
                unsubscribingSubs = subscriptions;
                subscriptions = null;
            }
            // we will only get here once
            unsubscribeFromAll(unsubscribingSubs);
        }
    }

    /**
     * Every member is unsubscribed even if earlier ones throw; collected errors go to
     * ErrorUtils.throwIfAny only after the loop.
     */
    private static void unsubscribeFromAll(Collection<Subscription2> subscriptions) {
        if (subscriptions == null) {
            return;
        }

        List<Throwable> es = null;
        for (Subscription2 s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<>();
                }
                es.add(e);
            }
        }
        ErrorUtils.throwIfAny(es);
    }

}
