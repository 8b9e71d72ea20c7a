/*
 * Delivers a reply result to every listener waiting under one key in ReplyRegistry, removing that
 * key's pending list first.
 */
package unnamed;

import java.util.ArrayList;

public final class ListenerNotifier implements Listener {
    public final String key;

    public ListenerNotifier(String key) {
        this.key = key;
    }

    @Override
    public final void accept(Object obj) {
        int i;
        ReplyRegistry.Result result = (ReplyRegistry.Result) obj;
        Object lock = ReplyRegistry.LOCK;
        ArrayList replies;
        // The list is taken and removed under LOCK, so a second call for the same key finds
        // nothing; the listener calls run after the lock is released.
        synchronized (lock) {
            SimpleMap<String, ArrayList<Listener<ReplyRegistry.Result>>> pending = ReplyRegistry.PENDING;
            replies = pending.getOrDefault(this.key, null);
            if (replies == null) {
                return;
            }
            pending.remove(this.key);
            i = 0;
        }
        for (; i < replies.size(); i++) {
            ((Listener) replies.get(i)).accept(result);
        }
    }
}
