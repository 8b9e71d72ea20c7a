/*
 * Shows the hits for one query and lets the user narrow them by filter. onCreateView reads the
 * query and a JSON filter list from the arguments and wraps the layout in a LoadingMaster. It
 * attaches the process-wide SearchEngine's shared result adapter to the list, sizes the filter
 * drawer, then calls applyFilters. applyFilters turns the filters into a list of document ids,
 * shows the loading state and starts the search. The engine reports back through the Handler that
 * onResume installs on it. handleMessage shows error or no-result toasts, refreshes the list and
 * reveals the content again. Item clicks pass the adapter's document id to the host listener.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.android.widget.CheckedTextViewEx;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.SearchFilter;
import org.valrito.noorreader.search.service.SearchFilter.Category;
import org.valrito.noorreader.search.service.SearchMessages;
import org.valrito.noorreader.view.LoadingMaster;

import unnamed.CollectionUtils;
import unnamed.SearchEngine;
import unnamed.SearchFacetListener;
import unnamed.Series;
import unnamed.Shelf;
import unnamed.ToastHelper;

public class SearchFacetFragment extends Fragment
        implements Handler.Callback {

    /**
     * Search text from the "search_query" argument, passed to the engine on each applyFilters run.
     */
    public String query;
    /**
     * Active filters; after applyFilters this is never empty, because a null or empty list is
     * replaced by ALL_BOOKS.
     */
    public List<SearchFilter.Filter> filters;
    /**
     * Document ids gathered from the series the filters select; applyFilters sets it to null and
     * then rebuilds it before each search.
     */
    public ArrayList resultIds;

    public LoadingMaster loadingMaster;
    public View rootView;
    public ListView resultList;
    public DrawerLayout filterDrawer;
    public SearchFilterView filterView;

    /**
     * Shared SearchEngine.instance; its adapter and handler fields are state shared with every
     * other user of the engine.
     */
    public SearchEngine searcher;

    /**
     * Receives result clicks and "show all" requests; while it is null those events are dropped.
     */
    public SearchFacetListener host;

    /**
     * This fragment's handler on the engine, kept so onDestroy can detach only its own handler.
     */
    private Handler engineHandler;


    /**
     * Returns loadingMaster rather than rootView because rootView is its content, which lets
     * showLoading and showContent swap between the spinner and the results.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_facet_fragment_layout, container, false);
        loadingMaster = new LoadingMaster(getActivity());
        loadingMaster.setContentView(rootView);

        resultList = rootView.findViewById(R.id.facet_result_list);

        final CheckedTextViewEx allButton = rootView.findViewById(R.id.facet);
        // Stops the view from toggling itself; the click handler clears the check mark and asks
        // the host for all results under the current filters.
        allButton.clickToggles = false;
        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                allButton.setChecked(false);
                if (host != null) {
                    host.onShowAllResults(filters);
                }
            }
        });

        // Requires arguments holding "search_query" and "search_filters" (the filters as Gson
        // JSON).
        Bundle args = getArguments();
        query = args.getString("search_query");
        String filterArray = args.getString("search_filters");

        // This local shadows the field; a null JSON string parses to null, which applyFilters
        // replaces with ALL_BOOKS.
        List<SearchFilter.Filter> filters = AppGson.gson.fromJson(filterArray,
                new SearchFilterListToken().getType());

        SearchEngine engine;
        // lazily creates the shared search engine
        synchronized (SearchEngine.class) {
            if (SearchEngine.instance == null) {
                SearchEngine.instance = new SearchEngine();
            }
            engine = SearchEngine.instance;
        }
        searcher = engine;
        // The adapter is created once and reused, so every fragment lists rows from the same
        // engine-owned item list.
        if (searcher.adapter == null) {
            searcher.adapter = searcher.new ResultAdapter();
        }
        resultList.setAdapter(searcher.adapter);
        resultList.setOnItemClickListener(resultClickListener);

        filterDrawer = rootView.findViewById(R.id.filter_drawer);
        // Locked closed, so a swipe gesture can't open the drawer.
        filterDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        filterView = rootView.findViewById(R.id.filter_view);
        filterView.setOnFilterListener(new SearchFilterListener(this));

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int sw = metrics.widthPixels;
        int defaultActionbarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        // Takes the smaller of two thirds of the screen width and five action bar heights; e.g. sw
        // 1080 and bar 168 give min(720, 840) = 720 px.
        int width = Math.min(2 * sw / 3, 5 * defaultActionbarHeight);
        filterView.getLayoutParams().width = width;
        filterView.requestLayout();

        // The view is loaded first, then applyFilters marks the active filters on it and runs the
        // first search.
        filterView.loadFilters(filters);
        applyFilters(filters, true);

        return loadingMaster;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created on the main thread, so engine messages are handled on the UI thread; a new
        // handler on each resume replaces whatever the engine held.
        engineHandler = new Handler(this);
        searcher.handler = engineHandler;

        if (resultList != null) {
            // The shared adapter may have changed while paused, so the rows are redrawn.
            resultList.invalidateViews();
        }
    }

    @Override
    public void onDestroy() {
        if (engineHandler != null) {
            // Dropping queued messages keeps handleMessage from running after destroy; the
            // engine's handler is cleared only if it is still ours, since another fragment may
            // have installed its own.
            engineHandler.removeCallbacksAndMessages(null);
            if (searcher.handler == engineHandler) {
                searcher.handler = null;
            }
            engineHandler = null;
        }
        super.onDestroy();
    }


    public AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (host != null) {
                if (searcher.adapter == null) {
                    searcher.adapter = searcher.new ResultAdapter();
                }
                // position indexes the engine adapter's items list, which holds document ids.
                String docId = searcher.adapter.items.get(position);
                host.onDocumentSelected(docId);
            }
        }
    };

    /**
     * msg.what is matched against SearchMessages ordinals: the four error kinds each toast their
     * own message, and END toasts when the list is empty and redraws it. Any message, even an
     * unknown one, hides the loading view, and true marks it handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SearchMessages.Error_IO.ordinal()) {
            ToastHelper.getInstance().makeToastFromResource(R.string.io_error,
                    Toast.LENGTH_SHORT, getActivity()).show();
        } else if (msg.what == SearchMessages.Error_Parser.ordinal()) {
            ToastHelper.getInstance().makeToastFromResource(R.string.parser_error,
                    Toast.LENGTH_SHORT, getActivity()).show();

        } else if (msg.what == SearchMessages.Error_Inefficient_Query.ordinal()) {
            ToastHelper.getInstance().makeToastFromResource(R.string.inefficient_query,
                    Toast.LENGTH_SHORT, getActivity()).show();

        } else if (msg.what == SearchMessages.Error_Nothing_Indexed.ordinal()) {
            ToastHelper.getInstance().makeToastFromResource(R.string.library_empty,
                    Toast.LENGTH_SHORT, getActivity()).show();

        } else if (msg.what == SearchMessages.END.ordinal()) {
            // A missing adapter counts as an empty result.
            if (resultList.getAdapter() == null || resultList.getAdapter().getCount() <= 0) {
                ToastHelper.getInstance().makeToastFromResource(R.string.search_no_result,
                        Toast.LENGTH_SHORT, getActivity()).show();
            }

            resultList.invalidateViews();
        }

        loadingMaster.showContent();
        return true;
    }


    /**
     * For each filter in order: All stops the scan, FAVORITES adds the favorite shelf's series and
     * stops, BOOK adds one series, SUBJECT adds all series of that subject. The document ids of
     * the collected series then bound the search. isInFilterOption is not read.
     */
    public void applyFilters(List<SearchFilter.Filter> filters, boolean isInFilterOption) {
        // Arrays.asList gives a fixed-size one-element list.
        this.filters = CollectionUtils.isEmpty(filters) ? Arrays.asList(SearchFilter.ALL_BOOKS) : filters;

        this.resultIds = null;
        ArrayList<Series> series = new ArrayList<>();
        ArrayList<SearchFilter.Filter> subjectFilters = new ArrayList<>();


        for (SearchFilter.Filter filter : this.filters) {
            Category category = filter.category;

            if (category == Category.All) {
                // Filters after All are ignored, so series stays as gathered so far.
                break;
            } else if (category == Category.FAVORITES) {
                try {
                    Shelf shelf = LibraryDataProvider.getInstance().getFavoriteShelf();
                    List<Series> list = LibraryDataProvider.getInstance()
                            .getSeriesOnShelf(shelf.getId());

                    if (!CollectionUtils.isEmpty(list)) {
                        series.addAll(list);
                    }
                } catch (Exception e) {
                    // A failed favorites lookup skips the break, so later filters are still
                    // applied.
                    continue;
                }
                break;
            } else if (category == Category.BOOK) {
                series.add(LibraryDataProvider.getInstance().getSeries(filter.id));
            } else if (category == Category.SUBJECT) {
                subjectFilters.add(filter);
                List<Series> list = LibraryDataProvider.getInstance().getSeriesBySubject(filter.id);
                if (!CollectionUtils.isEmpty(list)) {
                    series.addAll(list);
                }
            }
        }

        // The icon is filled if any subject filter is set, even one matching no series, or if any
        // series was picked; otherwise (All, or an empty favorites shelf) it is white.
        if (!CollectionUtils.isEmpty(subjectFilters)) {
            ((LibrarySearchActivity) getActivity()).filterButton
                    .setImageResource(R.drawable.ic_action_filter_filled);
        } else if (!CollectionUtils.isEmpty(series)) {
            ((LibrarySearchActivity) getActivity()).filterButton
                    .setImageResource(R.drawable.ic_action_filter_filled);
        } else {
            ((LibrarySearchActivity) getActivity()).filterButton
                    .setImageResource(R.drawable.ic_action_filter_white);
        }

        // Ids are appended series by series; a series picked twice (as a book and by subject) adds
        // its ids twice.
        resultIds = new ArrayList<>();
        for (Series serie : series) {
            resultIds.addAll(LibraryDataProvider.getInstance().getDocumentIds(serie.getSeriesId()));
        }

        filterView.setFilters(this.filters);


        this.query = query;

        // With no focused view, getCurrentFocus returns null; the exception is caught and only
        // printed.
        try {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> docIds = resultIds;
        // The loading view stays until handleMessage calls showContent.
        loadingMaster.showLoading(false);
        // Only the MainText field is searched, limited to docIds.
        searcher.search(this.query, new String[]{Story.MainText.name()}, docIds);
    }

}
