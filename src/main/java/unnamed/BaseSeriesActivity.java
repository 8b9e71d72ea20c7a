/*
 * Abstract drawer activity that shows the pages from the subclass's createPagerAdapter in a tabbed
 * ViewPager, hands search queries to StoreSearchActivity, and offers a toolbar picker for how
 * cards are shown. Every attached fragment is tracked weakly in fragmentRefs. That list is how the
 * activity reaches its pages: it reloads empty GeneralDynamicFragment pages when the connectivity
 * receiver reports the network available, and it pushes a new card view mode or a relayout to
 * SeriesDynamicFragment pages. The mode is stored in Configuration's preferences under the
 * STORE_VIEW key as the lowercase enum name. It is read back with a GRID default when the menu is
 * built, when the picker opens and in onStart. onCreate removes restored fragments before building
 * the pages, and onStart then applies the stored mode to them.
 */
package unnamed;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.ui.StoreSearchActivity;
import org.valrito.noorreader.store.ui.view.SearchViewEx;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.view.QuickActionView;

public abstract class BaseSeriesActivity extends BaseDrawerActivity {
    /**
     * Weak references keep tracking from holding detached fragments alive. Entries can turn null
     * and are skipped at each use. The list is only emptied in onCreate, so cleared or repeated
     * entries can pile up.
     */
    public ArrayList<WeakReference<Fragment>> fragmentRefs;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SearchViewEx searchView;
    public ConfigReceiver connectivityReceiver;
    public AppContextHolder toolbarHolder;
    /**
     * Stays null until setCardViewMode first runs, which onStart does with the stored value.
     */
    public Configuration.CardViewMode cardViewMode;
    public ActionSelectListener cardViewModeListener;
    public TabLayout.OnTabSelectedListener tabListener;
    public StoreSearchListener searchListener;

    public BaseSeriesActivity() {
        this.fragmentRefs = new ArrayList<>();
        this.connectivityReceiver = new ConfigReceiver(new ConfigReceiver.Callback() {
            @Override
            public final void onAvailable() {
                // Reloads the pages that are still empty.
                for(WeakReference<Fragment> reference : BaseSeriesActivity.this.fragmentRefs) {
                    Fragment fragment = reference.get();
                    if(fragment != null) {
                        if(fragment instanceof GeneralDynamicFragment) {
                            // Pages that already hold items are left alone, so regaining the
                            // network only retries pages that came up empty; fragments of other
                            // types are never touched.
                            if(((GeneralDynamicFragment)fragment).getAdapter().getItemCount() != 0) {
                                continue;
                            }

                            ((GeneralDynamicFragment)fragment).reload();
                        }
                    }
                }
            }

            @Override
            public final void onUnavailable() {
            }
        });
        // Maps the three picker item ids to SIMPLE, FULL and GRID; any other id keeps the current
        // mode. The menu is invalidated afterwards in every case, so onCreateOptionsMenu reruns
        // and takes its icon from the preference that setCardViewMode has just written.
        this.cardViewModeListener = new ActionSelectListener() {
            @Override
            public final void onActionSelected(int itemId) {
                switch(itemId) {
                    case R.id.action_brief: {
                        BaseSeriesActivity.this.setCardViewMode(Configuration.CardViewMode.SIMPLE);
                        break;
                    }
                    case R.id.action_list: {
                        BaseSeriesActivity.this.setCardViewMode(Configuration.CardViewMode.FULL);
                        break;
                    }
                    case R.id.action_grid: {
                        BaseSeriesActivity.this.setCardViewMode(Configuration.CardViewMode.GRID);
                    }
                }

                AnalyticsUtil.ItemList.STORE_BOOKS.name();
                BaseSeriesActivity.this.cardViewMode.name();
                BaseSeriesActivity.this.invalidateOptionsMenu();
            }
        };
        // Whenever a tab is selected, the regular typeface is reapplied to the whole tab layout.
        this.tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                FontApplier.applyTypeface(BaseSeriesActivity.this.tabLayout, Font.REGULAR.getTypeface());
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        };
        // On submit, opens StoreSearchActivity with the pager's current page index, the query and
        // the search view's search domain as the CurrentPage, SearchQuery and SearchType extras,
        // then closes the search view.
        this.searchListener = new StoreSearchListener() {
            @Override
            public final void onClose() {
            }

            @Override
            public final void onQueryTextSubmit(String query) {
                String searchQuery = query.toString();
                BaseSeriesActivity activity = BaseSeriesActivity.this;
                activity.startActivity(new Intent(activity, StoreSearchActivity.class).putExtra("CurrentPage", activity.viewPager.getCurrentItem()).putExtra("SearchQuery", searchQuery).putExtra("SearchType", activity.searchView.getSearchDomain()));
                activity.searchView.close();
            }
        };
    }

    /**
     * A null mode, or one equal to the current field, changes nothing. Otherwise the lowercase
     * name (GRID gives "grid") is stored with the STORE_VIEW key and the field is updated. Each
     * live SeriesDynamicFragment whose own mode differs then gets the new mode and rebuilds its
     * layout.
     */
    public final void setCardViewMode(Configuration.CardViewMode mode) {
        if(mode != null) {
            if(!mode.equals(this.cardViewMode)) {
                Configuration.getInstance().putPreference(mode.name().toLowerCase(), ConfigKey.STORE_VIEW.getKey());
                this.cardViewMode = mode;
                for(WeakReference<Fragment> reference : this.fragmentRefs) {
                    Fragment fragment = reference.get();
                    if(fragment != null) {
                        if(fragment instanceof SeriesDynamicFragment) {
                            SeriesDynamicFragment cardFragment = (SeriesDynamicFragment)fragment;
                            if(cardFragment.cardViewMode != mode) {
                                cardFragment.cardViewMode = mode;
                                cardFragment.updateLayout();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once per onCreate; a null result counts as zero pages and leaves the tabs unlinked.
     */
    public abstract PagerAdapter createPagerAdapter();

    /**
     * Records every fragment that attaches, including ones restored during super.onCreate, with no
     * check for duplicates.
     */
    @Override
    public final void onAttachFragment(Fragment fragment) {
        this.fragmentRefs.add(new WeakReference<>(fragment));
    }

    /**
     * Each live SeriesDynamicFragment keeps its mode but redoes its layout for the new
     * configuration, for example after a rotation.
     */
    @Override
    public final void onConfigurationChanged(android.content.res.Configuration configuration) {
        super.onConfigurationChanged(configuration);
        for(WeakReference<Fragment> reference : this.fragmentRefs) {
            Fragment fragment = reference.get();
            if(fragment != null) {
                if(fragment instanceof SeriesDynamicFragment) {
                    ((SeriesDynamicFragment)fragment).updateLayout();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the fragments left from an earlier instance before the pages are built again.
        try {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for(Fragment fragment : fragmentManager.getFragments()) {
                transaction.remove(fragment);
            }

            // Any exception while building or committing the removal is swallowed, and setup goes
            // on.
            transaction.commit();
        }
        catch(Exception e) {
        }

        // Drops references gathered so far, such as those for fragments that attached during
        // super.onCreate and were just removed, so only pages made for the new adapter are
        // tracked.
        this.fragmentRefs.clear();
        this.setContentView(R.layout.activity_series);
        this.setToolbar(this.findViewById(R.id.toolbar));
        this.enableParentActivity(true);
        this.tabLayout = this.findViewById(R.id.tabs);
        this.tabLayout.addOnTabSelectedListener(this.tabListener);
        this.viewPager = this.findViewById(R.id.pager);
        // A 4 dp gap between pages converted to pixels; at a display density of 2.0 this is 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, this.getResources().getDisplayMetrics());
        this.viewPager.setPageMargin(pageMargin);
        this.searchView = this.findViewById(R.id.searchView);
        this.searchView.setHint(this.getString(R.string.hint_search_in_vitrine));
        this.searchView.setClearOnClose(true);
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        // -1 is the colour int for opaque white, so SRC_IN paints the back arrow's visible pixels
        // white.
        backIcon.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
        this.searchView.setLogoIcon(backIcon);
        this.searchView.setOnQueryTextListener(this.searchListener);
        PagerAdapter adapter = this.createPagerAdapter();
        this.viewPager.setAdapter(adapter);
        int pageCount = adapter != null ? adapter.getCount() : 0;
        if(pageCount > 0) {
            this.tabLayout.setupWithViewPager(this.viewPager);
            // The offscreen limit equals the page count, so every page stays created and reachable
            // through fragmentRefs for reloads and mode changes.
            this.viewPager.setOffscreenPageLimit(pageCount);
            // Opens on the last page, so with 3 pages the pager starts at index 2.
            this.viewPager.setCurrentItem(pageCount - 1);
            int visibility = View.GONE;
            // A single page hides the tab strip; two or more show it.
            if(pageCount > 1) {
                visibility = View.VISIBLE;
            }

            this.tabLayout.setVisibility(visibility);
        }

        this.connectivityReceiver.register(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.series_activity_menu, menu);
        MenuItem item = menu.findItem(R.id.action_display_mode);
        Configuration configuration = Configuration.getInstance();
        Configuration.CardViewMode mode = Configuration.CardViewMode.GRID;
        // Falls back to "grid" when nothing is stored. The stored text is uppercased to match the
        // enum, so "full" becomes FULL.
        String storedMode = configuration.preferences.getString(ConfigKey.STORE_VIEW.getKey(), mode.name().toLowerCase());
        try {
            mode = Configuration.CardViewMode.valueOf(storedMode.toUpperCase());
        }
        catch(IllegalArgumentException e) {
            // an unknown stored value keeps the grid mode
        }

        switch(mode) {
            case SIMPLE: {
                item.setIcon(R.drawable.ic_action_view_headline_white);
                break;
            }
            case FULL: {
                item.setIcon(R.drawable.ic_action_view_list_white_rtl);
                break;
            }
            case GRID: {
                item.setIcon(R.drawable.ic_action_view_grid_white);
                break;
            }
            default:
                break;
        }

        // Posts StartupRunnable to run 500 ms later on the calling thread's looper. Because
        // invalidateOptionsMenu reruns this method, it is posted again after each mode change.
        new Handler().postDelayed(new StartupRunnable(this), 500L);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            this.unregisterReceiver(this.connectivityReceiver);
        }
        catch(Exception e) {
            // the receiver may not be registered
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_display_mode: {
                // The picker items go into a standalone MenuBuilder that is never attached to the
                // toolbar; the stored mode's item is checked, and the items are shown in a
                // QuickActionView.
                MenuBuilder displayMenu = new MenuBuilder(this);
                new MenuInflater(this).inflate(R.menu.shelf_display_menu, displayMenu);
                QuickActionView.LayoutOrder order = QuickActionView.LayoutOrder.VERTICAL;
                ActionSelectListener listener = this.cardViewModeListener;
                Configuration configuration = Configuration.getInstance();
                Configuration.CardViewMode mode = Configuration.CardViewMode.GRID;
                String storedMode = configuration.preferences.getString(ConfigKey.STORE_VIEW.getKey(), mode.name().toLowerCase());
                try {
                    mode = Configuration.CardViewMode.valueOf(storedMode.toUpperCase());
                }
                catch(IllegalArgumentException e) {
                    // an unknown stored value keeps the grid mode
                }

                switch(mode) {
                    case SIMPLE: {
                        displayMenu.findItem(R.id.action_brief).setChecked(true);
                        break;
                    }
                    case FULL: {
                        displayMenu.findItem(R.id.action_list).setChecked(true);
                        break;
                    }
                    case GRID: {
                        displayMenu.findItem(R.id.action_grid).setChecked(true);
                        break;
                    }
                    default:
                        break;
                }

                // The picker is anchored at the toolbar's bottom-right corner on screen. A toolbar
                // at (0, 48) that is 1080 wide and 112 tall places it at (1080, 160).
                int[] location = new int[2];
                this.getToolbar().getLocationOnScreen(location);
                int left = location[0];
                int right = this.getToolbar().getWidth() + left;
                int top = location[1];
                int bottom = this.getToolbar().getHeight() + top;
                Toolbar toolbar = this.getToolbar();
                QuickActionView actionView = QuickActionView.create(this, 3, order);
                actionView.addItems(displayMenu);
                actionView.showAtLocation(toolbar, Gravity.NO_GRAVITY, right, bottom);
                // Set after the view is shown; picks then go to cardViewModeListener.
                actionView.listener = listener;
                actionView.setOnDismissListener(null);
                return true;
            }
            case R.id.action_search: {
                this.searchView.updateSuggestions();
                this.searchView.expand(item);
                return true;
            }
            case android.R.id.home: {
                // Up first closes a visible search view and only finishes the activity when none
                // is open; both outcomes report the item handled.
                boolean handled = false;
                SearchViewEx searchView = this.searchView;
                if(searchView != null) {
                    if(searchView.getVisibility() == View.VISIBLE) {
                        this.searchView.close();
                        handled = true;
                    }
                }

                if(!handled) {
                    this.finish();
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        SearchViewEx searchView = this.searchView;
        if(searchView != null) {
            if(searchView.getVisibility() == View.VISIBLE) {
                this.searchView.close();
            }
        }

        // Rereads the stored mode with the same grid default and applies it, so a value stored
        // while the activity was stopped reaches the pages; an unchanged value does nothing.
        Configuration configuration = Configuration.getInstance();
        Configuration.CardViewMode mode = Configuration.CardViewMode.GRID;
        String storedMode = configuration.preferences.getString(ConfigKey.STORE_VIEW.getKey(), mode.name().toLowerCase());
        try {
            mode = Configuration.CardViewMode.valueOf(storedMode.toUpperCase());
        }
        catch(IllegalArgumentException e) {
            // an unknown stored value keeps the grid mode
        }

        this.setCardViewMode(mode);
    }
}
