/*
 * Shows one store listing (an author, subject, collection, package or ranking), chosen either from
 * a view URI or from intent extras. Ranking categories get a single fragment on flipper page 1.
 * Every other category gets a three-tab pager, where each tab is built by createSeriesFragment
 * with its own SeriesCategory. A third flipper page hosts SearchResultsFragment. Every attached
 * fragment is tracked by weak reference, so a card view mode chosen in the popup, or reapplied on
 * resume or configuration change, is pushed into each live list.
 */
package org.valrito.noorreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.StoreActivity.Category;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Configuration.CardViewMode;
import org.valrito.noorreader.app.ReaderActivity;
import org.valrito.noorreader.fragment.StoreSeriesFragment;
import org.valrito.noorreader.store.SeriesFilter;
import org.valrito.noorreader.store.SeriesFilter.Filter;
import org.valrito.noorreader.store.SeriesFilter.OrderBy;
import org.valrito.noorreader.store.SeriesFilter.SeriesCategory;
import org.valrito.noorreader.store.StoreService.StoreLanguage;

import unnamed.BookDetailFragment;
import unnamed.AsyncLoader;
import unnamed.LoaderResult;
import unnamed.CommandListener;
import unnamed.DisplayMenu;
import unnamed.LoadableFragment;
import unnamed.SearchResultsFragment;
import unnamed.BookInfo;
import unnamed.StoreBookItem;
import unnamed.OtherDownloadsLoader;
import unnamed.PackageLoader;
import unnamed.SeriesFilterProvider;
import unnamed.StringUtils2;
import unnamed.ViewUtils;

public class SeriesActivity extends ReaderActivity {

    /**
     * Child 0 is shown when tabs are enabled, child 1 holds the single fragment and child 2 holds
     * the search results, as applySearchQuery and onCreate use them.
     */
    private ViewFlipper viewFlipper;
    /**
     * Taken from the URI's last path segment or the "series_id" extra. For author, subject and
     * collection listings it is parsed as an integer filter value.
     */
    String seriesId;
    /**
     * Cleared in onCreate for the single-list categories. It decides which flipper child
     * applySearchQuery returns to when the query is empty.
     */
    private boolean categoryTabsEnabled = true;
    private DisplayMenu displayTypePopup;
    /**
     * Anchor for the display type popup. It is looked up on layout because the action item's view
     * exists only after the menu is inflated.
     */
    private View displayTypeView;
    private MenuItem displayTypeItem;

    private SearchResultsFragment searchFragment;
    private SearchView searchView;
    /**
     * Weak, so fragments the manager drops can still be collected. Entries whose fragment is gone
     * yield null and are skipped in refreshFragments.
     */
    private List<WeakReference<Fragment>> fragmentRefs = new ArrayList<WeakReference<Fragment>>();
    /**
     * Replaced in onCreate by the category from the URI host or the "category" extra.
     */
    private Category category = Category.COLLECTION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.series_layout);
        setBackNavigationEnabled(true);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper_store);

        Intent intent = getIntent();
        // For a view intent, the URI host names the category: a host of "author" becomes "AUTHOR"
        // and then Category.AUTHOR. Using Locale.US keeps the upper-casing independent of the
        // device language. An unknown host makes valueOf throw IllegalArgumentException.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            seriesId = data.getLastPathSegment();
            category = Category.valueOf(data.getHost().toUpperCase(Locale.US));
        } else {
            this.seriesId = intent.getStringExtra("series_id");
            category = (Category) intent.getSerializableExtra("category");
        }

        setTitle(intent.getStringExtra("title"));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // These four categories show one list with no tabs.
        if (category == Category.OTHERS_DOWNLOAD
                || category == Category.POPULAR
                || category == Category.TOP_FREE_DOWNLOAD
                || category == Category.TOP_PAYED) {

            categoryTabsEnabled = false;
            // On recreation the fragment manager restores the earlier fragment, so adding it again
            // would stack a duplicate.
            if (savedInstanceState == null) {
                Fragment f = createSeriesFragment(category, SeriesCategory.ALL);
                transaction.add(R.id.main_layout_series, f);
            }
            viewFlipper.setDisplayedChild(1);
        } else {
            SeriesCategory[] filters = new SeriesCategory[]{
                    SeriesCategory.TOP_FREE_DOWNLOAD,
                    SeriesCategory.NEW,
                    SeriesCategory.ALL
            };
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            tabs.setTypeface(Configuration.getInstance().getTypeface(), 0);
            tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_normal));

            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            // Converts 4 dp to pixels, so at a density of 2.0 the margin between pages is 8 px.
            pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

            SeriesPagerAdapter adapter = new SeriesPagerAdapter(getSupportFragmentManager(), filters);
            pager.setAdapter(adapter);
            tabs.setViewPager(pager);
            // A limit equal to the page count keeps all three pages alive while swiping between
            // them.
            pager.setOffscreenPageLimit(filters.length);
            tabs.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
            // getCount() - 1 is 2, which selects the ALL tab.
            pager.setCurrentItem(adapter.getCount() - 1);
        }

        // Like the list fragment, the search fragment is added only once. After recreation it is
        // recovered by its container id.
        if (savedInstanceState == null) {
            searchFragment = new SearchResultsFragment();
            transaction.add(R.id.searchFrameForFragment, searchFragment);
        } else {
            searchFragment = (SearchResultsFragment) fragmentManager.findFragmentById(R.id.searchFrameForFragment);
        }
        // One commit covers both the list fragment and the search fragment.
        transaction.commit();

        // Runs on every layout pass but does the lookup only until the action view is found.
        findViewById(R.id.main_layout_series).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (displayTypeView == null) {
                    displayTypeView = findViewById(R.id.action_display_type);
                }
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Records every attached fragment, including the pager pages and the search fragment, for
        // refreshFragments.
        fragmentRefs.add(new WeakReference<Fragment>(fragment));
    }

    /**
     * Builds the fragment and its loader for one page. The "languageId" extra falls back to
     * StoreLanguage.DEFAULT when it is absent.
     */
    private Fragment createSeriesFragment(Category category, SeriesCategory seriesCategory) {
        LoadableFragment fragment;
        StoreLanguage language;
        if (getIntent().getSerializableExtra("languageId") == null) {
            language = StoreLanguage.DEFAULT;
        } else {
            language = (StoreLanguage) getIntent().getSerializableExtra("languageId");
        }

        // Lists other downloads related to seriesId, 30 items per page.
        if (category == Category.OTHERS_DOWNLOAD) {
            AsyncLoader<StoreBookItem> loader = new OtherDownloadsLoader(this, seriesId, "");
            loader.setPageSize(30);
            fragment = new StoreSeriesFragment();
            fragment.setLoader(loader);
        } else if (category == Category.PACKAGE) {
            final AsyncLoader<StoreBookItem> loader = new PackageLoader(this, seriesId);
            loader.setPageSize(30);
            final BookDetailFragment bookDetail = new BookDetailFragment();
            bookDetail.setActions(true, true, true);
            // The listener is registered under the loader's own id, so it receives that loader's
            // completions.
            loader.registerListener(loader.getId(), new Loader.OnLoadCompleteListener<LoaderResult<StoreBookItem>>() {
                @Override
                public void onLoadComplete(Loader<LoaderResult<StoreBookItem>> loader, LoaderResult<StoreBookItem> data) {
                    loadCompleted(loader, data);
                }

                public void loadCompleted(Loader<LoaderResult<StoreBookItem>> loader, LoaderResult<StoreBookItem> data) {
                    BookInfo bookInfo = ((PackageLoader) loader).getBookInfo();
                    if (bookInfo != null) {

                        bookDetail.setBookInfo(bookInfo);
                        setTitle(bookInfo.getTitle());

                        String title = bookInfo.getFullTitle();
                        // Prefers the full title when it is non-empty, and always ends the header
                        // with a newline.
                        String header = (!StringUtils2.isEmpty(title) ? title : bookInfo.getTitle()) + "\n";

                        // Purchased packages show the header plus the purchased text. Otherwise
                        // the original price and current price are formatted after the header.
                        CharSequence description = bookInfo.isPurchased()
                                ? header + getResources().getString(R.string.book_is_purchased)
                                : StoreBookItem.formatBookInfo(header, bookInfo.getOriginalPrice(), bookInfo.getPrice(), false, true);

                        boolean purchased = bookInfo.isPurchased();
                        boolean isFree = bookInfo.getPrice() == 0;

                        // Both operands are plain booleans, so the non-short-circuit | gives the
                        // same result as ||.
                        boolean showDownload = isFree | purchased;
                        boolean showPurchase = bookDetail.isPurchasable(bookInfo);

                        bookDetail.setDescription(description);

                        // The third flag is true only when the book is neither free nor purchased.
                        // For a free, unpurchased book that isPurchasable rejects, the flags are
                        // (true, true, false).
                        bookDetail.setActions(true, showDownload && !showPurchase, !showDownload);
                    }
                }
            });
            fragment = bookDetail;
            fragment.setLoader(loader);
        } else {
            // The provider supplies both the filter and the loader. Each tab narrows the filter by
            // its SeriesCategory, in default order.
            SeriesFilterProvider seriesFilterProvider = new SeriesFilterProvider(this);
            SeriesFilter filter = seriesFilterProvider.getSeriesFilter();
            filter.addFilter(Filter.CATEGORY, seriesCategory)
                    .addFilter(Filter.ORDER, OrderBy.DEFAULT);

            // A language filter is added only when a non-default language was passed.
            if (language != StoreLanguage.DEFAULT) {
                filter.addFilter(Filter.LANGUAGE, language.getValue());
                setBackNavigationEnabled(true);
            }

            // seriesId must be numeric for these three categories, or parseInt throws
            // NumberFormatException. Other categories add no id filter.
            switch (category) {
                case AUTHOR:
                    filter.addFilter(Filter.AUTHOR, Integer.parseInt(this.seriesId));
                    break;
                case SUBJECT:
                    filter.addFilter(Filter.SUBJECT, Integer.parseInt(this.seriesId));
                    break;
                case COLLECTION:
                    filter.addFilter(Filter.OWNER, Integer.parseInt(this.seriesId));
                    break;
                default:
                    break;
            }

            fragment = new StoreSeriesFragment();
            fragment.setLoader(seriesFilterProvider);
        }
        return fragment;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplying the stored mode pushes it again into every live fragment and into the search
        // results.
        dismissDisplayTypeMenu();
        setCardViewMode(Configuration.getInstance().getCardViewMode());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Configuration.getInstance().setCurrentMenu(R.string.mnu_store);

        // Picks up the mode currently stored in Configuration each time the screen returns.
        setCardViewMode(Configuration.getInstance().getCardViewMode());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_series_view_menu, menu);

        displayTypeItem = menu.findItem(R.id.action_display_type);
        // The icon mirrors the stored mode. Any mode other than SIMPLE and GRID shows the
        // full-list icon.
        switch (Configuration.getInstance().getCardViewMode()) {
            case SIMPLE:
                displayTypeItem.setIcon(R.drawable.ic_action_list_simple);
                break;
            case GRID:
                displayTypeItem.setIcon(R.drawable.ic_action_grid);
                break;
            default:
                displayTypeItem.setIcon(R.drawable.ic_action_list_full);
                break;
        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(ViewUtils.formatHint(getString(R.string.search_hint_list), getResources().getColor(R.color.toolbar_textColor)));
        ViewUtils.setSearchViewWidth(searchView, android.app.ActionBar.LayoutParams.FILL_PARENT);

        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        ViewUtils.applyTextStyle(searchText);

        // Typing does nothing. A search runs only on submit, which also hides the soft keyboard.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                applySearchQuery(query);
                InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }
        });

        // Leaving search returns to the flipper page that matches the layout
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        applySearchQuery("");
                        return true;
                    }
                });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home button finishes this screen instead of navigating up a hierarchy.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_display_type:
                showDisplayTypeMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * An empty query restores the list page (child 0 with tabs, child 1 without). Any other text
     * switches to child 2 and runs the search.
     */
    private void applySearchQuery(String query) {
        if (query.isEmpty()) {
            if (categoryTabsEnabled) {
                viewFlipper.setDisplayedChild(0);
            } else {
                viewFlipper.setDisplayedChild(1);
            }
        } else {
            viewFlipper.setDisplayedChild(2);
            searchFragment.search(query);
        }
    }

    /**
     * Stores the mode globally, then refreshes the fragments without reloading their data.
     */
    private void setCardViewMode(CardViewMode mode) {
        Configuration.getInstance().setCardViewMode(mode);
        refreshFragments(false);
    }

    /**
     * Pushes the stored mode into each live StoreSeriesFragment or BookDetailFragment. When reload
     * is true, it also reloads every LoadableFragment and reruns the search with the current query
     * text, or "" when there is no search view. instanceof is false for collected (null) entries.
     */
    private void refreshFragments(boolean reload) {
        CardViewMode mode = Configuration.getInstance().getCardViewMode();
        for (WeakReference<Fragment> ref : fragmentRefs) {
            Fragment fragment = ref.get();

            if (fragment != null && fragment instanceof StoreSeriesFragment) {
                ((StoreSeriesFragment) fragment).setCardViewMode(mode);
            } else if (fragment != null && fragment instanceof BookDetailFragment) {
                ((BookDetailFragment) fragment).setCardViewMode(mode);
            }

            if (reload && fragment instanceof LoadableFragment) {
                ((LoadableFragment) fragment).reload();
            }
        }

        if (searchFragment != null) {
            searchFragment.setCardViewMode(Configuration.getInstance().getCardViewMode());
            if (reload) {
                String query = searchView != null && searchView.getQuery() != null ? searchView.getQuery().toString() : "";
                searchFragment.search(query);
            }
        }
    }

    /**
     * The popup is built once and reused. Before each show, it marks the stored mode as selected
     * and is anchored to displayTypeView.
     */
    private void showDisplayTypeMenu() {
        if (displayTypePopup == null) {
            displayTypePopup = new DisplayMenu(this, R.menu.store_display_menu);
            displayTypePopup.setDismissOnSelect(true);
            displayTypePopup.setListener(displayTypeListener);
        }

        switch (Configuration.getInstance().getCardViewMode()) {
            case GRID:
                displayTypePopup.select(R.id.action_grid);
                break;
            case SIMPLE:
                displayTypePopup.select(R.id.action_brief);
                break;
            default:
                displayTypePopup.select(R.id.action_list);
                break;

        }
        displayTypePopup.show(displayTypeView);
    }

    /**
     * Updates the toolbar icon and the stored mode together. Ids other than the three display
     * items are ignored.
     */
    private CommandListener displayTypeListener = new CommandListener() {
        @Override
        public void onCommand(int id) {
            switch (id) {
                case R.id.action_list:
                    displayTypeItem.setIcon(R.drawable.ic_action_list_full);
                    setCardViewMode(Configuration.CardViewMode.FULL);
                    break;
                case R.id.action_grid:
                    displayTypeItem.setIcon(R.drawable.ic_action_grid);
                    setCardViewMode(CardViewMode.GRID);
                    break;
                case R.id.action_brief:
                    displayTypeItem.setIcon(R.drawable.ic_action_list_simple);
                    setCardViewMode(CardViewMode.SIMPLE);
                    break;
            }
        }
    };

    private void dismissDisplayTypeMenu() {
        if (displayTypePopup != null) {
            displayTypePopup.dismiss();
        }
    }

    /**
     * One page per SeriesCategory, titled by that category. FragmentPagerAdapter calls getItem
     * only when no fragment exists yet for a position.
     */
    class SeriesPagerAdapter extends FragmentPagerAdapter {

        private SeriesCategory[] categories;

        public SeriesPagerAdapter(FragmentManager fm, SeriesCategory[] filters) {
            super(fm);
            this.categories = filters;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories[position].getTitle();
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Fragment getItem(int position) {
            return createSeriesFragment(category, this.categories[position]);
        }
    }
}
