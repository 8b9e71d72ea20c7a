/*
 * Shows the library either as a four-tab pager of owners, subjects, favorite books and all books,
 * or, when launched with a subject or owner extra, as a single book list filtered to it. onCreate
 * picks the ViewMode from the intent, builds the pager and the search fragment in
 * checkServerConnection, restores the selected tab and sets up the order and display popup menus.
 * refreshList pushes the stored card view mode and the current ordering into the pages and the
 * search fragment, reloading them when forced. A ViewFlipper moves to child 1 while a search of
 * two or more characters runs and back to child 0 otherwise, and order and display choices are
 * kept in Configuration.
 */
package org.valrito.noorreader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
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
import org.valrito.noorreader.app.Configuration.CardViewMode;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.ReaderDrawerActivity;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.library.LibraryService.OrderBy;

import unnamed.BookListFragment;
import unnamed.BookListTask;
import unnamed.CommandListener;
import unnamed.DisplayMenu;
import unnamed.FavoriteBooksFragment;
import unnamed.FavoriteBooksTask;
import unnamed.LibraryPage;
import unnamed.Owner;
import unnamed.OwnersFragment;
import unnamed.OwnersTask;
import unnamed.SearchTracker;
import unnamed.Subject;
import unnamed.SubjectsFragment;
import unnamed.SubjectsTask;
import unnamed.TextFormatter;
import unnamed.ViewUtils;
import unnamed.AuthService;

public class LibraryActivity extends ReaderDrawerActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private LibraryPagerAdapter pagerAdapter;

    private ViewFlipper flipper;
    private String tag = LibraryActivity.class.getSimpleName();
    private BookListFragment searchFragment;
    /**
     * Read in onCreate before checkServerConnection applies it to the tab strip, so that order
     * must be kept.
     */
    private int tabIndicatorColor = 0;
    private View orderByView;
    private View displayTypeView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private SearchTracker tourHelper;
    private LibraryTabType selectedTab;
    private DisplayMenu orderMenu;
    private DisplayMenu displayMenu;
    private MenuItem displayTypeItem;
    private LibraryService.OrderBy orderBy;
    private Subject subject;
    private Owner owner;
    private ViewMode viewMode;
    /**
     * Remembers the flipper's displayed child from onPause so onResume can show it again.
     */
    private int flipperChild = 0;

    /**
     * Declaration order gives ordinals 0 to 3, which serve as pager positions and as indices into
     * the adapter's page list; reordering the constants changes both tab order and page lookup.
     */
    public enum LibraryTabType {
        OWNERS(R.string.library_page_owners),
        SUBJECTS(R.string.library_page_subject),
        FAVORITE_BOOK(R.string.library_page_favorite),
        ALL_BOOK(R.string.library_page_all);

        private int titleResId;

        LibraryTabType(int resid) {
            titleResId = resid;
        }

        public String getTitle() {
            return ReaderApp.getContext().getResources().getString(this.titleResId);
        }
    }

    /**
     * The subject and owner intents both carry drawer_show false; onCreate reads the serialized
     * object back with getSerializableExtra.
     */
    public static Intent createSubjectIntent(Context context, Subject subject) {
        Intent intent = new Intent(context, LibraryActivity.class);
        intent.putExtra("subject", subject).putExtra("drawer_show", false);
        return intent;
    }

    public static Intent createOwnerIntent(Context context, Owner owner) {
        Intent intent = new Intent(context, LibraryActivity.class);
        intent.putExtra("owner", owner).putExtra("drawer_show", false);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subject = (Subject) getIntent().getSerializableExtra("subject");
        owner = (Owner) getIntent().getSerializableExtra("owner");

        // If both extras are present, the subject wins because it is checked first.
        viewMode = ViewMode.COMPLETE_LIBRARY;
        if (subject != null)
            viewMode = ViewMode.JUST_BOOKS_OF_SUBJECT;
        else if (owner != null)
            viewMode = ViewMode.JUST_BOOKS_OF_OWNER;

        setConfirmExit(true);

        String title = getString(R.string.library);
        switch (viewMode) {
            case JUST_BOOKS_OF_SUBJECT:
                title = subject.getTitle();
                break;
            case JUST_BOOKS_OF_OWNER:
                title = owner.getName();
                break;
        }

        setTitle(title);
        TextView titleView = getTitleTextView();
        // Single line, marquee ellipsizing, a repeat limit of -1 (scroll forever) and focusability
        // make a long subject or owner name scroll instead of being cut.
        if (titleView != null) {
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setFocusable(true);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setHorizontallyScrolling(true);
            titleView.setFocusableInTouchMode(true);
            titleView.setFreezesText(true);
        }

        setContentView(R.layout.library_layout);

        setCheckUpdateOnResume(true);

        tabIndicatorColor = getResources().getColor(R.color.tab_indicator);
        // initToolbar is true only in the subject or owner modes; there the screen gets back
        // navigation and the drawer is locked closed.
        if (initToolbar()) {
            setBackNavigationEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        tourHelper = new SearchTracker(this);

        orderBy = Configuration.getInstance().getOrderBy();
        if (orderBy == null)
            orderBy = LibraryService.OrderBy.TITLE;

        // Must run before the tab restoration below and before refreshList, because it assigns
        // pager, pagerAdapter, flipper and searchFragment.
        checkServerConnection();
        // The order-by and display-type views belong to the toolbar menu and may not exist until a
        // layout pass, so they are looked up on global layout; each is cached once found, and the
        // order view is also given to the SearchTracker as its anchor.
        findViewById(R.id.view_flipper).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (orderByView == null) {
                            orderByView = findViewById(R.id.action_order_by);
                            tourHelper.setAnchorView(orderByView);
                        }
                        if (displayTypeView == null) {
                            displayTypeView = findViewById(R.id.action_display_type);
                        }
                    }
                });
        // Tab priority is saved state, then the intent's "lib_tab" extra, then Configuration. With
        // no saved state and no extra, valueOf(null) throws, and an unknown name throws too;
        // either way the catch falls back to the stored tab.
        try {
            LibraryTabType selectedType = null;
            if (savedInstanceState != null && savedInstanceState.getString("lib_tab") != null) {
                selectedType = LibraryTabType.valueOf(savedInstanceState.getString("lib_tab"));
            } else {
                String extraTabName = getIntent().getStringExtra("lib_tab");
                selectedType = LibraryTabType.valueOf(extraTabName);
            }
            pager.setCurrentItem(selectedType.ordinal());
            selectedTab = selectedType;
        } catch (Exception ignore) {
            LibraryTabType selectedType = Configuration.getInstance().getLibraryTab();
            pager.setCurrentItem(selectedType.ordinal());
            selectedTab = selectedType;
        }
        // Both popups report choices to menuListener, which is a field initialized at construction
        // and so already set here.
        orderMenu = new DisplayMenu(this, R.menu.library_order_menu);
        orderMenu.setCheckable(true);
        orderMenu.setCommandListener(menuListener);

        displayMenu = new DisplayMenu(this, R.menu.library_display_menu);
        displayMenu.setCheckable(true);
        displayMenu.setCommandListener(menuListener);

        refreshList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages and search results get a forced reload on each resume unless AuthService reports
        // it is busy.
        if (!AuthService.getInstance().isBusy()) {
            refreshList(true);
        }
        Configuration config = Configuration.getInstance();
        config.setSelectedMenu(R.string.mnu_library);
        // The drawer_show extra is dropped after the first resume, so later reads of this intent
        // no longer find it.
        getIntent().removeExtra("drawer_show");
        if (flipper != null) {
            flipper.setDisplayedChild(flipperChild);
        }

        tourHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (flipper != null) {
            flipperChild = flipper.getDisplayedChild();
        }

        // Only FAVORITE_BOOK is stored as is; leaving on OWNERS or SUBJECTS stores ALL_BOOK, so
        // the next start opens on all books.
        LibraryTabType selectedType = LibraryTabType.values()[pager.getCurrentItem()];
        switch (selectedType) {
            case FAVORITE_BOOK:
                Configuration.getInstance().setLibraryTab(LibraryTabType.FAVORITE_BOOK);
                break;
            case ALL_BOOK:
            default:
                Configuration.getInstance().setLibraryTab(LibraryTabType.ALL_BOOK);
                break;
        }

        tourHelper.stop();
    }

    /**
     * Returns true exactly when the screen is filtered to a subject or an owner.
     */
    private boolean initToolbar() {
        return viewMode != ViewMode.COMPLETE_LIBRARY;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // selectedTab is assigned in onCreate and onRestoreInstanceState, and its name is what
        // gets saved here.
        outState.putString("lib_tab", selectedTab.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // In filtered mode back just closes this screen; otherwise the superclass handles it.
        if (initToolbar()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedTab = LibraryTabType.valueOf(savedInstanceState
                .getString("lib_tab"));
    }

    /**
     * Builds the tab strip, pager, adapter, flipper and search fragment. The tab strip is hidden
     * in filtered mode, where the pager has only one page.
     */
    private void checkServerConnection() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTypeface(Configuration.getInstance().getTypeface(), 0);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_normal));
        pager = (ViewPager) findViewById(R.id.pager);
        if (initToolbar()) {
            tabStrip.setVisibility(View.GONE);
        }
        // The favorites shelf is created under the enum name before the adapter constructor looks
        // it up by that same title.
        LibraryService.getInstance().createShelf(LibraryTabType.FAVORITE_BOOK.name());

        pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the gap between pages; at a density of 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabStrip.setViewPager(pager);
        // A limit of 3 keeps the current page plus three others alive, which covers all four tabs.
        pager.setOffscreenPageLimit(3);

        tabStrip.setIndicatorColor(tabIndicatorColor);

        // Starts on the stored tab; onCreate may move the pager again right after this returns.
        pager.setCurrentItem(Configuration.getInstance().getLibraryTab().ordinal());

        flipper = (ViewFlipper) findViewById(R.id.view_flipper);

        // After recreation the restored search fragment is reused, so a second one is not added to
        // the frame; a new task is set in both cases.
        searchFragment = (BookListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.searchFrameForFragment);
        boolean searchFragmentRestored = searchFragment != null;
        if (!searchFragmentRestored)
            searchFragment = BookListFragment.newInstance(false);

        searchFragment
                .setTask(new BookListTask(this, "", orderBy, getSubjectId(), getOwnerId()));

        if (!searchFragmentRestored)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.searchFrameForFragment, searchFragment).commit();

    }

    private void search(String query) {
        // A query shorter than two characters, including the empty one, shows child 0; for example
        // "a" shows child 0, while "ab" shows child 1, highlights the formatted query and reloads
        // with a new BookListTask.
        if (query.isEmpty() || query.length() < 2) {
            flipper.setDisplayedChild(0);
        } else {
            flipper.setDisplayedChild(1);
            searchFragment.setHighlight(TextFormatter.format(query,
                    TextFormatter.SEARCH_MODE));
            searchFragment
                    .setTask(
                            new BookListTask(this, query,
                                    orderBy,
                                    getSubjectId(), getOwnerId())).reload();

        }
    }

    /**
     * Returns an id only in the matching mode and null otherwise, so BookListTask gets at most one
     * of the two filters.
     */
    private String getSubjectId() {
        return viewMode == ViewMode.JUST_BOOKS_OF_SUBJECT ? subject.getId() : null;
    }

    private String getOwnerId() {
        return viewMode == ViewMode.JUST_BOOKS_OF_OWNER ? owner.getId() : null;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the card view mode after a configuration change; the book lists are not forced
        // to reload.
        refreshList(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.library_view_menu, menu);
        displayTypeItem = menu.findItem(R.id.action_display_type);
        // The toolbar icon mirrors the stored card mode; FULL and any other value use the
        // full-list icon.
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
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(ViewUtils.colorize(getString(R.string.search_hint_list), getResources().getColor(R.color.toolbar_textColor)));
        ViewUtils.setSearchViewColor(searchView, Color.WHITE);
        ViewUtils.applyFont((TextView) searchView.findViewById(R.id.search_src_text));
        // Submit and every text change both call search, so results follow the text as it is
        // typed.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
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
                // Collapsing the search returns the flipper to child 0; expanding changes nothing.
                flipper.setDisplayedChild(0);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        checkAppUpdate();
        boolean result = true;
        switch (menuItem.getItemId()) {
            case R.id.action_order_by:
                // This local shadows the orderBy field and is read from Configuration, defaulting
                // to TITLE, only to pre-check the matching popup entry.
                OrderBy orderBy = Configuration.getInstance().getOrderBy();
                if (orderBy == null)
                    orderBy = OrderBy.TITLE;
                switch (orderBy) {
                    case AUTHOR:
                        orderMenu.setCheckedItem(R.id.order_by_author);
                        break;
                    case READ_DATE:
                        orderMenu.setCheckedItem(R.id.order_by_read_date);
                        break;
                    case IMPORT_DATE:
                        orderMenu.setCheckedItem(R.id.order_by_import_date);
                        break;
                    case TITLE:
                    default:
                        orderMenu.setCheckedItem(R.id.order_by_title);
                        break;
                }
                orderMenu.show(orderByView);
                break;
            case R.id.action_display_type:
                switch (Configuration.getInstance().getCardViewMode()) {
                    case SIMPLE:
                        displayMenu.setCheckedItem(R.id.action_display_brief);
                        break;
                    case FULL:
                    default:
                        displayMenu.setCheckedItem(R.id.action_display_list);
                        break;
                    case GRID:
                        displayMenu.setCheckedItem(R.id.action_display_grid);
                        break;
                }
                displayMenu.show(displayTypeView);
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    /**
     * Display choices change the toolbar icon and card mode without reloading; order choices are
     * stored and force a reload. Unmatched ids are ignored.
     */
    private CommandListener menuListener = new CommandListener() {

        @Override
        public void onCommand(int menuId) {
            switch (menuId) {
                case R.id.action_display_list:
                    displayTypeItem.setIcon(R.drawable.ic_action_list_full);
                    setCardViewMode(CardViewMode.FULL);
                    break;
                case R.id.action_display_brief:
                    displayTypeItem.setIcon(R.drawable.ic_action_list_simple);
                    setCardViewMode(CardViewMode.SIMPLE);
                    break;
                case R.id.action_display_grid:
                    displayTypeItem.setIcon(R.drawable.ic_action_grid);
                    setCardViewMode(CardViewMode.GRID);
                    break;
                case R.id.order_by_title:
                    setOrderBy(OrderBy.TITLE);
                    break;
                case R.id.order_by_author:
                    setOrderBy(OrderBy.AUTHOR);
                    break;
                case R.id.order_by_read_date:
                    setOrderBy(OrderBy.READ_DATE);
                    break;
                case R.id.order_by_import_date:
                    setOrderBy(OrderBy.IMPORT_DATE);
                    break;
            }

        }
    };

    /**
     * Updates the pager pages first, then the search fragment; a forced call rebuilds the search
     * task with the current search text, or an empty one while the search view has not been
     * created yet.
     */
    private void refreshList(boolean force) {
        pagerAdapter.refresh(force);
        if (searchFragment != null) {
            searchFragment
                    .setCardViewMode(Configuration.getInstance().getCardViewMode());

            if (force) {
                String query = "";
                if (searchView != null && searchView.getQuery() != null)
                    query = searchView.getQuery().toString();
                searchFragment
                        .setTask(
                                new BookListTask(this, query,
                                        orderBy, getSubjectId(), getOwnerId()))
                        .reload();
            }
        }
    }

    private void setCardViewMode(CardViewMode cardViewMode) {
        Configuration.getInstance().setCardViewMode(cardViewMode);
        refreshList(false);
    }

    private void setOrderBy(OrderBy order) {
        // The field must change before refreshList, because the tasks it builds read orderBy.
        orderBy = order;

        // Keep user selection for future usage.
        Configuration.getInstance().setOrderBy(order);
        refreshList(true);
    }

    enum ViewMode {
        COMPLETE_LIBRARY, JUST_BOOKS_OF_SUBJECT, JUST_BOOKS_OF_OWNER
    }

    public class LibraryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are indexed by pager position and follow the four-tab layout.
         */
        private final String[] pageTitles = {
                LibraryTabType.OWNERS.getTitle(),
                LibraryTabType.SUBJECTS.getTitle(),
                LibraryTabType.FAVORITE_BOOK.getTitle(),
                LibraryTabType.ALL_BOOK.getTitle()};
        private List<LibraryPage> pages = new ArrayList<LibraryPage>();

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);

            // The all-books list always exists; it sits at the ALL_BOOK position in the full
            // library and is the only page in filtered mode.
            BookListFragment booksFragment = new BookListFragment();
            booksFragment
                    .setTask(new BookListTask(LibraryActivity.this, "", orderBy, getSubjectId(), getOwnerId()));
            if (!initToolbar()) {
                FavoriteBooksFragment favoritesFragment = new FavoriteBooksFragment();
                favoritesFragment
                        .setShelf(LibraryService.getInstance().findShelfByTitle(LibraryTabType.FAVORITE_BOOK.name()));

                favoritesFragment
                        .setTask(new FavoriteBooksTask(LibraryActivity.this, "",
                                orderBy));

                SubjectsFragment subjectFragment = new SubjectsFragment();
                subjectFragment.setTask(new SubjectsTask(LibraryActivity.this));


                OwnersFragment ownersFragment = new OwnersFragment();
                ownersFragment.setTask(new OwnersTask(LibraryActivity.this));

                // Inserting at ordinals 0, 1, 2, 3 in this order works because each index equals
                // the list's current size; reordering these lines would throw
                // IndexOutOfBoundsException.
                pages.add(LibraryTabType.OWNERS.ordinal(), ownersFragment);
                pages.add(LibraryTabType.SUBJECTS.ordinal(), subjectFragment);
                pages.add(LibraryTabType.FAVORITE_BOOK.ordinal(), favoritesFragment);
                pages.add(LibraryTabType.ALL_BOOK.ordinal(), booksFragment);
            } else {
                pages.add(booksFragment);
            }
        }

        public void refresh(boolean force) {
            Configuration.CardViewMode cardViewMode = Configuration.getInstance()
                    .getCardViewMode();

            // In filtered mode the single page at index 0 is the book list.
            LibraryPage booksPage = initToolbar() ? pages.get(0) : pages.get(LibraryTabType.ALL_BOOK.ordinal());

            ((BookListFragment) booksPage)
                    .setCardViewMode(cardViewMode);
            // A forced refresh gives the books page a new task with an empty query and the current
            // order and filters.
            if (force) {
                ((BookListFragment) booksPage)
                        .setTask(
                                new BookListTask(LibraryActivity.this, "",
                                        orderBy, getSubjectId(),
                                        getOwnerId())).reload();
            }

            if (!initToolbar()) {
                FavoriteBooksFragment favoritesPage = (FavoriteBooksFragment) pages
                        .get(LibraryTabType.FAVORITE_BOOK.ordinal());
                favoritesPage.setCardViewMode(cardViewMode);
                if (force)
                    favoritesPage
                            .setTask(new FavoriteBooksTask(
                                    LibraryActivity.this, "", orderBy)).reload();
                // The subjects and owners pages get new tasks and reload on every refresh, whether
                // or not it is forced.
                SubjectsFragment subjectPage = (SubjectsFragment) pages
                        .get(LibraryTabType.SUBJECTS.ordinal());
                subjectPage.setTask(new SubjectsTask(LibraryActivity.this));
                subjectPage.reload();

                OwnersFragment ownersPage = (OwnersFragment) pages
                        .get(LibraryTabType.OWNERS.ordinal());
                ownersPage.setTask(new OwnersTask(LibraryActivity.this));
                ownersPage.reload();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position it has no fragment for yet,
            // and this returns the instance built in the constructor.
            return pages.get(position);
        }
    }

}
