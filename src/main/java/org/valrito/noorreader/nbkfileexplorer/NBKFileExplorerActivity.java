/*
 * Drawer activity that scans device storage for book archives and shows them on three category
 * pages in a tabbed ViewPager. It also filters the pages from a debounced search box and runs a
 * selection action mode. onCreate starts the scan through scanLibrary, and the pager adapter is
 * built only when that loader completes, so categoryAdapter and viewPager stay null until then.
 * Account changes, the config receiver's reload and the rescan menu item each reload every page,
 * and the account change also clears the static sales cache first. Selection changes on a page
 * reach updateSelection through selectionListener, which opens or finishes the action mode and
 * sets its count title.
 */
package org.valrito.noorreader.nbkfileexplorer;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.fragment.NBKFileExplorerBaseFragment;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.view.LoadingMaster;

import unnamed.BidiClassifier;
import unnamed.ClickHandler;
import unnamed.ConfigReceiver;
import androidx.appcompat.view.ActionMode;
import unnamed.FileExplorerActionModeCallback;
import unnamed.FileSource;
import unnamed.FontApplier;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.content.Loader;
import unnamed.NBKFileExplorerFragment;
import unnamed.ObserverBridge;
import unnamed.QueryTextEvent;
import unnamed.SearchViewBinder;
import unnamed.StringChecks;
import unnamed.ToastHelper;
import unnamed.ViewUtils;

public class NBKFileExplorerActivity extends BaseDrawerActivity {

    public static final int defaultTab = 0;

    /**
     * Null until the first scan completes; the search observer, the reload callbacks and the
     * account handler check for that, but getCurrentExplorer does not.
     */
    public CategoryPagerAdapter categoryAdapter;
    public SearchView searchView;
    public LoadingMaster loadingMaster;
    public FileExplorerActionModeCallback actionModeCallback;
    public ActionMode actionMode;
    public MenuItem selectionMenuItem;

    /**
     * Replaced by every scanLibrary call that gets past its guard, so onDestroy cancels only the
     * most recent loader.
     */
    public NBKFileScanner scanner;
    public TabLayout tabLayout;
    public ConfigReceiver networkReceiver;
    /**
     * Trimmed text of the last debounced search event; the rescan item resets it to empty.
     */
    public String query;
    /**
     * Each page gets its own ClickHandler in the adapter constructor, but the loop overwrites this
     * field, so it holds the last page's handler and only that one receives setQuery.
     */
    public ClickHandler highlighter;
    public ViewPager viewPager;

    /**
     * Only builds the receiver; it is registered in onCreate and unregistered in onDestroy.
     */
    public NBKFileExplorerActivity() {
        networkReceiver = new ConfigReceiver(new ConfigReceiver.ConfigReceiverCallback() {
            @Override
            public void onReload() {
                // update
                if (categoryAdapter != null) {
                    // A reload that arrives before the first scan finishes does nothing, because
                    // no adapter exists yet.
                    categoryAdapter.reloadAll();
                }
            }

            @Override
            public void onUnavailable() {
            }
        });
    }

    @Override
    public final void onAccountChange(INoorAccount.CurrentAccountChangedEvent e) {
        super.onAccountChange(e);
        if (categoryAdapter != null) {
            // Takes the class lock that getBookInfo and the loader's swap also use; the finally
            // leaves the cache null even when clear throws on an already null map, so lookups
            // return null until it is refilled, and then every page reloads.
            synchronized (NBKFileScanner.class) {
                try {
                    NBKFileScanner.salesInfos.clear();
                } catch (Exception ignored) {
                } finally {
                    NBKFileScanner.salesInfos = null;
                }
            }
            categoryAdapter.reloadAll();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbk_file_explorer);
        // The loading layout's visibility doubles as a "scan running" flag for scanLibrary and the
        // rescan item, and the pager is the content shown afterwards.
        loadingMaster = findViewById(R.id.loading_master);
        loadingMaster.setLoadingMessage(getString(R.string.searching_in_memory));
        loadingMaster.setContentViewId(R.id.pager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        enableParentActivity(true);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // The adapter is created inside this callback, so the pager has no adapter until the first
        // scan ends.
        scanLibrary(new OnLoadedListener() {
            @Override
            public void onLoaded() {
                categoryAdapter = new CategoryPagerAdapter();
                viewPager = findViewById(R.id.pager);
                int padding = (int) ViewUtils.dpToPx(NBKFileExplorerActivity.this, 4.0F);
                viewPager.setPageMargin(padding);
                //noinspection ConstantConditions
                viewPager.setOffscreenPageLimit(categoryAdapter.getCount());
                viewPager.setAdapter(categoryAdapter);
                // Opens on index 2, which is READY_TO_IMPORT in the adapter's category order.
                viewPager.setCurrentItem(categoryAdapter.getCount() - 1);
            }
        });

        actionModeCallback = new FileExplorerActionModeCallback(this);

        networkReceiver.register(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nbk_file_explorer_view_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Relies on the menu resource giving this item a SearchView as its action view.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search));
        ViewUtils.styleSearchView(searchView);

        try {
            View magImage = searchView.findViewById(R.id.search_mag_icon);
            // Zero-size layout params hide the magnifier icon; if the lookup fails, the error is
            // only logged and the search still works.
            magImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.requestFocus();

        SearchView view = searchView;
        if (view == null) {
            throw new NullPointerException("view == null");
        }
        // onNext casts every item to QueryTextEvent, so the binder's source must emit only that
        // type.
        Observable queryEvents = Observable.create(new SearchViewBinder(view));
        TimeUnit unit = TimeUnit.MILLISECONDS;

        // The shared computation scheduler runs the debounce timer.
        Scheduler scheduler = Schedulers.computation();
        // A query passes once typing pauses for a second. Delivery moves to the main thread
        // because onNext touches views and fragments.
        Observable debouncedQueries = queryEvents.debounce(1000, unit, scheduler)
                .observeOn(AndroidSchedulers.mainThread());

        Observer observer = new Observer() {
            @Override
            public void onNext(Object value) {
                QueryTextEvent event = (QueryTextEvent) value;
                query = event.queryText.toString().trim();
                if (highlighter != null) {
                    highlighter.setQuery(query);
                }

                SearchView.SearchAutoComplete autoComplete = searchView.findViewById(R.id.search_src_text);
                autoComplete.dismissDropDown();

                // Operators are spelled out before filtering, e.g. "a&!b" first becomes "a&NOTb"
                // and then "aANDNOTb".
                String pos = query.replace("!", "NOT").replace("&", "AND");
                // Before the scan finishes there are no pages, so the filter is not applied; a
                // query with text only shows the searching toast.
                if (categoryAdapter == null || categoryAdapter.explorers == null) {
                    if (StringChecks.hasText(query))
                        ToastHelper.getInstance().makeToastFromResource(R.string.searching_in_memory,
                                Toast.LENGTH_LONG, NBKFileExplorerActivity.this).show();
                } else {
                    for (int i = 0; i < categoryAdapter.explorers.size(); i++) {
                        ((NBKFileExplorer) categoryAdapter.explorers.get(i)).setFilter(pos);
                    }
                }

                // Only a submitted query hides the keyboard; a pause in typing leaves it open.
                if (event.isSubmitted) {
                    try {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        };
        // An observer that is not already a Subscriber is wrapped in a bridge before
        // subscribing.
        if (observer instanceof Subscriber) {
            debouncedQueries.subscribe((Subscriber) observer);
        } else {
            debouncedQueries.subscribe(new ObserverBridge<>(observer));
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The drawer closes for every item, before the item is handled.
        closeDrawer();
        switch (item.getItemId()) {
            case R.id.action_rescan:
                // Ignored while a scan is running, as shown by the visible loading layout.
                if (loadingMaster.loadingLayout.getVisibility() == View.VISIBLE)
                    return true;

                query = "";
                searchView.onActionViewCollapsed();

                scanLibrary(new OnLoadedListener() {
                    @Override
                    public void onLoaded() {
                        // After the first scan the adapter already exists, so a rescan only
                        // reloads its pages.
                        if (categoryAdapter != null)
                            categoryAdapter.reloadAll();
                    }
                });
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shows the loading layout, hides the tabs and starts a fresh loader; on completion it runs
     * onLoaded, then shows the pager and tabs. It returns at once while a scan is running, and
     * then the caller's onLoaded never runs.
     */
    public final void scanLibrary(final OnLoadedListener onLoaded) {
        if (loadingMaster.loadingLayout.getVisibility() == View.VISIBLE)
            return;

        loadingMaster.showLoading(false);
        tabLayout.setVisibility(View.GONE);

        scanner = new NBKFileScanner(this);
        scanner.registerListener(scanner.getId(), new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader loader, Object data) {
                // The listener removes itself, so it fires once per loader.
                loader.unregisterListener(this);

                // Runs before showContent so the adapter is attached by the time the pager becomes
                // visible.
                if (onLoaded != null)
                    onLoaded.onLoaded();

                loadingMaster.showContent();
                tabLayout.setVisibility(View.VISIBLE);
            }
        });
        // forceLoad starts the background work directly, without a LoaderManager.
        scanner.forceLoad();
    }

    @Override
    public final void onResume() {
        super.onResume();

        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_import_sdcard);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        scanner.cancelLoad();
        // we want release registration on destroy
        try {
            // unregisterReceiver throws if the receiver is not registered; that error is ignored
            // so destruction goes on.
            unregisterReceiver(networkReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Assumes the first scan has completed; the pager's position indexes the adapter's fragment
     * list, and each fragment is cast to NBKFileExplorer.
     */
    public final NBKFileExplorer getCurrentExplorer() {
        return (NBKFileExplorer) categoryAdapter.getItem(viewPager.getCurrentItem());
    }

    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
            //noinspection all
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
            //noinspection all
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            // Reapplies the regular font to the tabs, then resyncs the action mode with the newly
            // visible page's counts.
            FontApplier.apply(tabLayout, Font.REGULAR.getTypeface());
            NBKFileExplorer current = getCurrentExplorer();
            updateSelection(NBKFileExplorerActivity.this, current.getItemCount(), current.getSelectedCount());
        }
    };


    public FileSource.AdapterCallback selectionListener = new FileSource.AdapterCallback() {
        @Override
        public void onSelectionChanged(FileSource explorer) {
            // Only the visible page's changes update the action mode, but every change re-links
            // the tabs to the pager so the titles re-read their item counts.
            if (getCurrentExplorer().getFileSource().equals(explorer))
                updateSelection(NBKFileExplorerActivity.this, explorer.getItemCount(), explorer.getSelectedCount());

            tabLayout.setupWithViewPager(viewPager);
        }
    };

    public interface OnLoadedListener {
        void onLoaded();
    }

    /**
     * With a selection it starts the action mode once and sets a title such as "2/10" for 2 of 10
     * items, so selectionMenuItem must already be set; with none selected it finishes any open
     * mode.
     */
    public static void updateSelection(NBKFileExplorerActivity activity, int itemCount, int selectedCount) {
        if (selectedCount > 0) {
            if (activity.actionMode == null)
                activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);

            activity.selectionMenuItem.setTitle(BidiClassifier.wrap(-1, selectedCount + "/" + itemCount));
        } else {
            if (activity.actionMode != null)
                activity.actionMode.finish();
        }
    }

    public final class CategoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page order is TO_BUY, SUBSCRIBABLE, READY_TO_IMPORT, unlike the enum's declaration
         * order; the pager position indexes this array.
         */
        public NBKFileScanner.Category[] categories = new NBKFileScanner.Category[]{
                NBKFileScanner.Category.TO_BUY,
                NBKFileScanner.Category.SUBSCRIBABLE,
                NBKFileScanner.Category.READY_TO_IMPORT
        };

        public ArrayList explorers;

        /**
         * Builds one fragment per category up front. Each gets its category under the "category"
         * argument, the shared selectionListener, and a ClickHandler with the light highlight
         * color.
         */
        public CategoryPagerAdapter() {
            super(NBKFileExplorerActivity.this.getSupportFragmentManager());
            explorers = new ArrayList<>(categories.length);

            for (NBKFileScanner.Category cat : categories) {
                NBKFileExplorerFragment explorer = new NBKFileExplorerFragment();
                Bundle params = new Bundle();
                params.putSerializable("category", cat);
                explorer.setArguments(params);
                explorer.adapterListener = selectionListener;

                ClickHandler clickHandler = new ClickHandler();
                clickHandler.highlightColor = getResources().getColor(R.color.highlight_text_color_light);
                NBKFileExplorerActivity.this.highlighter = clickHandler;
                explorer.itemCallback = clickHandler;

                explorers.add(explorer);
            }
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            int count = 0;
            Fragment f = getItem(position);
            if (f instanceof NBKFileExplorer)
                count = ((NBKFileExplorer) getItem(position)).getItemCount();

            // Appends the page's item count, embedded right to left, e.g. a title followed by
            // " (5)". A page that is not an NBKFileExplorer shows 0.
            String s = BidiClassifier.wrap(-1, " (" + count + ")");
            return categories[position].getTitle() + s;
        }

        @Override
        public final int getCount() {
            return categories.length;
        }

        @Override
        public final Fragment getItem(int position) {
            return (Fragment) explorers.get(position);
        }

        /**
         * Each stored fragment is treated as an NBKFileExplorer and told to reload.
         */
        public final void reloadAll() {
            for (NBKFileExplorer explorer : (ArrayList<NBKFileExplorer>) explorers) {
                explorer.reload();
            }
        }
    }

    /**
     * Posted by the older import lists (NBKFileExplorerBaseFragment) when the files of a list
     * changed.
     */
    public static final class ExplorerEvent {
        public final NBKFileExplorerBaseFragment.ExplorerType type;

        public ExplorerEvent(NBKFileExplorerBaseFragment.ExplorerType type) {
            this.type = type;
        }
    }
}
