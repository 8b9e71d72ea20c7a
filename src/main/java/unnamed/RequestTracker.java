/*
 * Tracks requests in a set backed by a WeakHashMap, so a request nothing else references can drop
 * out. Requests held back while paused are kept in a strong deferred list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class RequestTracker
{
    public final ArrayList deferred;
    public boolean paused;
    public final Set<NetworkRequest> requests;
    
    public RequestTracker() {
        this.requests = Collections.<NetworkRequest>newSetFromMap(new WeakHashMap<NetworkRequest, Boolean>());
        this.deferred = new ArrayList();
    }
    
    /**
     * A null request counts as cancelled. Both collections are always searched, since the set
     * removal runs before the condition. A request found in either is cleared and, when b is true,
     * recycled. Returns false if neither collection held it.
     */
    public final boolean cancelRequest(final NetworkRequest networkRequest, final boolean b) {
        boolean b2 = false;
        if (networkRequest == null) {
            return true;
        }
        final boolean remove = this.requests.remove(networkRequest);
        if (!this.deferred.remove(networkRequest) && !remove) {
            b2 = false;
        }
        else {
            b2 = true;
        }
        if (b2) {
            networkRequest.clear();
            if (b) {
                networkRequest.recycle();
            }
        }
        return b2;
    }
    
    /**
     * Clears every request that is neither complete nor already cleared, then restarts it at once
     * or, while paused, adds it to deferred.
     */
    public final void clearRequests() {
        for (final NetworkRequest networkRequest : BitmapUtil.getSnapshot(this.requests)) {
            if (!networkRequest.isComplete() && !networkRequest.isCleared()) {
                networkRequest.clear();
                if (!this.paused) {
                    networkRequest.begin();
                }
                else {
                    this.deferred.add(networkRequest);
                }
            }
        }
    }
    
    @Override
    public final String toString() {
        return super.toString() + "{numRequests=" + this.requests.size() + ", isPaused=" + this.paused + "}";
    }
}
