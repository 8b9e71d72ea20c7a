/*
 * Searches the library by author phrase, shows the matching books in this list fragment and starts
 * an AuthorSearchTask with the same phrase as a series filter. onCreateView starts search with the
 * "search_query" argument. Each search replaces the list filter, sets the highlight query,
 * requests a reload and hides the keyboard. When data arrives, onDataLoaded adds the query to the
 * BOOK_AUTHOR history, but only if a callback is set and the adapter reports at least one result.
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

import unnamed.AuthorSearchTask;
import unnamed.ClickHandler;
import unnamed.LibraryListAdapter;
import unnamed.LibrarySearchListener;
import unnamed.SearchController;
import unnamed.SearchEntry;

public class AuthorSearchFragment extends LibraryFragment {

    /**
     * Last phrase passed to search; onDataLoaded saves this string to history.
     */
    public String query;
    public Snackbar snackbar;
    public ClickHandler highlighter;
    /**
     * Must be a LibrarySearchListener, because onDataLoaded casts it to reach the controller;
     * while null, no history is kept.
     */
    public AuthorSearchCallback searchCallback;

    /**
     * Created by the first search call and reused after; onDataLoaded reads its total count.
     */
    public LibraryListAdapter resultsAdapter;

    public AuthorSearchFragment() {
        fragmentTag = "LibraryAuthorSearchFragment";
    }

    public interface AuthorSearchCallback {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no arguments no search starts; a missing "search_query" key passes null to search.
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
    public final void onDataLoaded() {
        if (searchCallback != null) {
            int count = resultsAdapter.getTotalCount();
            SearchController controller = ((LibrarySearchListener) searchCallback).activity;
            // remember the query in the author search history when it found something
            if (count > 0) {
                Configuration configuration = Configuration.getInstance();
                // The loaded list goes to addToHistory, and that same list is then saved back
                // under BOOK_AUTHOR.
                List<SearchEntry> history = configuration.getSearchHistory(SearchType.BOOK_AUTHOR);
                controller.addToHistory(query, history);
                Configuration.getInstance().saveSearchHistory(SearchType.BOOK_AUTHOR, history);
            }
        }
    }

    public final void search(String newQuery) {
        query = newQuery;
        // Adapter, highlighter and cover loader are built once, so later calls only change the
        // query; highlighter is non-null below only because the first call made it.
        if (resultsAdapter == null) {
            resultsAdapter = new LibraryListAdapter(getContext());
            setDataSource(resultsAdapter);

            Context context = getContext();
            highlighter = new ClickHandler();
            highlighter.highlightColor = ContextCompat.getColor(context, R.color.highlight_text_color_light);
            coverLoader = highlighter;
        }
        LibraryFilter filter = resultsAdapter.getFilter();
        // Clearing first drops every filter left from an earlier query, so only the new author
        // phrase applies.
        filter.filters.clear();
        filter.setFilter(LibraryFilter.Filter.SEARCH_PHRASE_AUTHOR, newQuery);
        highlighter.setQuery(newQuery);
        reloadIfEmpty(false);

        // getCurrentFocus returns null when no view has focus; that and any other failure are
        // dropped, so the search still goes on.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {

        }

        // A fresh series filter carries the same phrase to the task on the shared pool, so calls
        // made in quick succession can run at once.
        SeriesFilter seriesFilter = new SeriesFilter();
        seriesFilter.putFilterValue(SeriesFilter.Filter.SEARCH_PHRASE, query);

        new AuthorSearchTask(AuthorSearchFragment.this, seriesFilter)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
