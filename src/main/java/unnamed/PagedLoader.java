/*
 * Background loader that fetches one page at a time and remembers how many items earlier pages
 * returned, so the next load starts after them. One internal callback registered with the base
 * Loader advances that count and fans each result out to a local listener list, which the
 * overridden register and unregister methods manage in place of the base class.
 */
package unnamed;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PagedLoader<T> extends AsyncTaskLoader {
    public ArrayList listeners;
    public int loadedCount;
    public int pageSize;

    public PagedLoader(Context context) {
        super(context);
        // Counts the items of each delivered DataSource, skipping a null source or null data,
        // before passing it to every listener.
        Loader.OnLoadCompleteListener callback = new Loader.OnLoadCompleteListener() {
            @Override
            public final void onLoadComplete(Loader loader, Object data) {
                DataSource dataSource = (DataSource) data;
                if (!(dataSource == null || dataSource.getData() == null)) {
                    loadedCount += dataSource.getData().size();
                }
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((Loader.OnLoadCompleteListener) it.next()).onLoadComplete(loader, dataSource);
                }
            }
        };
        this.pageSize = 30;
        this.listeners = new ArrayList();
        // Calls the superclass directly because the override below would only add the callback to
        // the local list.
        super.registerListener(getId(), callback);
    }

    @Override
    public final Object loadInBackground() {
        int i = this.pageSize;
        if (i <= 0) {
            return null;
        }
        // The offset is the count so far: after two full pages of 30 the next call is loadPage(60,
        // 30); a pageSize of 0 or less yields null.
        return loadPage(this.loadedCount, i);
    }

    public abstract DataSource<T> loadPage(int offset, int count);

    @Override
    public final void registerListener(int i, Loader.OnLoadCompleteListener actionCallback) {
        if (!this.listeners.contains(actionCallback)) {
            this.listeners.add(actionCallback);
        }
    }

    @Override
    public final synchronized void reset() {
        cancelLoad();
        this.loadedCount = 0;
    }

    @Override
    public final void unregisterListener(Loader.OnLoadCompleteListener actionCallback) {
        if (this.listeners.contains(actionCallback)) {
            this.listeners.remove(actionCallback);
        }
    }
}
