/*
 * Shows the user's books in a two-tab pager, each tab a StoreSeriesFragment, plus a third
 * StoreSeriesFragment for search results. A ViewFlipper switches between the tabs (child 0) and
 * the results (child 1). The display-type menu item opens a DisplayMenu whose choice reaches
 * displayTypeListener, which sets the menu icon and calls applyCardViewMode to pass the mode to
 * Configuration.a().c and to every fragment. Submitting a search query configures the results
 * fragment and flips to it, while collapsing the search view flips back. The flipper's visible
 * child is saved in onPause and restored in onResume.
 */
package org.valrito.noorreader.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.ReaderDrawerActivity;
import org.valrito.noorreader.fragment.StoreSeriesFragment;

import unnamed.BookSeriesListener;
import unnamed.CommandListener;
import unnamed.DisplayMenu;
import unnamed.PurchasedBooksListener;
import unnamed.SearchTracker;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

/**
 * Shows the user's books in tabs (purchased and all), with a search view
 * and a menu for choosing how the book cards are displayed.
 */
public class MyBooksActivity extends ReaderDrawerActivity {

    private String logTag = "MyBooksActivity";

    private SearchTracker searchTracker;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ViewFlipper contentFlipper;
    private StoreSeriesFragment seriesFragment;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private View searchActionView;
    private View displayTypeView;
    private DisplayMenu displayMenu;
    private MenuItem displayTypeMenuItem;
    int tabIndicatorColor = 0;

    /**
     * Declaration order matters: ordinal 0 (PURCHASED) and 1 (ALL) index the fragment list in
     * TabPagerAdapter, so reordering the constants would change which fragment each tab's refresh
     * reaches.
     */
    public enum MyBooksTabType {
        PURCHASED,
        ALL;

        public String getTitle() {
            String title = "";
            switch (this) {
                case PURCHASED:
                    title = ReaderApp.b().getResources().getString(R.string.my_purchased_books);
                    break;
                case ALL:
                default:
                    title = ReaderApp.b().getResources().getString(R.string.mybooks_all);
                    break;
            }
            return title;
        }
    }

    /**
     * Pairs fixed titles with fixed fragments: position 0 is the purchased tab and position 1 the
     * all-books tab, and getCount is the title count, 2.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles = { MyBooksTabType.PURCHASED.getTitle(),
                MyBooksTabType.ALL.getTitle()};
        private List<StoreSeriesFragment> fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // The two fragments are created here and reused for the adapter's lifetime; the add
            // order, purchased then all, must match the enum ordinals that refreshFragments uses
            // as indexes.
            fragments = new ArrayList<StoreSeriesFragment>(2);
            StoreSeriesFragment storeSeriesFragment = new StoreSeriesFragment();
            storeSeriesFragment.a(new BookSeriesListener(MyBooksActivity.this));
            StoreSeriesFragment purchasedTabFragment = new StoreSeriesFragment();
            purchasedTabFragment.a(new PurchasedBooksListener(MyBooksActivity.this));
            fragments.add(purchasedTabFragment);
            fragments.add(storeSeriesFragment);
        }

        /**
         * Gives both tab fragments the CardViewMode from Configuration.a().M(); when
         * updateListener is true, each also gets a fresh listener of the same kind the constructor
         * set. Every call in this file passes false.
         */
        public void refreshFragments(boolean updateListener) {

            Configuration.CardViewMode cardViewMode = Configuration.a().M();
            fragments.get(MyBooksTabType.ALL.ordinal()).setCardViewMode(cardViewMode);

            if (updateListener) {
                fragments.get(MyBooksTabType.ALL.ordinal()).a(new BookSeriesListener(MyBooksActivity.this));
            }

            fragments.get(MyBooksTabType.PURCHASED.ordinal()).setCardViewMode(cardViewMode);

            if (updateListener) {
                fragments.get(MyBooksTabType.PURCHASED.ordinal()).a(new PurchasedBooksListener(MyBooksActivity.this));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Index of the flipper child shown when the activity was last paused: 0 for the tabs, 1 for
     * search results. onResume shows it again.
     */
    private int flipperDisplayedChild = 0;
    /*
     * Applies the card view mode chosen from the display menu and updates
     * the menu icon to match it.
     */
    private CommandListener displayTypeListener = new CommandListener() {
        @Override
        public void a_(int cmdId) {
            // Each command id maps to one mode and matching icon: action_list to FULL,
            // action_brief to SIMPLE, action_grid to GRID; any other id does nothing. The icon
            // update needs displayTypeMenuItem, which onCreateOptionsMenu sets.
            switch (cmdId) {
                case R.id.action_list:
                    displayTypeMenuItem.setIcon(R.drawable.ic_action_list_full);
                    applyCardViewMode(Configuration.CardViewMode.FULL);
                    break;
                case R.id.action_brief:
                    displayTypeMenuItem.setIcon(R.drawable.ic_action_list_simple);
                    applyCardViewMode(Configuration.CardViewMode.SIMPLE);
                    break;
                case R.id.action_grid:
                    displayTypeMenuItem.setIcon(R.drawable.ic_action_grid);
                    applyCardViewMode(Configuration.CardViewMode.GRID);
                    break;
            }
        }
    };

    /**
     * Called when the activity is first created. This is where you should do all
     * of your normal static set up: create views, bind data to lists, and so on.
     * This method is passed a Bundle object containing the activity's previous
     * state, if that state was captured. Otherwise it's null. <P>
     * <p/>
     * Always followed by onStart().
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.mnu_mybooks);
        setContentView(R.layout.store_layout);
        searchTracker = new SearchTracker(this);
        tabIndicatorColor = getResources().getColor(R.color.tab_indicator);
        // This call builds the tab pager, the adapter and the search-results fragment; it must run
        // before refreshFragments below, which needs pagerAdapter.
        checkServerConnection();

        findViewById(R.id.view_flipper_store).getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The toolbar action views are looked up on each layout pass until found.
                        // Once a view is non-null it is not looked up again, and the search view
                        // is registered with searchTracker only that once.
                        if (searchActionView == null) {
                            searchActionView = findViewById(R.id.action_search);
                            searchTracker.a(searchActionView);
                        }
                        if (displayTypeView == null)
                            displayTypeView = findViewById(R.id.action_display_type);
                    }
                });
        initToolbar();
        pagerAdapter.refreshFragments(false);
    }

    private void initToolbar() {
        displayMenu = new DisplayMenu(this, R.menu.store_display_menu);
        displayMenu.a(true);
        displayMenu.a(displayTypeListener);
    }

    private void checkServerConnection() {

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.a(Configuration.a().aa(), Typeface.NORMAL);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_normal));
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The page gap is 4 dp converted to pixels for this screen; at a density of 2.0 that is 8
        // px.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
        // With only two pages, a limit of 3 keeps both fragments alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setIndicatorColor(tabIndicatorColor);
        // Starts on the last page: getCount() - 1 = 2 - 1 = 1, the all-books tab.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);

        // At this point seriesFragment is still null, so only the tab fragments receive the mode.
        applyCardViewMode(Configuration.a().M());

        contentFlipper = (ViewFlipper) findViewById(R.id.view_flipper_store);

        seriesFragment = new StoreSeriesFragment();
        seriesFragment.a(new BookSeriesListener(this));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The search-results fragment is added once to its own container and only reconfigured on
        // later searches.
        transaction.add(R.id.searchFrameForFragment, seriesFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration.a().b(R.string.mnu_mybooks);
        // Restores the flipper child saved in onPause, so a paused search comes back on its
        // results.
        if (contentFlipper != null)
            contentFlipper.setDisplayedChild(flipperDisplayedChild);
        searchTracker.a();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentFlipper != null)
            flipperDisplayedChild = contentFlipper.getDisplayedChild();
        searchTracker.b();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (displayMenu != null)
            displayMenu.b();
        applyCardViewMode(Configuration.a().M());
    }

    private void showSearchResults(String query) {
        // An empty submitted query returns to the tabs. Any other query shows child 1 and
        // reconfigures seriesFragment with the result of TextFormatter.a on the query, a
        // BookSeriesListener built from the query and the current card view mode, then calls e()
        // on it.
        if (query.isEmpty()) {
            contentFlipper.setDisplayedChild(0);
        } else {
            contentFlipper.setDisplayedChild(1);
            seriesFragment.a(TextFormatter.a(query, TextFormatter.c));
            seriesFragment.a(new BookSeriesListener(this, query));
            seriesFragment.setCardViewMode(Configuration.a().M());
            seriesFragment.e();
        }
    }

    /**
     * The single path for changing the view mode: it hands the mode to Configuration.a().c, then
     * refreshes the two tab fragments and, once it exists, the search fragment. refreshFragments
     * takes its mode from Configuration.a().M(), not from this argument.
     */
    private void applyCardViewMode(Configuration.CardViewMode cardViewMode) {
        Configuration.a().c(cardViewMode);
        pagerAdapter.refreshFragments(false);
        if (seriesFragment != null)
            seriesFragment.setCardViewMode(cardViewMode);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_view_menu, menu);

        displayTypeMenuItem = menu.findItem(R.id.action_display_type);
        // The icon reflects the saved mode when the menu is built: SIMPLE and GRID get their own
        // icons, and FULL or any other value gets the full-list icon.
        switch (Configuration.a().M()) {
            case SIMPLE:
                displayTypeMenuItem.setIcon(R.drawable.ic_action_list_simple);
                break;
            case GRID:
                displayTypeMenuItem.setIcon(R.drawable.ic_action_grid);
                break;
            default:
                displayTypeMenuItem.setIcon(R.drawable.ic_action_list_full);
        }

        searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(ViewUtils.a(getString(R.string.search_mybook_hint),
                getResources().getColor(R.color.toolbar_textColor)));
        ViewUtils.a(searchView, 0xFFFFFFFF);
        ViewUtils.a((TextView) searchView.findViewById(R.id.search_src_text));
        searchTracker.a(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showSearchResults(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone does nothing; results appear only when a query is submitted.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view returns the flipper to the tabs, whatever results
                // were shown.
                contentFlipper.setDisplayedChild(0);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        checkAppUpdate();
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_display_type:
                // Before the menu opens, the item id matching the current mode is passed to
                // displayMenu.a. The menu is then given the toolbar view captured by the layout
                // listener.
                switch (Configuration.a().M()) {
                    case SIMPLE:
                        displayMenu.a(R.id.action_brief);
                        break;
                    case GRID:
                        displayMenu.a(R.id.action_grid);
                        break;
                    default:
                        displayMenu.a(R.id.action_list);
                        break;
                }
                displayMenu.a(displayTypeView);
                handled = true;
                break;
            default:
                // Any other item is left to the superclass.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
