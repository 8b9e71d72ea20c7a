/*
 * Searches the library index for manager.query on its own thread, optionally narrowed to a list of
 * document ids. The thread holds the indexer's lock while open configures the shared index and
 * search collects up to MAX_HITS hits. Back on the main thread, it stores the result in the
 * manager, refreshes the adapter and sends a SearchMessages ordinal. messageFor turns exceptions
 * into error messages, and SearchEngine shares open and messageFor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.search.BooleanQuery;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.IndexHelper;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.search.service.SearchMessages;

/**
 * The search thread of a SearchManager: finds manager.query in the library index within the
 * given documents (all when empty), then hands the result to the main thread and reports END or
 * an error through msgHandler. A stopped (interrupted) search reports nothing.
 */
public final class SearchRunnable implements Runnable {
    /**
     * Caps the hits index.search returns, so result.hits holds at most 500 entries.
     */
    public static final int MAX_HITS = 500;
    public final SearchManager manager;
    public final List books;

    public SearchRunnable(SearchManager manager, List books) {
        this.manager = manager;
        this.books = books;
    }

    @Override
    public final void run() {
        SearchResult found = null;
        SearchMessages message = SearchMessages.END;
        Indexer indexer = Indexer.getInstance();
        try {
            // open changes the shared index's filter and query, so the lock is held through search
            // to keep another thread from changing them before the hits are read.
            synchronized (indexer) {
                IndexHelper index = open(indexer, manager.query, books);
                if (index == null) {
                    message = SearchMessages.Error_Nothing_Indexed;
                } else {
                    found = index.search(MAX_HITS);
                }
            }
        } catch (Exception e) {
            message = messageFor(e);
        }
        // An interrupted run drops its result, so a replaced search never overwrites the newer
        // one's.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        final SearchResult result = found;
        final int what = message.ordinal();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The result is set on the main thread before notifyDataSetChanged, so the adapter
                // reads it only there.
                manager.result = result;
                if (manager.adapter != null) {
                    manager.adapter.notifyDataSetChanged();
                }
                if (manager.msgHandler != null) {
                    manager.msgHandler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * Sets the query and the document filter on the library index; null when nothing is indexed.
     */
    public static IndexHelper open(Indexer indexer, String text, List books) throws Exception {
        // A failed initIndex surfaces as an IOException, which messageFor reports as Error_IO.
        if (!indexer.initIndex()) {
            throw new IOException("the library index can't be opened");
        }
        IndexHelper index = indexer.index;
        // A fresh filter each call keeps ids from an earlier search from carrying over; a null or
        // empty list leaves filtered false, so every document is searched.
        index.drillDownFilter = new DrillDownFilter();
        index.filtered = books != null && !books.isEmpty();
        if (index.filtered) {
            for (Object id : books) {
                index.drillDownFilter.add(String.valueOf(id));
            }
        }
        Query query = new Query(SearchDocument.class);
        query.restrictFields("content");
        query.setQueryString(text);
        index.setQuery(query);
        // The query is set even on an empty index, but zero documents gives null, which callers
        // report as Error_Nothing_Indexed.
        return index.handles.reader.numDocs() == 0 ? null : index;
    }

    public static SearchMessages messageFor(Exception e) {
        if (e instanceof BooleanQuery.TooManyClauses) {
            return SearchMessages.Error_Inefficient_Query;
        }
        // TooManyClauses is checked first, and any exception other than an IOException is reported
        // as a parser error.
        return e instanceof IOException ? SearchMessages.Error_IO : SearchMessages.Error_Parser;
    }
}
