/*
 * Base screen for the library: it hosts a tabbed ViewPager whose pages come from
 * createPagerAdapter, and it applies the book order and card layout chosen from toolbar popups
 * both to Configuration and to the attached LibraryFragments. Fragments are tracked through weak
 * references added by onAttachFragment, so setOrderBy, setCardViewMode and configuration changes
 * can reach them without keeping them alive. onCreate removes leftover fragments, builds the pager
 * and applies the stored order. onResume re-reads the stored card mode, resumes the notification
 * presenter and may show coach marks, and onPause detaches the presenter again. Popup picks come
 * back through MenuItemListener.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.library.ui.LibraryFragment;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.view.QuickActionView;

public class BaseLibraryActivity extends BaseDrawerActivity {

    public TabLayout tabLayout;
    public NotificationPresenter notifier;
    public View searchView;
    public TabSelectionListener tabSelectionListener = new TabSelectionListener();

    /**
     * Returns null here; onCreate treats null as zero pages, which leaves the pager empty and
     * skips all tab setup.
     */
    public PagerAdapter createPagerAdapter() {
        return null;
    }

    /**
     * Order currently applied; it is null until the first setOrderBy call, which compares against
     * it so that a repeated choice does nothing.
     */
    public LibraryFilter.OrderBy orderBy;
    /**
     * Card layout currently applied; it is null until onResume first calls setCardViewMode with
     * the stored mode.
     */
    public Configuration.CardViewMode cardViewMode;

    /**
     * Weak references to fragments as they attach; entries whose fragment is gone are skipped, not
     * removed, so the list only shrinks when onCreate clears it.
     */
    public ArrayList<WeakReference<Fragment>> fragmentRefs = new ArrayList<>();

    /**
     * Handles the id of an item picked in a quick-action popup: the four order ids go to
     * setOrderBy and the three layout ids go to setCardViewMode.
     */
    private final class MenuItemListener implements ActionSelectListener {
        @Override
        public final void onActionSelected(int i) {
            switch (i) {
                case R.id.action_order_by_title:
                    setOrderBy(LibraryFilter.OrderBy.TITLE);
                    AnalyticsUtil.ItemList.LIBRARY_BOOKS.name();
                    LibraryFilter.OrderBy.TITLE.name();
                    break;
                case R.id.action_order_by_author:
                    setOrderBy(LibraryFilter.OrderBy.AUTHOR);
                    AnalyticsUtil.ItemList.LIBRARY_BOOKS.name();
                    LibraryFilter.OrderBy.AUTHOR.name();
                    break;
                case R.id.action_order_by_import_date:
                    setOrderBy(LibraryFilter.OrderBy.IMPORT_DATE);
                    AnalyticsUtil.ItemList.LIBRARY_BOOKS.name();
                    LibraryFilter.OrderBy.IMPORT_DATE.name();
                    break;
                case R.id.action_order_by_read_date:
                    setOrderBy(LibraryFilter.OrderBy.READ_DATE);
                    AnalyticsUtil.ItemList.LIBRARY_BOOKS.name();
                    LibraryFilter.OrderBy.READ_DATE.name();
                    break;
                case R.id.action_grid:
                    setCardViewMode(Configuration.CardViewMode.GRID);
                    AnalyticsUtil.ItemList.LIBRARY_BOOKS.name();
                    Configuration.CardViewMode.GRID.name();
                    break;
                case R.id.action_brief:
                    setCardViewMode(Configuration.CardViewMode.SIMPLE);
                    AnalyticsUtil.ItemList.LIBRARY_BOOKS.name();
                    Configuration.CardViewMode.SIMPLE.name();
                    break;
                case R.id.action_list:
                    setCardViewMode(Configuration.CardViewMode.FULL);
                    AnalyticsUtil.ItemList.LIBRARY_BOOKS.name();
                    Configuration.CardViewMode.FULL.name();
                    break;
            }
            // Runs for every pick, including ids that match no case, so the options menu is always
            // rebuilt.
            invalidateOptionsMenu();
        }
    }

    public MenuItemListener menuItemListener = new MenuItemListener();

    /**
     * Stores the lower-case enum name under LIB_ORDER. Then, for each live LibraryFragment that
     * has a data source, it sets the order as the ORDER_BY filter and calls reloadIfEmpty(false).
     * A null order, or the one already applied, returns before anything is stored.
     */
    public final void setOrderBy(LibraryFilter.OrderBy orderBy) {
        if (orderBy == null || orderBy.equals(this.orderBy)) {
            return;
        }
        Configuration.getInstance().setConfigValue(ConfigKey.LIB_ORDER, orderBy.name().toLowerCase());
        this.orderBy = orderBy;
        for (WeakReference<Fragment> fragmentRef : fragmentRefs) {
            Fragment fragment = fragmentRef.get();
            if (fragment == null)
                continue;
            if (fragment instanceof LibraryFragment) {
                LibraryFragment libraryFragment = (LibraryFragment) fragment;
                // The data source is cast without a check, so it must be a LibraryListAdapter or
                // this line throws ClassCastException.
                LibraryListAdapter libraryListAdapter =
                        (LibraryListAdapter) libraryFragment.getCurrentDataSource();
                if (libraryListAdapter != null) {
                    libraryListAdapter.getFilter().setFilter(LibraryFilter.Filter.ORDER_BY, orderBy);
                    libraryFragment.reloadIfEmpty(false);
                }
            }
        }
    }

    /**
     * Stores the lower-case mode name with the LIB_VIEW key, then sets the mode on each live
     * LibraryFragment still in another mode and rebuilds its layout manager; a null mode, or the
     * one already applied, returns early.
     */
    public final void setCardViewMode(Configuration.CardViewMode cardViewMode) {
        if (cardViewMode == null || cardViewMode.equals(this.cardViewMode)) {
            return;
        }
        Configuration.getInstance().putPreference(cardViewMode.name().toLowerCase(), ConfigKey.LIB_VIEW.getKey());
        this.cardViewMode = cardViewMode;
        for (WeakReference<Fragment> fragmentRef : fragmentRefs) {
            Fragment fragment = fragmentRef.get();
            if (fragment == null)
                continue;
            if (fragment instanceof LibraryFragment) {
                LibraryFragment libraryFragment = (LibraryFragment) fragment;
                if (libraryFragment.cardViewMode == cardViewMode)
                    continue;
                libraryFragment.cardViewMode = cardViewMode;
                libraryFragment.updateLayoutManager();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // When the action bar collapses an action view, the press is consumed and the activity stays
        // open.
        if (getSupportActionBar().collapseActionView()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * On each configuration change delivered to the activity, every live LibraryFragment rebuilds
     * its layout manager against the new configuration.
     */
    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (WeakReference<Fragment> fragmentRef : fragmentRefs) {
            Fragment fragment = fragmentRef.get();
            if (fragment == null)
                continue;
            if (fragment instanceof LibraryFragment) {
                LibraryFragment libraryFragment = (LibraryFragment) fragment;
                libraryFragment.updateLayoutManager();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes any fragments the manager already holds, such as ones restored from saved state,
        // before the pager creates its pages; a failure here is swallowed so that setup continues.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commit();
        } catch (Exception e) {
        }

        // Forgets references to fragments from before this point; onAttachFragment refills the
        // list as the pager attaches its pages.
        fragmentRefs.clear();

        fragmentRefs.clear();
        setContentView(R.layout.activity_library);

        setToolbar(findViewById(R.id.toolbar));

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(tabSelectionListener);

        ViewPager viewPager = findViewById(R.id.pager);

        // Converts 4 dp to pixels for the gap between pages; for example, at density 2.0 this is 8
        // px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);

        PagerAdapter pageAdapter = createPagerAdapter();
        viewPager.setAdapter(pageAdapter);

        int numPages = 0;
        if (pageAdapter != null) {
            numPages = pageAdapter.getCount();
        }

        // When there are pages, the tabs follow the pager, an offscreen limit equal to the page
        // count keeps every page alive, the last page is shown first, and a single page hides the
        // tab strip. For example, 3 pages give limit 3 and start index 2.
        if (numPages > 0) {
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setOffscreenPageLimit(numPages);
            viewPager.setCurrentItem(numPages - 1);
            tabLayout.setVisibility(numPages <= 1 ? View.GONE : View.VISIBLE);
        }

        ViewTreeObserver vto = viewPager.getViewTreeObserver();
        // Stays registered and runs on every layout pass. When the launching intent sets
        // show_notification, it creates the NotificationPresenter once and anchors it to the
        // search action view; once searchView has been found, later passes do nothing.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean showNotification = false;
                try {
                    showNotification = BaseLibraryActivity.this.getIntent().getBooleanExtra("show_notification", false);
                } catch (Exception e) {
                }
                if (showNotification) {
                    if (searchView == null) {
                        if (notifier == null) {
                            notifier = new NotificationPresenter(BaseLibraryActivity.this);
                        }
                        searchView = findViewById(R.id.action_search);
                        notifier.anchorView = searchView;
                    }
                }

            }
        });

        // Applies the stored library order, which also sets orderBy for the equality check in
        // later setOrderBy calls.
        setOrderBy(Configuration.getInstance().getLibraryOrder());
    }

    /**
     * Keeps the search action only when the launching intent has include_search_toolbar set to
     * true; a failing read counts as false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_activity_menu, menu);
        boolean includeSearch = false;
        try {
            includeSearch = getIntent().getBooleanExtra("include_search_toolbar", false);
        } catch (Exception e) {
        }
        if (!includeSearch) {
            menu.removeItem(R.id.action_search);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Ticks the item for the stored card mode, read as an upper-cased enum name; a stored
            // name that matches no CardViewMode constant leaves FULL ticked.
            case R.id.action_display_mode: {
                MenuBuilder displayMenu = new MenuBuilder(this);
                new MenuInflater(this).inflate(R.menu.shelf_display_menu, displayMenu);
                Configuration configuration = Configuration.getInstance();
                Configuration.CardViewMode mode = Configuration.CardViewMode.FULL;
                String storedMode = configuration.preferences.getString(ConfigKey.LIB_VIEW.getKey(), mode.name().toLowerCase());
                try {
                    mode = Configuration.CardViewMode.valueOf(storedMode.toUpperCase());
                } catch (IllegalArgumentException e) {
                }
                switch (mode) {
                    case FULL:
                        displayMenu.findItem(R.id.action_list).setChecked(true);
                        break;
                    case GRID:
                        displayMenu.findItem(R.id.action_grid).setChecked(true);
                        break;
                    case SIMPLE:
                        displayMenu.findItem(R.id.action_brief).setChecked(true);
                        break;
                    default:
                        break;
                }
                // Anchors the popup at the toolbar's bottom-right corner in screen coordinates;
                // for example, a 1080 by 168 px toolbar at (0, 63) gives (1080, 231).
                int[] location = new int[2];
                getToolbar().getLocationOnScreen(location);
                Toolbar toolbar = getToolbar();
                int x = getToolbar().getWidth() + location[0];
                int y = getToolbar().getHeight() + location[1];
                QuickActionView quickActionView = QuickActionView.create(this, 3, QuickActionView.LayoutOrder.VERTICAL);
                quickActionView.addItems(displayMenu);
                quickActionView.showAtLocation(toolbar, Gravity.NO_GRAVITY, x, y);
                // Picks from the popup are routed to menuItemListener, which applies them and
                // rebuilds the menu.
                quickActionView.listener = menuItemListener;
                quickActionView.setOnDismissListener(null);
                break;
            }
            case R.id.action_order_by: {
                MenuBuilder orderMenu = new MenuBuilder(this);
                new MenuInflater(this).inflate(R.menu.library_order_menu, orderMenu);
                // Any order other than AUTHOR, READ_DATE or IMPORT_DATE ticks the title item.
                switch (Configuration.getInstance().getLibraryOrder()) {
                    case AUTHOR:
                        orderMenu.findItem(R.id.action_order_by_author).setChecked(true);
                        break;
                    case READ_DATE:
                        orderMenu.findItem(R.id.action_order_by_read_date).setChecked(true);
                        break;
                    case IMPORT_DATE:
                        orderMenu.findItem(R.id.action_order_by_import_date).setChecked(true);
                        break;
                    default:
                        orderMenu.findItem(R.id.action_order_by_title).setChecked(true);
                        break;
                }
                int[] location = new int[2];
                getToolbar().getLocationOnScreen(location);
                Toolbar toolbar = getToolbar();
                int x = getToolbar().getWidth() + location[0];
                int y = getToolbar().getHeight() + location[1];
                QuickActionView quickActionView = QuickActionView.create(this, 3, QuickActionView.LayoutOrder.VERTICAL);
                quickActionView.addItems(orderMenu);
                quickActionView.showAtLocation(toolbar, Gravity.NO_GRAVITY, x, y);
                quickActionView.listener = menuItemListener;
                quickActionView.setOnDismissListener(null);
                break;
            }
            case R.id.action_search:
                Intent searchIntent = new Intent(BaseLibraryActivity.this, LibrarySearchActivity.class);
                // Opens library search preset to searching book content.
                searchIntent.putExtra("SearchType", SearchType.BOOK_CONTENT);
                startActivity(searchIntent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Stops the presenter from observing notifications and cancels its pending flush on the anchor
     * view; onResume schedules a flush and registers the observer again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (notifier != null) {
            notifier.notificationCenter.observable.unregisterObserver(notifier.observer);
            if (notifier.anchorView != null) {
                notifier.anchorView.removeCallbacks(notifier.flusher);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored card mode on each resume, falling back to FULL for an unknown name,
        // and applies it to the fragments if it differs from the current mode.
        Configuration configuration = Configuration.getInstance();
        Configuration.CardViewMode mode = Configuration.CardViewMode.FULL;
        String storedMode = configuration.preferences.getString(ConfigKey.LIB_VIEW.getKey(), mode.name().toLowerCase());
        try {
            mode = Configuration.CardViewMode.valueOf(storedMode.toUpperCase());
        } catch (IllegalArgumentException e) {
        }
        this.setCardViewMode(mode);
        // In this class the presenter is created only by the layout listener, for a
        // show_notification launch.
        if (notifier != null) {
            notifier.scheduleFlush();
            notifier.notificationCenter.observable.registerObserver(notifier.observer);
        }

        // Coach marks are skipped when the library has no series or the drawer is open; otherwise
        // the display, order and search actions are added and showNext is called.
        if (LibraryDataProvider.getInstance().countSeries() == 0) {
            return;
        }
        if (getDrawer() != null && getDrawer().isDrawerOpen()) {
            return;
        }
        NoorCoachMark noorCoachMark = new NoorCoachMark(BaseLibraryActivity.this, findViewById(R.id.activity_root),
                NoorCoachMark.Type.SHOW_ALL);

        noorCoachMark.addItem(findViewById(R.id.action_display_mode), CoachMarkPosition.DISPLAY_ACTION);
        noorCoachMark.addItem(findViewById(R.id.action_order_by), CoachMarkPosition.ORDER_ACTION);
        noorCoachMark.addItem(findViewById(R.id.action_search), CoachMarkPosition.SEARCH_ACTION);

        noorCoachMark.showNext();
    }

    /**
     * Every attached fragment is recorded weakly; these references are the only path by which
     * order, layout and configuration updates reach the pages.
     */
    @Override
    public final void onAttachFragment(Fragment fragment) {
        fragmentRefs.add(new WeakReference<>(fragment));
    }

    /**
     * On each tab selection the regular typeface is reapplied to the whole tab layout; reselect
     * and unselect do nothing.
     */
    private final class TabSelectionListener implements TabLayout.OnTabSelectedListener {

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            FontApplier.applyTypeface(tabLayout, Font.REGULAR.getTypeface());
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }
    }
}
