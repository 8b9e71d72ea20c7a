/*
 * Runs a store search and shows the results in a two-tab pager: tab 0 is the store and tab 1 is
 * the subscription catalogue. onCreate clears any fragments the manager already holds, sets up the
 * search box from the intent extras, and runs the first search. search() records history and
 * builds the pager adapter once. After that it either switches the search type, so the pager
 * rebuilds its pages through getItemPosition and getItem, or pushes the new query into the
 * existing pages' data sources and click handlers. backReceiver asks every series and author page
 * to reload when it reports a connection.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.ui.view.SearchViewEx;
import androidx.core.content.ContextCompat;

import unnamed.AuthorDataSource;
import unnamed.AuthorDynamicFragment;
import unnamed.AuthorResultCallback;
import unnamed.BidiClassifier;
import unnamed.ClickHandler;
import unnamed.ConfigReceiver;
import unnamed.FontApplier;
import unnamed.FragmentPageAdapter;
import unnamed.LogoClickListener;
import unnamed.StoreSearchListener;
import unnamed.SearchResultCallback;
import unnamed.SeriesDataSource;
import unnamed.SeriesDynamicFragment;

public class StoreSearchActivity extends BaseDrawerActivity {

    public ViewPager viewPager;
    public SearchViewEx searchView;
    /**
     * Null until the first search() call, which uses that null check to wire the pager, tabs and
     * app bar exactly once.
     */
    public SearchPagerAdapter adapter;
    public TabLayout tabLayout;
    public AppBarLayout appBarLayout;

    /**
     * Submitting takes the search type from the search view's current domain, so a changed domain
     * goes down the type-switch branch of search().
     */
    public StoreSearchListener searchListener = new StoreSearchListener() {
        @Override
        public void onQueryTextSubmit(String query) {
            search(query.toString(), searchView.getSearchDomain());
        }

        @Override
        public void onClose() {

        }
    };
    /**
     * The tab colors are swapped on every selection. Selecting tab 1 sets normal text to primary
     * and selected text plus indicator to accent; selecting tab 0 reverses this, so the
     * subscription tab is marked in the accent color.
     */
    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int primaryColor = ContextCompat.getColor(StoreSearchActivity.this, R.color.primary_color);
            int accentColor = ContextCompat.getColor(StoreSearchActivity.this, R.color.accent_color);

            int currentTabPosition = tab.getPosition();
            if (currentTabPosition == 1) {
                tabLayout.setTabTextColors(primaryColor, accentColor);
                tabLayout.setSelectedTabIndicatorColor(accentColor);
            } else {
                tabLayout.setTabTextColors(accentColor, primaryColor);
                tabLayout.setSelectedTabIndicatorColor(primaryColor);
            }

            // Runs after each recolor, so the tab labels are given the regular typeface every time
            // a tab is selected.
            FontApplier.apply(tabLayout, Font.REGULAR.getTypeface());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public static final int defaultValue = 0;

    /**
     * On reconnecting, every series and author page currently held by the fragment manager is asked to
     * reload.
     */
    public ConfigReceiver backReceiver = new ConfigReceiver(new ConfigReceiver.ConfigReceiverCallback() {
        @Override
        public void onConnected() {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            Fragment f;
            for (Object aFragmentList : fragmentList) {
                f = (Fragment) aFragmentList;
                if (f instanceof SeriesDynamicFragment) {
                    ((SeriesDynamicFragment) f).reloadIfEmpty(true);
                } else if (f instanceof AuthorDynamicFragment) {
                    ((AuthorDynamicFragment) f).reloadIfEmpty(true);
                }
            }
        }

        @Override
        public void onDisconnected() {

        }
    });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.window_background_color_grey);

        // Removes every fragment the manager holds, including ones restored from saved state,
        // before the layout is set. The pager then starts from pages that getItem builds for this
        // intent's query. Any failure is swallowed.
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : fm.getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commit();
        } catch (Exception e) {
            // stale fragments are left in place if removal fails
        }

        setContentView(R.layout.activity_store);

        // Reads the extras "SearchQuery" and "SearchType". A missing type falls back to
        // BOOK_TITLE.
        String searchQuery = getIntent().getStringExtra("SearchQuery");
        SearchType searchType = (SearchType) getIntent().getSerializableExtra("SearchType");
        if (null == searchType) {
            searchType = SearchType.BOOK_TITLE;
        }

        appBarLayout = findViewById(R.id.appBarLayout);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(tabListener);

        viewPager = findViewById(R.id.pager);

        // Converts 4dp to pixels for the current screen density. For example, a density of 2.0
        // gives 8px between pages.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()
        );

        viewPager.setPageMargin(pageMargin);

        searchView = findViewById(R.id.searchView);

        // The same hint is used whether the box is collapsed or expanded.
        String hint = getString(R.string.hint_search_in_vitrine);
        searchView.collapsedHint = hint;
        searchView.expandedHint = hint;
        searchView.setHint(hint);

        searchView.setText(searchQuery);
        searchView.initialize();

        // SRC_IN keeps the arrow's alpha shape and replaces its color with white.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        searchView.setLogoIcon(drawable);
        searchView.setOnQueryTextListener(searchListener);
        searchView.setSearchType(searchType);
        // Suggestions stay off during setup and the first search; search() turns them back on as
        // its last step.
        searchView.setSuggestionEnabled(false);

        // This must run before setCurrentItem. The adapter is only attached inside search(), so
        // the "CurrentPage" extra (default 0) is applied to a populated pager.
        search(searchQuery, searchType);

        int currentPage = getIntent().getIntExtra("CurrentPage", 0);
        viewPager.setCurrentItem(currentPage);

        searchView.setOnLogoClickListener(new LogoClickListener(this));

        // Registered for the activity's lifetime; onDestroy unregisters it and ignores any
        // failure.
        backReceiver.register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(backReceiver);
        } catch (Exception e) {
            // receiver was not registered
        }
    }

    /**
     * Every call adds the query and type to the search history, repeats included, and sets the
     * search view to the given type before updating the pager.
     */
    public final void search(String query, SearchType searchType) {
        Configuration.getInstance().addSearchHistory(query, searchType);
        searchView.setSearchType(searchType);

        // One-time setup on the first call. SCROLL with ENTER_ALWAYS lets the search box frame
        // scroll off with the content and come back on any downward scroll.
        if (null == adapter) {
            adapter = new SearchPagerAdapter(this, getSupportFragmentManager());

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.VISIBLE);

            FrameLayout searchBoxBackFrame = findViewById(R.id.searchbox_back_frame);
            AppBarLayout.LayoutParams searchViewParams = (AppBarLayout.LayoutParams) searchBoxBackFrame.getLayoutParams();
            searchViewParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }

        // A new adapter's searchType is null, so the first call always takes this branch.
        // notifyDataSetChanged makes the pager ask getItemPosition about each page. For example,
        // after switching from BOOK_TITLE to BOOK_AUTHOR, the series pages get -2 and are rebuilt
        // by getItem with the stored query.
        if (adapter.searchType != searchType) {
            adapter.searchType = searchType;
            adapter.query = query;
            adapter.notifyDataSetChanged();
        } else {
            // With the type unchanged, the existing pages are updated in place. The query goes
            // into the series filter's SEARCH_PHRASE or into the author source's query field, and
            // into the click handler, before reloadIfEmpty(false).
            List<Fragment> fragmentList = adapter.fragmentManager.getFragments();
            switch (adapter.searchType) {
                case BOOK_TITLE:
                    for (Fragment f : fragmentList) {
                        SeriesDynamicFragment fragment = (SeriesDynamicFragment) f;
                        if (null != fragment.getCurrentDataSource()) {
                            ((SeriesDataSource) fragment.getCurrentDataSource()).filter.putFilterValue(SeriesFilter.Filter.SEARCH_PHRASE, query);
                        }

                        fragment.clickHandler.setQuery(query);
                        fragment.reloadIfEmpty(false);
                    }
                    break;
                case BOOK_AUTHOR:
                    for (Fragment f : fragmentList) {
                        AuthorDynamicFragment fragment = (AuthorDynamicFragment) f;
                        if (null != fragment.getCurrentDataSource()) {
                            ((AuthorDataSource) fragment.getCurrentDataSource()).query = query;
                        }

                        fragment.clickHandler.setQuery(query);
                        fragment.reloadIfEmpty(false);
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs on both branches, so the pager also re-queries count, titles and positions after
        // in-place updates.
        adapter.notifyDataSetChanged();

        searchView.setSuggestionEnabled(true);
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    /**
     * Builds the two result pages from the searchType and query fields. search() sets those fields
     * before calling notifyDataSetChanged, and getItem reads them when it creates a page.
     */
    public final class SearchPagerAdapter extends FragmentPageAdapter {

        public SearchType searchType;
        public String query;
        public Context context;
        public FragmentManager fragmentManager;

        public SearchPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            this.context = context;
        }

        // -1 keeps a page of the current search type, -2 makes the pager recreate it
        @Override
        public int getItemPosition(Object object) {
            switch (searchType) {
                case BOOK_TITLE:
                    if (object instanceof SeriesDynamicFragment)
                        return -1;
                    break;
                case BOOK_AUTHOR:
                    if (object instanceof AuthorDynamicFragment)
                        return -1;
                    break;
                default:
                    break;
            }
            return -2;
        }

        @Override
        public int getCount() {
            // Zero pages until search() assigns a type; after that there are always two.
            return searchType != null ? 2 : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.store);
                case 1:
                    return context.getString(R.string.read_with_subscription);
                default:
                    return "";
            }
        }

        /**
         * A negative count leaves the plain title. For example, position 0 with count 12 gives the
         * store title followed by the wrapped " (12)", and a count of 0 still shows " (0)".
         */
        public final String getTitleWithCount(int position, int count) {
            String countStr = "";
            if (count >= 0)
                countStr = BidiClassifier.wrap(-1, " (" + count + ")");

            return getPageTitle(position) + countStr;
        }

        @Override
        public Fragment getItem(int position) {
            switch (searchType) {
                case BOOK_TITLE: {
                    // Position 1 is the subscription tab.
                    boolean isSubscribed = (position == 1);
                    SeriesDynamicFragment fragment = SeriesDynamicFragment.newInstance(isSubscribed);

                    fragment.fragmentTag = "StoreSearchActivity";
                    // Forces FULL card mode and calls updateLayout only when the fragment was in a
                    // different mode.
                    Configuration.CardViewMode mode = Configuration.CardViewMode.FULL;
                    if (fragment.cardViewMode != mode) {
                        fragment.cardViewMode = mode;
                        fragment.updateLayout();
                    }

                    ClickHandler clickHandler = new ClickHandler();
                    clickHandler.highlightColor = ContextCompat.getColor(context, R.color.highlight_text_color_light);
                    clickHandler.setQuery(query);

                    fragment.clickHandler = clickHandler;

                    // Only tab 1 is built with a context wrapped in the reversed subscription
                    // theme; tab 0 uses the adapter's own context.
                    Context fragContext = (position == 0) ? this.context : new ContextThemeWrapper(this.context, R.style.Theme_ebo_Subscription_Reverse);

                    SeriesDataSource dataSource = new SeriesDataSource(fragContext);
                    dataSource.filter.putFilterValue(SeriesFilter.Filter.SEARCH_PHRASE, query);

                    // The listener is registered under the data source's own id and is given the
                    // adapter and the tab position.
                    dataSource.registerListener(dataSource.getId(), new SearchResultCallback(this, position));

                    fragment.setDataSource(dataSource);

                    return fragment;
                }
                case BOOK_AUTHOR: {
                    boolean isSubscribed = (position == 1);

                    AuthorDynamicFragment fragment = new AuthorDynamicFragment();
                    Bundle arg = new Bundle();
                    arg.putBoolean("in_subscription", isSubscribed);
                    fragment.setArguments(arg);

                    ClickHandler clickHandler = new ClickHandler();
                    // Unlike the series case, the highlight color here comes from
                    // ReaderApp.appContext, not the adapter's context.
                    clickHandler.highlightColor = ContextCompat.getColor(ReaderApp.appContext, R.color.highlight_text_color_light);
                    clickHandler.setQuery(query);

                    fragment.clickHandler = clickHandler;

                    Context fragContext = (position == 0) ? this.context : new ContextThemeWrapper(this.context, R.style.Theme_ebo_Subscription_Reverse);

                    AuthorDataSource dataSource = new AuthorDataSource(fragContext);

                    dataSource.registerListener(dataSource.getId(), new AuthorResultCallback(this, position));
                    dataSource.query = query;
                    fragment.setDataSource(dataSource);

                    return fragment;
                }
                default:
                    return null;
            }
        }
    }
}
