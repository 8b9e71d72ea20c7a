/*
 * Runs a facet search of the library index on a background thread and shows how many hits the
 * query has in each document. search replaces any running thread. The new thread sets the query
 * through SearchRunnable.open while holding the indexer's lock and copies the facet labels and
 * counts. It then posts them to the main thread, where adapter receives the lists and handler
 * receives a SearchMessages ordinal.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.search.service.SearchMessages;

/**
 * The facet search of the library search screen: which documents hold a query and how many hits
 * each has (the doc_id_facet counts), shown by ResultAdapter. A search runs on its own thread and
 * reports through handler, like SearchManager.
 */
public final class SearchEngine {
    public static SearchEngine instance;

    public ResultAdapter adapter;
    public Handler handler;
    public Thread searchThread;

    /**
     * Only the MainText story is indexed, so stories names no further restriction.
     */
    public synchronized void search(final String query, String[] stories, final List<String> docIds) {
        // The old thread is interrupted but not joined, so the new thread may wait on the indexer
        // lock until the old one leaves it; the old one then skips its post at the interrupted
        // check.
        if (searchThread != null) {
            searchThread.interrupt();
        }
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // ids and counts are filled in step, so the label at index i goes with the count
                // at index i; facets (a,3),(b,5) give ids [a,b] and counts [3,5].
                final List<String> ids = new ArrayList<>();
                final List<Integer> counts = new ArrayList<>();
                SearchMessages message = SearchMessages.END;
                Indexer indexer = Indexer.getInstance();
                try {
                    // One lock covers both setting the query on the shared index and reading its
                    // facets, so another search cannot swap the query in between.
                    synchronized (indexer) {
                        if (SearchRunnable.open(indexer, query, docIds) == null) {
                            message = SearchMessages.Error_Nothing_Indexed;
                        } else {
                            for (FacetResults.FacetEntry entry : indexer.index.getFacets().entries) {
                                ids.add(entry.label);
                                counts.add(entry.count);
                            }
                        }
                    }
                } catch (FacetResultNullException e) {
                    // no document holds the query
                } catch (Exception e) {
                    // Other failures become an error message through SearchRunnable.messageFor,
                    // while a FacetResultNullException leaves message at END with empty lists, so
                    // the screen shows no rows rather than an error.
                    message = SearchRunnable.messageFor(e);
                }
                // A stopped search posts nothing, leaving the list and handler to the search that
                // replaced it.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                final int what = message.ordinal();
                // adapter and handler are read when the post runs on the main thread, not when the
                // search began, so a handler set or cleared meanwhile is the one used.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.items = ids;
                            adapter.counts = counts;
                            adapter.notifyDataSetChanged();
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(what);
                        }
                    }
                });
            }
        });
        searchThread.start();
    }

    /**
     * Rows of the last facet search: the document's title and its number of hits.
     */
    public final class ResultAdapter extends BaseAdapter {
        /**
         * Parallel to counts and empty at first, so the list shows no rows before the first search
         * finishes.
         */
        public List<String> items = new ArrayList<>();
        public List<Integer> counts = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // A facet label with no matching library document still gets a row, showing the raw id
            // in place of a title.
            LibraryDocument document = LibraryDataProvider.getInstance().getDocument(items.get(position));
            ((TextView) view.findViewById(android.R.id.text1)).setText(document == null ? items.get(position) : document.getTitle());
            ((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(counts.get(position)));
            return view;
        }
    }
}
