/*
 * Lists the library files found by a background loader in two swipeable tabs, with the non-free
 * tab first and the free tab second, and runs a contextual action mode from their selections.
 * onCreate builds the pager adapter and both fragments at once. The pager and tab strip are only
 * wired in initViews, after the loader returns a result without error, and a rescan repeats that
 * load. Each fragment reports selection changes to onDrawerItemSelected, which starts or ends the
 * action mode. The mode's menu acts on whichever tab is current.
 */
package org.valrito.noorreader.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.LoadingReaderActivity;
import org.valrito.noorreader.content.NBKFileBaseLoader;
import org.valrito.noorreader.fragment.ExplorerListener;
import org.valrito.noorreader.fragment.NBKFileExplorerBaseFragment;

import unnamed.EventDispatcher;
import unnamed.ExplorerHelper;
import unnamed.FreeExplorerFragment;
import unnamed.LibraryItem;
import unnamed.LoaderResult;
import unnamed.NonFreeExplorerFragment;
import unnamed.ProgressListener;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class NBKFileExplorerActivity extends LoadingReaderActivity {

    /**
     * Any event of this kind makes the subscriber below re-attach the tab strip; the type it
     * carries is never read there.
     */
    public static class ExplorerEvent {
        NBKFileExplorerBaseFragment.ExplorerType type;

        public ExplorerEvent(NBKFileExplorerBaseFragment.ExplorerType type) {
            this.type = type;
        }

    }

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ExplorerPagerAdapter pagerAdapter;
    private ActionMode actionMode;
    private android.view.ActionMode legacyActionMode;
    private ActionMode.Callback actionModeCallback;
    private android.view.ActionMode.Callback legacyActionModeCallback;
    private MenuItem selectCountItem;

    /**
     * Registered in onCreate and unregistered in onDestroy; any non-null ExplorerEvent re-binds
     * the tab strip to the pager, so tab titles and their item counts are read again through
     * getPageTitle.
     */
    private Object eventSubscriber = new Object() {
        public void onEvent(ExplorerEvent event) {
            if (event != null) {
                tabStrip.setViewPager(viewPager);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.browse_sd_card);
        setContentView(R.layout.nbk_file_explorer_layout);
        setBackNavigationEnabled(true);
        Runtime.getRuntime().gc();

        // Created before loading starts, so it already exists when the load callback calls
        // initViews and when onTokenChange refreshes it.
        pagerAdapter = new ExplorerPagerAdapter(getSupportFragmentManager());

        loadFiles(new LoadCallback() {
            @Override
            public void onReady() {
                initViews();
            }
        });

        // Only one of the two action mode callbacks is built, using the same version test as
        // onDrawerItemSelected, so the field that method uses is always the one that was set.
        initLoadingMaster();

        EventDispatcher.getInstance().register(eventSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration.getInstance().setCurrentMenu(R.string.mnu_import_sdcard);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(eventSubscriber);
    }

    @Override
    public void onTokenChange(int tokenCount) {
        super.onTokenChange(tokenCount);
        // A token change refreshes only the non-free tab's list rather than reloading both tabs.
        pagerAdapter.updateFragments(false);
    }

    // Honeycomb (API 11-13) uses the framework action mode, later versions the support one.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initLoadingMaster() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            legacyActionModeCallback = new android.view.ActionMode.Callback() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                    return inflateActionMenu(mode.getMenuInflater(), menu);
                }

                @Override
                public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                    // Nothing is changed here because the count item is retitled directly from
                    // onDrawerItemSelected.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                    return handleActionItem(item);
                }

                @Override
                public void onDestroyActionMode(android.view.ActionMode mode) {
                    // Nulled so that the next non-zero selection starts a fresh mode; closing the
                    // mode also drops the selection in whichever tab is current.
                    legacyActionMode = null;
                    clearSelection();
                }
            };
        } else {
            actionModeCallback = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return inflateActionMenu(mode.getMenuInflater(), menu);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return handleActionItem(item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Same reset as the framework callback, so a later selection opens a new
                    // support mode.
                    actionMode = null;
                    clearSelection();
                }
            };
        }
    }

    private boolean inflateActionMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(R.menu.file_explorer_menu, menu);
        // Kept so that onDrawerItemSelected can write the selected/total count onto the open
        // mode's menu.
        selectCountItem = menu.findItem(R.id.action_select_count);
        return true;
    }

    private boolean handleActionItem(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.action_import:
                currentExplorer().reload();
                break;
            case R.id.action_select_all:
                currentExplorer().toggleSelection(ExplorerListener.ToggleType.THREE_STATES);
                break;
            default:
                // Unknown ids return false, so the mode does not treat them as consumed.
                handled = false;
                break;
        }
        return handled;
    }

    private void clearSelection() {
        currentExplorer().clearSelection();
    }

    /**
     * Each call starts a new loader, and the loading view stays up until its result arrives.
     */
    private void loadFiles(final LoadCallback callback) {
        checkServerConnection().showLoading();
        final NBKFileBaseLoader loader = new NBKFileBaseLoader(this);
        loader.startLoad();
        loader.registerListener(loader.getId(), new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader loader, Object data) {
                handleResult(loader, (LoaderResult) data);
            }

            public void handleResult(Loader<LoaderResult<LibraryItem>> loader, LoaderResult<LibraryItem> result) {
                // A null result, or one with an error, shows the error view and never runs the
                // callback, so after a failed first load the pager stays unbuilt until a rescan
                // succeeds. On success the callback runs before the loading view is hidden.
                if (result != null && !result.hasError()) {
                    if (callback != null) {
                        callback.onReady();
                    }
                    checkServerConnection().hideLoading();
                } else {
                    checkServerConnection().showError(false);
                }
            }
        });
    }

    private void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.explorer_tabs);
        viewPager = (ViewPager) findViewById(R.id.explore_pager);
        viewPager.setAdapter(pagerAdapter);
        // Sets a 4 dp gap between pages, converted to pixels for this screen.
        viewPager.setPageMargin(ViewUtils.dpToPx(this, 4.0F));
        // The limit of 3 exceeds the two pages held, so neither tab's fragment view is torn down
        // while swiping.
        viewPager.setOffscreenPageLimit(3);

        tabStrip.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        tabStrip.setTypeface(Configuration.getInstance().getTypeface(), 0);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_normal));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // With two fragments, getCount() - 1 is 1, so the pager opens on the free tab.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nbk_file_explorer_view_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every menu item, including those passed up to the superclass.
        checkAppUpdate();
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_rescan:
                // A rescan reloads from the loader first, then builds the pager if it is not yet
                // set, or else fully reloads both tabs through updateFragments(true).
                loadFiles(new LoadCallback() {
                    @Override
                    public void onReady() {
                        if (viewPager == null) {
                            initViews();
                        } else {
                            pagerAdapter.updateFragments(true);
                        }
                    }
                });
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Requires initViews to have run, since it reads the pager's current page, and the fragment at
     * that index must implement ExplorerListener.
     */
    private ExplorerListener currentExplorer() {
        return (ExplorerListener) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Runs 200 ms later on the calling thread's looper. With a non-zero count it opens the action
     * mode if none is open and sets the count title, so 3 of 10 selected shows 3/10. With zero it
     * finishes any open mode, whose destroy callback then clears the current tab's selection.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onDrawerItemSelected(final int selectedCount, final int itemCount) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    if (selectedCount > 0) {
                        if (legacyActionMode == null)
                            legacyActionMode = startActionMode(legacyActionModeCallback);
                        selectCountItem.setTitle(TextFormatter.format(selectedCount + "/" + itemCount, TextFormatter.DEFAULT_STYLE));
                    } else {
                        if (legacyActionMode != null)
                            legacyActionMode.finish();
                    }
                } else {
                    if (selectedCount > 0) {
                        if (actionMode == null)
                            actionMode = startSupportActionMode(actionModeCallback);
                        selectCountItem.setTitle(TextFormatter.format(selectedCount + "/" + itemCount, TextFormatter.DEFAULT_STYLE));
                    } else {
                        if (actionMode != null)
                            actionMode.finish();
                    }
                }
            }
        }, 200);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each tab switch re-evaluates the mode from the newly shown tab's counts, so a tab
            // with nothing selected closes a mode opened on the other tab.
            onDrawerItemSelected(currentExplorer().getSelectedCount(), currentExplorer().getItemCount());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Called by loadFiles only after a result without error.
     */
    public interface LoadCallback {
        void onReady();

    }

    /**
     * Holds its two fragments for its whole life, with position 0 non-free and position 1 free, in
     * the same order as tabTitles.
     */
    class ExplorerPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles = {NBKFileExplorerBaseFragment.ExplorerType.NON_FREE.getTitle(), NBKFileExplorerBaseFragment.ExplorerType.FREE.getTitle()};
        private List<Fragment> fragments = new ArrayList<>(2);

        public ExplorerPagerAdapter(FragmentManager fm) {
            super(fm);

            FreeExplorerFragment freeFragment = new FreeExplorerFragment();
            // Only the free fragment gets an explorer helper bound to this activity.
            freeFragment.setExplorerHelper(new ExplorerHelper(NBKFileExplorerActivity.this));
            // Both fragments forward their selected and total counts to onDrawerItemSelected, so
            // either tab can open or close the action mode.
            freeFragment.setProgressListener(new ProgressListener() {
                @Override
                public void onSelectionChanged(int select, int total) {
                    onDrawerItemSelected(select, total);

                }
            });

            NonFreeExplorerFragment nonFreeFragment = new NonFreeExplorerFragment<>();
            nonFreeFragment.setProgressListener(new ProgressListener() {
                @Override
                public void onSelectionChanged(int select, int total) {
                    onDrawerItemSelected(select, total);

                }
            });

            fragments.add(nonFreeFragment);
            fragments.add(freeFragment);
        }

        /**
         * Finds fragments by each type's ordinal, so it relies on those ordinals matching the
         * insertion order in the constructor. true reloads the free tab and rescans the non-free
         * one; false only refreshes the non-free list.
         */
        public void updateFragments(boolean init) {
            if (init) {
                ((FreeExplorerFragment) fragments.get(NBKFileExplorerBaseFragment.ExplorerType.FREE.ordinal())).reloadFiles();
                ((NonFreeExplorerFragment) fragments.get(NBKFileExplorerBaseFragment.ExplorerType.NON_FREE.ordinal())).rescanFiles();
            } else {
                ((NonFreeExplorerFragment) fragments.get(NBKFileExplorerBaseFragment.ExplorerType.NON_FREE.ordinal())).refreshList();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Appends the fragment's item count, so a tab with 12 items gets " (12)" after its
            // title; a fragment that is not an ExplorerListener shows 0.
            String title = " (" + ((getItem(position) instanceof ExplorerListener)? ((ExplorerListener) getItem(position)).getItemCount(): 0) + ")";
            return tabTitles[position] + TextFormatter.format(title, TextFormatter.DEFAULT_STYLE);
        }

        @Override
        public int getCount() {
            // This is always 2, the fragments added in the constructor.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }
}
