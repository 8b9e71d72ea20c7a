/*
 * Main library screen. Before super.onCreate it writes drawer, search toolbar and update-check
 * flags into its own launching intent, so they are already on the intent while the base class is
 * created. It supplies a pager of four tabs (owners, subjects, favourites, all books), building
 * each tab's fragment from a LibraryPage value and tagging it with that page's fullName. On
 * Android 13 and later it asks for notification permission if it is not yet granted. onResume
 * marks the library entry as selected in the drawer.
 */
package org.valrito.noorreader.library.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.IndexedClickListener;
import unnamed.BaseLibraryActivity;
import unnamed.LibraryListAdapter;
import unnamed.OwnersFragment;
import androidx.viewpager.widget.PagerAdapter;
import unnamed.Shelf;
import unnamed.SubjectsFragment;

public class LibraryActivity extends BaseLibraryActivity {
    /**
     * CLEAR_TOP reuses an existing LibraryActivity in the task and closes any activities above it
     * instead of stacking a second copy.
     */
    public static void start(Context cxt) {
        Intent i = new Intent(cxt, LibraryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        cxt.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent()
            .putExtra("include_drawer", true)
            .putExtra("include_search_toolbar", true)
            .putExtra("check_for_update", true);

        super.onCreate(savedInstanceState);

        setTitle(R.string.library);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request; 110 is the request code returned to the permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 110);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new LibraryPagerAdapter();
    }

    /**
     * Tab kinds. fullName gives the fragment tag, for example "LibraryPage_ALL_BOOK", and getTitle
     * resolves the title string through the application context. SEARCH is never added to the
     * pager's pages, so getItem never builds it.
     */
    public enum LibraryPage {
        ALL_BOOK(R.string.library_page_all),
        FAVORITE_BOOK(R.string.library_page_favorite),
        SUBJECTS(R.string.library_page_subject),
        OWNERS(R.string.library_page_owners),
        SEARCH(R.string.search);

        private final int titleResId;

        LibraryPage(int resId) {
            this.titleResId = resId;
        }

        public String fullName() {
            return "LibraryPage_" + this.name();
        }

        public String getTitle() {
            return ReaderApp.appContext.getString(this.titleResId);
        }

    }

    public static final int DEFAULT_VALUE = 0;

    public final class LibraryPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<LibraryPage> pages = new ArrayList<>();

        /**
         * Insertion order sets tab positions: 0 OWNERS, 1 SUBJECTS, 2 FAVORITE_BOOK, 3 ALL_BOOK;
         * getPageTitle(2) therefore returns the favourites title.
         */
        public LibraryPagerAdapter() {
            super(LibraryActivity.this.getSupportFragmentManager());
            pages.add(LibraryPage.OWNERS);
            pages.add(LibraryPage.SUBJECTS);
            pages.add(LibraryPage.FAVORITE_BOOK);
            pages.add(LibraryPage.ALL_BOOK);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet, so each fragment is built once per adapter lifetime.
            LibraryPage pageType = pages.get(i);

            switch (pageType) {
            case ALL_BOOK: {
                final GeneralDynamicFragment fragment = new LibraryFragment();

                LibraryListAdapter listAdapter = new LibraryListAdapter(LibraryActivity.this);
                // Sorting follows the configured library order; setFilter requires that value to
                // be an OrderBy.
                listAdapter.getFilter().setFilter(LibraryFilter.Filter.ORDER_BY, Configuration.getInstance().getLibraryOrder());

                // shown when the library is empty
                LayoutInflater inflater = LayoutInflater.from(LibraryActivity.this);
                // The empty-library hint is inflated without a parent and handed to the fragment,
                // which decides when to show it.
                View emptyView = inflater.inflate(R.layout.layout_hint_empty_library, null);

                // clickListener is a field initialised during construction, so it already exists
                // when the pager calls getItem.
                emptyView.findViewById(R.id.btn_store).setOnClickListener(clickListener);
                emptyView.findViewById(R.id.btn_browse_sdcard).setOnClickListener(clickListener);

                fragment.setDataSource(listAdapter);
                fragment.fragmentTag = pageType.fullName();
                fragment.emptyView = emptyView;
                return fragment;
            }
            case FAVORITE_BOOK: {
                GeneralDynamicFragment fragment = new LibraryFragment();

                Shelf favoriteShelf = LibraryDataProvider.getInstance().getFavoriteShelf();
                // With no favourite shelf the fragment gets no data source at all; otherwise the
                // list is restricted to that shelf's id and sorted like the all-books tab.
                if (favoriteShelf != null) {
                    LibraryListAdapter adapter = new LibraryListAdapter(LibraryActivity.this);
                    LibraryFilter filter = adapter.getFilter();
                    filter.setFilter(LibraryFilter.Filter.SHELF, favoriteShelf.getId());
                    filter.setFilter(LibraryFilter.Filter.ORDER_BY, Configuration.getInstance().getLibraryOrder());
                    fragment.setDataSource(adapter);
                }

                // Swipe refresh is turned off on the favourites tab whether or not a shelf exists.
                fragment.disableSwipeRefresh();
                fragment.fragmentTag = pageType.fullName();
                return fragment;
            }
            case SUBJECTS: {
                GeneralDynamicFragment fragment = new SubjectsFragment();
                fragment.fragmentTag = pageType.fullName();
                return fragment;
            }
            case OWNERS: {
                GeneralDynamicFragment fragment = new OwnersFragment();
                fragment.fragmentTag = pageType.fullName();
                return fragment;
            }
            default:
                break;
            }

            return null;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Highlights the library entry in the drawer each time the screen comes back to the front.
        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_library);
    }

    @Override
    public int getDrawerActionId() {
        return R.id.action_library;
    }

    public final IndexedClickListener clickListener = new IndexedClickListener(1, this);
}
