package unnamed;

import android.os.Binder;

/**
 * A service that hands itself to the clients bound to it in-process.
 */
public interface RemoteService {

    /** The binder a bound client gets; it gives the service object. */
    abstract class Stub extends Binder {
        public abstract Object getServiceObject();
    }
}
