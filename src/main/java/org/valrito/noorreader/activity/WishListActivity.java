/*
 * Shows the user's wish list as two tabs, items ready to download and items ready to buy, plus a
 * search-result pane, switched through a ViewFlipper where child 0 holds the tabs and child 1 the
 * search results. On creation a StoreLoader starts. Only a result without an error makes
 * checkServerConnection build the pager and tabs and attach the search fragment; error code -500
 * shows a retry toast instead. The card view mode (grid, full list or simple list) lives in the
 * shared Configuration singleton, and applyViewMode pushes it to the fragments whether it is
 * picked from the display popup or reapplied after a configuration change.
 */
package org.valrito.noorreader.activity;

import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Configuration.CardViewMode;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.ReaderDrawerActivity;
import org.valrito.noorreader.fragment.StoreSeriesFragment;

import unnamed.StoreBookItem;
import unnamed.BuyListener;
import unnamed.CommandListener;
import unnamed.DialogFactory;
import unnamed.DisplayMenu;
import unnamed.DownloadListener;
import unnamed.LoaderResult;
import unnamed.SeriesListener;
import unnamed.StoreLoader;
import unnamed.StringUtils2;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class WishListActivity extends ReaderDrawerActivity {

    private String tag = WishListActivity.class.getSimpleName();
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int tabIndicatorColor;
    private ViewFlipper viewFlipper;
    private View displayTypeView;
    private MenuItem displayTypeItem;
    private StoreLoader dataLoader;
    private WishListPagerAdapter pagerAdapter;
    private SearchView searchView;
    private MenuItem searchItem;
    private StoreSeriesFragment seriesFragment;
    private DisplayMenu menuHelper;

    /**
     * Records which flipper child was showing at pause and restores it on resume, so a visible
     * search result is still shown after returning to this screen.
     */
    private int savedDisplayedChild = 0;

    /**
     * Handles picks from the display-type popup: it sets the matching toolbar icon and applies the
     * mode. Ids outside the three cases are ignored.
     */
    private CommandListener displayTypeListener = new CommandListener() {
        @Override
        public void onCommand(int id) {
            switch (id) {
                case R.id.action_grid:
                    displayTypeItem.setIcon(R.drawable.ic_action_grid);
                    applyViewMode(CardViewMode.GRID);
                    break;
                case R.id.action_list:
                    displayTypeItem.setIcon(R.drawable.ic_action_list_full);
                    applyViewMode(CardViewMode.FULL);
                    break;
                case R.id.action_brief:
                    displayTypeItem.setIcon(R.drawable.ic_action_list_simple);
                    applyViewMode(CardViewMode.SIMPLE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mnu_wishing);
        setContentView(R.layout.store_layout);

        tabIndicatorColor = getResources().getColor(R.color.tab_indicator);

        initToolbar();
        setupLoader();
        setupMenuHelper();
    }

    private void initToolbar() {
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper_store);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.a(Configuration.getInstance().getTypeface(), 0);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_normal));

        viewPager = (ViewPager) findViewById(R.id.pager);

        // The display-type menu item's view only exists once the toolbar menu is laid out, so the
        // lookup is retried on each layout pass until it succeeds. The view found becomes the
        // anchor for the display popup.
        findViewById(R.id.view_flipper_store).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (displayTypeView == null) {
                            displayTypeView = findViewById(R.id.action_display_type);
                        }
                    }
                });

        // Created before any data arrives so showSearchResults and applyViewMode can reach it;
        // checkServerConnection attaches it to the layout only after a successful load.
        seriesFragment = new StoreSeriesFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataLoader != null) {
            // Cancels a load that may still be running when the activity is destroyed.
            dataLoader.cancelLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the wish list as the current menu entry each time the screen returns to the front.
        Configuration.getInstance().setCurrentMenu(R.string.mnu_wishing);
        if (viewFlipper != null)
            viewFlipper.setDisplayedChild(savedDisplayedChild);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewFlipper != null)
            savedDisplayedChild = viewFlipper.getDisplayedChild();

    }

    private void checkServerConnection() {
        // Runs on each successful load and builds a new adapter each time, so the tabs and their
        // fragments are recreated rather than updated.
        pagerAdapter = new WishListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 4 dp converted to pixels for the current density, for example 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);

        // With only two pages, a limit of 3 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setIndicatorColor(tabIndicatorColor);
        // getCount() is 2, so this opens index 1, whose title is the ready-to-buy one.
        viewPager.setCurrentItem(pagerAdapter.getCount()-1);

        // Now that pagerAdapter is non-null, the stored mode reaches the new fragments; calls made
        // before this point skipped that step.
        applyViewMode(Configuration.getInstance().getCardViewMode());

        // A listener without search text; showSearchResults replaces it with one that carries the
        // query.
        seriesFragment.setListener(new SeriesListener(this));
        FragmentManager fmgr = getSupportFragmentManager();
        // A later result must not add the fragment again, and one arriving after the state was
        // saved must not throw.
        if (!seriesFragment.isAdded()) {
            FragmentTransaction ftrans = fmgr.beginTransaction();
            ftrans.add(R.id.searchFrameForFragment, seriesFragment);
            ftrans.commitNowAllowingStateLoss();
        }
    }

    private void setupMenuHelper() {
        // Checkable so the entry for the current mode can be marked before each show.
        menuHelper = new DisplayMenu(this, R.menu.store_display_menu);
        menuHelper.setCheckable(true);
        menuHelper.setOnCommandListener(displayTypeListener);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (menuHelper != null) {
            // The popup is dismissed on a configuration change, and the stored mode is applied
            // again so the fragments lay out for the new configuration.
            menuHelper.dismiss();
        }
        applyViewMode(Configuration.getInstance().getCardViewMode());
    }

    private void showSearchResults(String searchText) {
        // An empty query returns to the tabs. Otherwise the search pane is shown, and the series
        // fragment gets the formatted query, a listener holding the raw text and the current card
        // mode before it reloads.
        if (StringUtils2.isEmpty((CharSequence) searchText)) {
            viewFlipper.setDisplayedChild(0);
        } else {
            viewFlipper.setDisplayedChild(1);
            seriesFragment.setQuery(TextFormatter.format(searchText, TextFormatter.SEARCH_FORMAT));
            seriesFragment.setListener(new SeriesListener(this, searchText));
            seriesFragment.setCardViewMode(Configuration.getInstance().getCardViewMode());
            seriesFragment.reload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_view_menu, menu);

        displayTypeItem = menu.findItem(R.id.action_display_type);
        // The icon reflects the stored mode. FULL and any other value use the full-list icon,
        // which matches the icons the display listener sets.
        switch (Configuration.getInstance().getCardViewMode()) {
            case SIMPLE:
                displayTypeItem.setIcon(R.drawable.ic_action_list_simple);
                break;
            case GRID:
                displayTypeItem.setIcon(R.drawable.ic_action_grid);
                break;
            case FULL:
            default:
                displayTypeItem.setIcon(R.drawable.ic_action_list_full);
                break;
        }

        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(ViewUtils.colorText(getString(R.string.search_wish_list_hint),
                getResources().getColor(R.color.toolbar_textColor)));

        ViewUtils.setSearchViewColor(searchView, Color.WHITE);
        ViewUtils.styleSearchText((TextView) searchView.findViewById(R.id.search_src_text));

        // Only a submitted query triggers a search. Typing is consumed without effect, so results
        // change only when the user confirms.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showSearchResults(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search field always returns to the tabs, whatever the
                        // flipper was showing.
                        viewFlipper.setDisplayedChild(0);
                        return true;
                    }
                });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Called before any menu item is handled, including items passed on to the superclass.
        checkAppUpdate();

        switch (item.getItemId()) {
            case R.id.action_display_type:
                // Marks the popup entry that matches the stored mode, then shows the popup
                // anchored to the view found by the layout listener.
                switch (Configuration.getInstance().getCardViewMode()) {
                    case SIMPLE:
                        menuHelper.setCheckedItem(R.id.action_brief);
                        break;
                    case GRID:
                        menuHelper.setCheckedItem(R.id.action_grid);
                        break;
                    case FULL:
                    default:
                        menuHelper.setCheckedItem(R.id.action_list);
                        break;
                }
                menuHelper.show(displayTypeView);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The mode is stored first so it persists even when no fragment exists yet. Pager fragments
     * are updated without reloading (false), and the search fragment is updated only once the
     * pager exists, that is after a successful load.
     */
    private void applyViewMode(CardViewMode cardViewMode) {
        Configuration.getInstance().setCardViewMode(cardViewMode);
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragments(false);
            if (seriesFragment != null) {
                seriesFragment.setCardViewMode(cardViewMode);
            }
        }
    }

    private void setupLoader() {
        dataLoader = new StoreLoader(this);
        dataLoader.load();

        dataLoader.registerListener(dataLoader.getId(), new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader loader, Object data) {
                handleLoadResult(loader, (LoaderResult<StoreBookItem>) data);
            }

            public void handleLoadResult(Loader<LoaderResult<StoreBookItem>> loader,
                                         LoaderResult<StoreBookItem> result) {
                // On success the screen is built. Error code -500 shows a retry toast. A null
                // result or any other error code leaves the screen without tabs and shows nothing.
                if (result != null && !result.hasError()) {
                    checkServerConnection();
                } else if (result != null && result.getErrorCode() == -500) {
                    DialogFactory.getInstance().makeText(WishListActivity.this,
                            R.string.internet_connection_failed_retry,
                            Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Two-tab adapter over fragments built once in the constructor. getItem returns those same
     * instances, and tabTitles keeps the same order as the fragment list: download first, buy
     * second.
     */
    public class WishListPagerAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles =
                {WishListTabType.DOWNLOAD.getTitle(), WishListTabType.BUY.getTitle()};
        private List<StoreSeriesFragment> fragments = new ArrayList<StoreSeriesFragment>(2);

        public WishListPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            // Download tab: a wish-list fragment without sections, with DownloadListener, and only
            // the middle action flag set.
            StoreSeriesFragment withDownloadableFragment = new StoreSeriesFragment().setFragmentType(StoreSeriesFragment.FragmentType.WISHING_LIST);
            withDownloadableFragment.setActionsVisible(false, true, false);
            withDownloadableFragment.setShowSections(false);
            withDownloadableFragment.setListener(new DownloadListener(WishListActivity.this));

            StoreSeriesFragment noneDownloadableFragment = new StoreSeriesFragment().setFragmentType(StoreSeriesFragment.FragmentType.WISHING_LIST);
            // Buy tab: a wish-list fragment without sections, with BuyListener, the first and
            // third action flags set, and a header of the wish-list title followed by a newline.
            noneDownloadableFragment.setActionsVisible(true, false, true);
            noneDownloadableFragment.setHeaderText(WishListActivity.this.getString(R.string.mnu_wishing)+"\n");
            noneDownloadableFragment.setShowSections(false);
            noneDownloadableFragment.setListener(new BuyListener(WishListActivity.this));

            fragments.add(withDownloadableFragment);
            fragments.add(noneDownloadableFragment);
        }

        /**
         * Sets the stored card mode on both fragments and reloads both only when hasChanged is
         * true. applyViewMode passes false, so there only the layout mode changes.
         */
        public void refreshFragments(boolean hasChanged) {
            CardViewMode cardViewMode = Configuration.getInstance().getCardViewMode();

            fragments.get(WishListTabType.DOWNLOAD.ordinal()).setCardViewMode(cardViewMode);
            if (hasChanged) {
                fragments.get(WishListTabType.DOWNLOAD.ordinal()).reload();
            }
            fragments.get(WishListTabType.BUY.ordinal()).setCardViewMode(cardViewMode);
            if (hasChanged) {
                fragments.get(WishListTabType.BUY.ordinal()).reload();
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

    public enum WishListTabType {
        BUY, DOWNLOAD;

        /**
         * DOWNLOAD gets the ready-to-download string and every other constant gets the
         * ready-to-buy string, both read from the app context's resources on each call.
         */
        public String getTitle() {
            String tabTitle;
            switch (this) {
                case DOWNLOAD:
                    tabTitle = ReaderApp.getContext().getResources().getString(R.string.wishlist_ready_to_download);
                    break;
                default:
                    tabTitle = ReaderApp.getContext().getResources().getString(R.string.wishlist_ready_to_buy);
                    break;
            }
            return tabTitle;
        }
    }
}
