/*
 * Shows full-text search results for a query, narrowed by filters. newInstance and newForBook put
 * the query and the JSON filters into arguments. onCreateView reads them back, builds the views
 * and runs applyFilters without searching. onActivityCreated then takes the SearchManager
 * singleton, attaches its adapter and runs the first search. applyFilters turns the filters into
 * the document ids in matchedBooks, which runSearch passes to SearchManager along with the query.
 * Results and errors arrive as Messages in handleMessage, through a Handler that exists only
 * between onResume and onPause, and the index listener runs the search again whenever indexing
 * becomes empty.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.content.Intent;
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

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.android.widget.CheckedTextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.search.service.SearchFilter;
import org.valrito.noorreader.search.service.SearchMessages;
import org.valrito.noorreader.view.LoadingMaster;

import unnamed.CollectionUtils;
import unnamed.DialogHelper;
import unnamed.PanelLayoutListener;
import unnamed.SearchManager;
import unnamed.Series;
import unnamed.Shelf;
import unnamed.StringChecks;
import unnamed.ToastHelper;
import unnamed.VitrineNavigator;
import unnamed.ViewLayoutListener;

public class SearchResultFragment extends Fragment implements Handler.Callback {

    public SearchManager searchManager;
    public LoadingMaster loadingView;
    public View contentView;
    /**
     * True only after setPanelState was last called with HIDDEN.
     */
    public boolean panelHidden = false;
    public SearchFilterView filterView;
    public DrawerLayout filterDrawer;
    public CheckedTextViewEx facetCheckBox;
    public SlidingUpPanelLayout slidingPanel;
    public IndexingStatusBar indexingBar;
    public ListView resultList;
    public String query;
    /**
     * Document ids of every series that applyFilters matched; an empty list when no series
     * matched, and the same ids can appear twice if a series falls under two subjects.
     */
    public ArrayList matchedBooks;
    public Toast waitToast;
    /**
     * Optional; when null, END results are not reported to anyone.
     */
    public SearchResultListener listener;

    /**
     * Never empty after applyFilters, which falls back to ALL_BOOKS; FacetClickListener reads it
     * to seed the facet list.
     */
    public List<SearchFilter.Filter> activeFilters;

    public interface SearchResultListener {

        void onSearchResult(int count, String query);
    }

    /**
     * An empty seriesId gives no filter, so no "search_filters" key is written; a non-empty id
     * must name a known series, because its title is read directly.
     */
    public static SearchResultFragment newForBook(String query, String seriesId) {
        ArrayList<SearchFilter.Filter> filters = new ArrayList<>();
        if (StringChecks.isNotEmpty(seriesId)) {
            Series series = LibraryDataProvider.getInstance().getSeries(seriesId);
            filters.add(new SearchFilter.Filter(SearchFilter.Category.BOOK, seriesId, series.getTitle(), 1));
        }
        return newInstance(query, filters);
    }

    /**
     * Filters are stored as JSON only when there is at least one; otherwise onCreateView reads
     * null back, and applyFilters turns that into ALL_BOOKS.
     */
    public static SearchResultFragment newInstance(String query, List<SearchFilter.Filter> filters) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_query", query);
        if (filters != null && filters.size() > 0) {
            bundle.putString("search_filters", AppGson.gson.toJson(filters));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.search_fragment_layout, container, false);
        loadingView = contentView.findViewById(R.id.loading_master);
        resultList = contentView.findViewById(R.id.search_result_list);

        Bundle arguments = getArguments();
        // Arguments are expected to be set, as newInstance does.
        query = arguments.getString("search_query");
        // The TypeToken subclass keeps the element type, so the JSON is read back as
        // SearchFilter.Filter objects.
        Type filterType = new SearchFilterListType().getType();
        List<SearchFilter.Filter> filters = (List<SearchFilter.Filter>) AppGson.gson.fromJson(arguments.getString("search_filters"), filterType);

        waitToast = ToastHelper.getInstance()
                .makeToastFromResource(R.string.wait_for_search_preparing, Toast.LENGTH_LONG, getActivity());

        filterDrawer = contentView.findViewById(R.id.filter_drawer);
        filterDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        filterView = contentView.findViewById(R.id.filter_view);
        filterView.setOnFilterListener(new FilterChangeListener(this));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 168 px action bar gives 840, a 1080 px wide screen gives 720, and the drawer
        // gets the smaller value, 720 px.
        int actionbarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        ViewGroup.LayoutParams filterParams = filterView.getLayoutParams();
        int actionbarFilter = actionbarHeight * 5;
        filterParams.width = Math.min(((2 * metrics.widthPixels) / 3), actionbarFilter);
        filterView.requestLayout();

        facetCheckBox = contentView.findViewById(R.id.facet);
        // Clicks do not toggle the box, so FacetClickListener controls the checked state.
        facetCheckBox.clickToggles = false;
        facetCheckBox.setOnClickListener(new FacetClickListener(this));

        indexingBar = contentView.findViewById(R.id.indexing_statusbar);
        slidingPanel = contentView.findViewById(R.id.sliding_panel);

        // The anchor lets the panel stop at half height between collapsed and expanded.
        slidingPanel.setAnchorPoint(0.5f);
        // The indexing panel stays hidden when no indexing has failed and is shown collapsed
        // otherwise.
        setPanelState(indexingBar.getFailedCount() == 0 ? SlidingUpPanelLayout.PanelState.HIDDEN
                : SlidingUpPanelLayout.PanelState.COLLAPSED);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(this));
        slidingPanel.getViewTreeObserver().addOnGlobalLayoutListener(new PanelLayoutListener(this));

        // The filter view is loaded before applyFilters, which then sets the active filters on it.
        // No search runs here (updateSearch is false), because onActivityCreated calls runSearch.
        filterView.loadFilters(filters);
        applyFilters(filters, false);

        return contentView;
    }

    @Override
    public final void onPause() {
        // Registered only while resumed, paired with the register call in onResume.
        if (indexListener != null) {
            IndexManager.getInstance().unregisterListener(indexListener);
        }
        waitToast.cancel();
        // Clearing the handler stops results from the search thread reaching this fragment while
        // it is torn down. searchManager must already be set by onActivityCreated.
        searchManager.msgHandler = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (indexListener != null) {
            IndexManager.getInstance().registerListener(indexListener);
        }
        if (indexingBar != null)
            indexingBar.initViews();
        // Results are handled through a new Handler made on the main thread, so handleMessage runs
        // on the UI thread.
        searchManager.msgHandler = new Handler(this);
        if (resultList != null) {
            resultList.invalidateViews();
        }
        super.onResume();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Message codes are the ordinals of SearchMessages; any code not listed just falls through
        // to showContent, as every path does.
        if (msg.what == SearchMessages.Error_IO.ordinal()) {
            ToastHelper.getInstance().makeToastFromResource(R.string.io_error, Toast.LENGTH_SHORT, getActivity()).show();
        } else if (msg.what == SearchMessages.Error_Parser.ordinal()) {
            ToastHelper.getInstance().makeToastFromResource(R.string.parser_error, Toast.LENGTH_SHORT, getActivity()).show();
        } else if (msg.what == SearchMessages.Error_Inefficient_Query.ordinal()) {
            ToastHelper.getInstance().makeToastFromResource(R.string.inefficient_query, Toast.LENGTH_SHORT, getActivity()).show();
        } else if (msg.what == SearchMessages.Error_Nothing_Indexed.ordinal()) {
            Context context = getContext();
            DialogHelper.showConfirmDialog(context, R.string.library_empty, R.string.visit_vitrine, new VitrineNavigator(context));
        } else if (msg.what == SearchMessages.END.ordinal()) {
            // A missing adapter or zero rows counts as no result; the listener gets the hit count,
            // or 0 when there is no result object.
            if (resultList.getAdapter() == null || resultList.getAdapter().getCount() <= 0) {
                ToastHelper.getInstance().makeToastFromResource(R.string.search_no_result, Toast.LENGTH_SHORT, getActivity()).show();
            }
            resultList.invalidateViews();
            resultList.setSelection(0);
            if (listener != null) {
                listener.onSearchResult(
                        searchManager.result == null ? 0 : searchManager.result.hits.size(),
                        query);
            }
        }
        loadingView.showContent();
        return true;
    }

    /**
     * Both callbacks post their work to the UI thread; onEmpty recomputes the panel and searches
     * again with the current query, if there is one.
     */
    public IndexManager.Listener indexListener = new IndexManager.Listener() {
        @Override
        public void onEmpty() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPanelState(indexingBar.getFailedCount() == 0 ? SlidingUpPanelLayout.PanelState.HIDDEN
                            : SlidingUpPanelLayout.PanelState.COLLAPSED);
                    if (StringChecks.isNotEmpty(query)) {
                        runSearch(query);
                    }
                }
            });
        }

        @Override
        public void onNonEmpty() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-empty index shows the collapsed panel only when nothing has failed;
                    // otherwise the panel state is left as it is.
                    if (indexingBar.getFailedCount() == 0)
                        setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }
    };

    /**
     * Opens the reader for the clicked hit: ScrollViewActivity for CONTINUOUS page view,
     * PageViewActivity otherwise, with the list position as the result index.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getActivity(), Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ?
                    ScrollViewActivity.class : PageViewActivity.class);
            intent.putExtra("doc_id", searchManager.getDocumentId(i)).
                    putExtra("search_result_index", i);
            startActivity(intent);
        }
    };

    /**
     * Filters are read in order: All stops at once; each SUBJECT adds its series and goes on; BOOK
     * adds one series and stops; FAVORITES adds the favorite shelf's series and stops, unless
     * reading the shelf throws, in which case the loop goes on. Example: [SUBJECT a, SUBJECT b,
     * BOOK x] gives the series of a and b plus x, while [All, SUBJECT a] gives none. Other
     * categories are skipped.
     */
    public final void applyFilters(List<SearchFilter.Filter> filters, boolean updateSearch) {
        if (CollectionUtils.isEmpty(filters)) {
            activeFilters = Arrays.asList(SearchFilter.ALL_BOOKS);
        } else {
            activeFilters = filters;
        }

        matchedBooks = null;
        List<Series> matchedSeries = new ArrayList<>();
        List<SearchFilter.Filter> subjects = new ArrayList<>();
        for (SearchFilter.Filter filter : activeFilters) {
            if (filter.category == SearchFilter.Category.All) {
                break;
            } else if (filter.category == SearchFilter.Category.SUBJECT) {
                subjects.add(filter);
                List<Series> books = LibraryDataProvider.getInstance().getSeriesBySubject(filter.id);
                if (!CollectionUtils.isEmpty(books)) {
                    matchedSeries.addAll(books);
                }
            } else if (filter.category == SearchFilter.Category.BOOK) {
                matchedSeries.add(LibraryDataProvider.getInstance().getSeries(filter.id));
                break;
            } else if (filter.category == SearchFilter.Category.FAVORITES) {
                try {
                    Shelf favorites = LibraryDataProvider.getInstance().getFavoriteShelf();
                    List<Series> series = LibraryDataProvider.getInstance().getSeriesOnShelf(favorites.getId());
                    if (!CollectionUtils.isEmpty(series)) {
                        matchedSeries.addAll(series);
                    }
                } catch (Exception e) {
                    // the favorites shelf could not be read: go on with the next filter
                    continue;
                }
                break;
            }
        }
        // The filled icon marks any narrowing by subject or series; the host activity must be a
        // LibrarySearchActivity.
        if (!CollectionUtils.isEmpty(subjects)) {
            ((LibrarySearchActivity) getActivity()).filterButton.setImageResource(R.drawable.ic_action_filter_filled);
        } else if (!CollectionUtils.isEmpty(matchedSeries)) {
            ((LibrarySearchActivity) getActivity()).filterButton.setImageResource(R.drawable.ic_action_filter_filled);
        } else {
            ((LibrarySearchActivity) getActivity()).filterButton.setImageResource(R.drawable.ic_action_filter_white);
        }
        // Each matched series adds all of its document ids, which runSearch then passes to
        // SearchManager.
        matchedBooks = new ArrayList();
        for (Series series : matchedSeries) {
            matchedBooks.addAll(LibraryDataProvider.getInstance().getDocumentIds(series.getSeriesId()));
        }
        // Marks the active filters on the view that onCreateView or a caller loaded.
        filterView.setFilters(activeFilters);
        if (updateSearch) {
            // Runs only when asked; onCreateView passes false and leaves the first search to
            // onActivityCreated.
            runSearch(query);
        }
        // Exactly one matched series, such as a single BOOK filter, hides the facet control while
        // keeping its space.
        facetCheckBox.setVisibility(matchedSeries.size() == 1 ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * An empty library shows the dialog and returns before the query is stored. An empty query is
     * stored and shows the loading view, but starts no search.
     */
    public final void runSearch(String query) {
        if (LibraryDataProvider.getInstance().countSeries() == 0) {
            Context context = getContext();
            DialogHelper.showConfirmDialog(context, R.string.library_empty, R.string.visit_vitrine, new VitrineNavigator(context));
            return;
        }
        this.query = query;
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignore) {
            // As in the fragments above, a missing focused view throws here; this one prints the
            // trace and goes on.
            ignore.printStackTrace();
        }
        loadingView.showLoading(false);
        if (StringChecks.isNotEmpty(this.query)) {
            // stop the running search, clear the old result and start a new search thread
            searchManager.search(this.query, this.matchedBooks);
        }
    }

    /**
     * Both branches pass the state to the panel; they differ only in the panelHidden flag.
     */
    public final void setPanelState(SlidingUpPanelLayout.PanelState state) {
        if (state == SlidingUpPanelLayout.PanelState.HIDDEN) {
            panelHidden = true;
            slidingPanel.setPanelState(state);
        } else {
            panelHidden = false;
            slidingPanel.setPanelState(state);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here, before onResume, which installs the message handler on it.
        searchManager = SearchManager.getInstance();
        ListView listView = resultList;
        listView.setAdapter(searchManager.getResultAdapter());
        listView.setOnItemClickListener(itemClickListener);
        // The "clear_last_result" intent extra removes results left from an earlier search before
        // the first search runs.
        if (getActivity().getIntent().getBooleanExtra("clear_last_result", false)) {
            searchManager.clearResults();
        }
        runSearch(query);
    }

}
