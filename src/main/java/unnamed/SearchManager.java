package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.SearchMessages;

/**
 * The library search shared by the search screen and the readers: the query, the last result
 * (one hit per matching item of a book) and the list adapter over it. A search thread fills
 * result and reports through msgHandler.
 */
public final class SearchManager {
    private static final Pattern HIGHLIGHT = Pattern.compile("<span[^>]*>(.*?)</span>", Pattern.DOTALL);

    public static SearchManager instance;

    public String query;
    public SearchResult result;
    public Thread searchThread;
    public Handler msgHandler;
    public ResultAdapter adapter;

    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /**
     * Stops the search and forgets the last query and result, e.g. when the index is removed.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.stop();
            instance.query = null;
            instance.result = null;
        }
    }

    /**
     * Interrupts the running search thread, if any.
     */
    public synchronized void stop() {
        if (searchThread != null) {
            searchThread.interrupt();
        }
    }

    /**
     * The list adapter over the last result.
     */
    public synchronized ResultAdapter getResultAdapter() {
        // The result adapter lives in the shared SearchManager and is created once, with the
        // application context so it does not hold an activity.
        if (adapter == null) {
            adapter = new ResultAdapter(ReaderApp.appContext);
        }
        return adapter;
    }

    /**
     * Where the search thread reports (SearchMessages ordinals); null stops the reports.
     */
    public void setHandler(Handler handler) {
        msgHandler = handler;
    }

    /**
     * Forgets the last result and empties the list.
     */
    public synchronized void clearResults() {
        result = null;
        BaseAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops a running search and starts one for the phrase in the main text of the given documents
     * (all documents when null). A search goes on (more is true) with the same phrase by keeping
     * its result, since a search already returns every hit up to its limit; it only reports END.
     */
    public synchronized void startSearch(String phrase, boolean more, String[] fields, String[] documentIds) {
        if (more && result != null && phrase.equals(query)) {
            if (msgHandler != null) {
                msgHandler.sendEmptyMessage(SearchMessages.END.ordinal());
            }
            return;
        }
        search(phrase, documentIds == null ? new ArrayList<String>() : Arrays.asList(documentIds));
    }

    /**
     * Stops the running search, clears the old result and starts a new search thread for the
     * phrase in the given books (all books when null or empty).
     */
    public synchronized void search(String phrase, List<String> books) {
        if (phrase == null || phrase.length() == 0) {
            throw new IllegalArgumentException("Search phrase and fields can't be null or empty");
        }
        stop();
        Thread thread = searchThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            } finally {
                searchThread = null;
            }
        }
        // The old result is cleared and the adapter notified before the new thread starts,
        // so stale rows are not shown against the new query.
        clearResults();
        query = BidiClassifier.clean(phrase);
        (searchThread = new Thread(new SearchRunnable(this, books))).start();
    }

    /**
     * The document of the hit at index, or null past the result.
     */
    public SearchDocument getResult(int index) {
        SearchResult r = result;
        return r != null && index >= 0 && index < r.hits.size() ? (SearchDocument) r.hits.get(index).document : null;
    }

    public String getDocumentId(int index) {
        SearchDocument document = getResult(index);
        return document == null ? null : (String) document.doc_id.getValue();
    }

    public String getItemNo(int index) {
        SearchDocument document = getResult(index);
        return document == null ? null : (String) document.item_id.getValue();
    }

    /**
     * Text with the index's highlight tags turned into highlight spans, the tags left out.
     */
    public static SpannableStringBuilder toBuilder(String highlighted) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher m = HIGHLIGHT.matcher(highlighted == null ? "" : highlighted);
        int end = 0;
        while (m.find()) {
            builder.append(highlighted, end, m.start());
            int start = builder.length();
            builder.append(m.group(1));
            builder.setSpan(new SearchHighlightSpan(Color.argb(136, 255, 213, 79)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            end = m.end();
        }
        return builder.append(highlighted == null ? "" : highlighted.substring(end));
    }

    /**
     * Rows of the last result: the book's title and the highlighted passage.
     */
    public final class ResultAdapter extends BaseAdapter {
        public final Context context;

        public ResultAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            SearchResult r = result;
            return r == null ? 0 : r.hits.size();
        }

        @Override
        public SearchDocument getItem(int position) {
            return getResult(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            SearchDocument document = getItem(position);
            LibraryDocument book = document == null ? null : LibraryDataProvider.getInstance().getDocument((String) document.doc_id.getValue());
            ((TextView) view.findViewById(android.R.id.text1)).setText(book == null ? "" : book.getTitle());
            Object passage = document == null ? null : document.content.highlightValue != null ? document.content.highlightValue : document.content.getValue();
            ((TextView) view.findViewById(android.R.id.text2)).setText(toBuilder(passage == null ? null : passage.toString()));
            // The older search screen reads the row's book from this tag.
            view.setTag(R.attr.documentId, document == null ? null : document.doc_id.getValue());
            return view;
        }
    }
}
