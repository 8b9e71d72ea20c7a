/*
 * Runs a library search for a phrase and shows the matching books in this list fragment, then
 * starts a ShopCountTask with the same phrase as a series filter. search builds the adapter and
 * the highlighting cover loader on first use, replaces the list filter, requests a reload and
 * hides the keyboard. onResume takes up the store card view mode from Configuration whenever it
 * changed. onDataLoaded keeps the query in the BOOK_TITLE history only when a callback is set and
 * the adapter counts at least one result.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.library.ui.LibraryFragment;
import org.valrito.noorreader.store.model.SeriesFilter;

import unnamed.BookTitleCallbackHolder;
import unnamed.ClickHandler;
import unnamed.LibraryListAdapter;
import unnamed.SearchController;
import unnamed.SearchEntry;
import unnamed.ShopCountTask;

public class BookTitleSearchFragment extends LibraryFragment {
    /**
     * Must be a BookTitleCallbackHolder whose activity is a LibrarySearchActivity, as onDataLoaded
     * casts both; null turns history saving off.
     */
    public BookTitleSearchCallback searchCallback;

    /**
     * Made by the first search call; onDataLoaded reads its total count.
     */
    public LibraryListAdapter resultsAdapter;

    public String query;
    public Snackbar snackbar;
    public ClickHandler highlighter;

    public BookTitleSearchFragment() {
        fragmentTag = "LibraryBookTitleSearchFragment";
    }

    public interface BookTitleSearchCallback {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without arguments nothing is searched; a missing "search_query" key gives search a null
        // phrase.
        Bundle args = getArguments();
        if (args != null)
            search(args.getString("search_query"));
        return view;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.search_library_book_title_fragment_layout;
    }

    @Override
    public final void onPause() {
        if (snackbar != null) {
            // dismiss the snackbar if it is the one currently shown
            boolean current = snackbar.isShown();
            if (current)
                snackbar.dismiss();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Configuration.CardViewMode viewMode = Configuration.getInstance().getStoreCardViewMode();
        // The layout manager is rebuilt only when the mode changed while paused, so a plain resume
        // keeps the current layout.
        if (cardViewMode != viewMode) {
            cardViewMode = viewMode;
            updateLayoutManager();
        }
    }

    @Override
    public final void onDataLoaded() {
        if (searchCallback != null) {
            int count = resultsAdapter.getTotalCount();
            SearchController controller = (LibrarySearchActivity) ((BookTitleCallbackHolder) searchCallback).activity;
            // remember the query in the title search history when it found something
            if (count > 0) {
                Configuration configuration = Configuration.getInstance();
                // This list is passed to addToHistory and the same list is written back under
                // BOOK_TITLE.
                List<SearchEntry> history = configuration.getSearchHistory(SearchType.BOOK_TITLE);
                controller.addToHistory(query, history);
                Configuration.getInstance().saveSearchHistory(SearchType.BOOK_TITLE, history);
            }
        }

    }

    public final void search(String newQuery) {
        query = newQuery;
        // The first call builds the adapter, highlighter and cover loader; later calls reuse them,
        // which is why highlighter is non-null below.
        if (resultsAdapter == null) {
            resultsAdapter = new LibraryListAdapter(getContext());
            setDataSource(resultsAdapter);

            Context context = getContext();
            highlighter = new ClickHandler();
            highlighter.highlightColor = ContextCompat.getColor(context, R.color.highlight_text_color_light);
            coverLoader = highlighter;
        }
        LibraryFilter filter = resultsAdapter.getFilter();
        // Old filters are removed so that only the new phrase, set under SEARCH_PHRASE_SUBJECT,
        // filters the list.
        filter.filters.clear();
        filter.setFilter(LibraryFilter.Filter.SEARCH_PHRASE_SUBJECT, newQuery);
        highlighter.setQuery(newQuery);
        reloadIfEmpty(false);

        // The keyboard is hidden on a best-effort basis; a null focused view or a missing activity
        // throws, and the exception is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {

        }

        // The task gets this fragment and a new filter holding the phrase, and runs on the shared
        // thread pool, so overlapping searches can each start one.
        SeriesFilter seriesFilter = new SeriesFilter();
        seriesFilter.putFilterValue(SeriesFilter.Filter.SEARCH_PHRASE, query);

        new ShopCountTask(BookTitleSearchFragment.this, seriesFilter)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
