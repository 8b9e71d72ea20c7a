package unnamed;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.WishingListType;

/**
 * The user's whole wish list, one loader shared by the store screens; activeCount is the number
 * of listeners, a load is worth forcing while there is one.
 */
public final class StoreBookLoader extends AsyncTaskLoader {
    public static StoreBookLoader instance;
    public int activeCount;

    public StoreBookLoader(Context context) {
        super(context);
    }

    public static synchronized StoreBookLoader getInstance() {
        if (instance == null) {
            instance = new StoreBookLoader(ReaderApp.appContext);
        }
        return instance;
    }

    @Override
    public Object loadInBackground() {
        return StoreService.getInstance().getWishList(WishingListType.ALL, 0, 1000);
    }

    @Override
    public synchronized void registerListener(int id, Loader.OnLoadCompleteListener callback) {
        super.registerListener(id, callback);
        activeCount++;
    }

    @Override
    public synchronized void unregisterListener(Loader.OnLoadCompleteListener callback) {
        super.unregisterListener(callback);
        activeCount = Math.max(0, activeCount - 1);
    }
}
