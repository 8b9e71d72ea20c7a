/*
 * Hosts the store screen: a tabbed pager of store fragments, plus a search-results fragment,
 * inside one view flipper. initToolbar reads the intent to pick the store language and tab names,
 * and TabsAdapter builds one fragment per recognised tab name. reloadContent then pushes the
 * stored card view mode into those fragments and, when refreshing, reloads them and repeats the
 * current search. Lifecycle callbacks, token changes and display-menu picks all funnel into
 * reloadContent. initToolbar must run before reloadContent, because pagerAdapter is created there.
 */
package org.valrito.noorreader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderDrawerActivity;
import org.valrito.noorreader.fragment.StoreSeriesFragment;
import org.valrito.noorreader.store.SeriesFilter;
import org.valrito.noorreader.store.StoreService;

import unnamed.AlertDialogs;
import unnamed.AuthService;
import unnamed.Analytics;
import unnamed.AuthorsFragment;
import unnamed.CollectionsFragment;
import unnamed.CommandListener;
import unnamed.DashboardFragment;
import unnamed.DisplayMenu;
import unnamed.LoadableFragment;
import unnamed.SearchResultsFragment;
import unnamed.SearchTracker;
import unnamed.SeriesFilterProvider;
import unnamed.StringUtils2;
import unnamed.SubjectFilterProvider;
import unnamed.SubjectsFragment;
import unnamed.ViewUtils;

public class StoreActivity extends ReaderDrawerActivity {

	public enum Category {
		COLLECTION, PACKAGE, AUTHOR, POPULAR, TOP_FREE_DOWNLOAD, TOP_PAYED, OTHERS_DOWNLOAD, SUBJECT
	}

	/**
	 * Flipper child 0 holds the tab pager and child 1 holds the search results, as used by
	 * showSearchResults and the search collapse listener.
	 */
	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private DisplayMenu displayMenu;
	private SearchView searchView;
	private View searchButtonView;
	private View displayTypeView;
	private ViewFlipper viewFlipper;
	private SearchResultsFragment searchFragment;
	/**
	 * Only assigned in setCardViewMode; onResume compares it with the stored mode to spot a mode
	 * changed elsewhere.
	 */
	private Configuration.CardViewMode cardViewMode;
	/**
	 * DEFAULT means no language filter is added to any tab and back navigation is not enabled.
	 */
	private StoreService.StoreLanguage storeLanguage;
	/**
	 * Index of the flipper child saved in onPause and restored in onResume, so an open search
	 * survives a pause.
	 */
	private int displayedChild = 0;
	private MenuItem displayTypeItem;

	private SeriesFilter seriesFilter;

	private SearchTracker searchHelper;

	private TabsAdapter pagerAdapter;
	/**
	 * Tab identifiers from the intent, or a fixed three for view intents; they must be set before
	 * TabsAdapter is built because its constructor reads them.
	 */
	private String[] tabNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing token only shows a dialog; the rest of onCreate still builds the screen.
		// Dismissing the dialog asks for a token, and a resulting token change can trigger a
		// refresh through onTokenChange.
		if (StringUtils2.isEmpty(AuthService.getInstance().getToken())) {
			AlertDialogs.createMessageDialog(this,
					this.getString(R.string.login_is_mandatory),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							requestAuthToken();
						}
					}).show();
		}

		setTitle(R.string.store);
		setContentView(R.layout.store_layout);

		setHomeButtonEnabled(true);

		searchHelper = new SearchTracker(this);

		Analytics.start();

		initToolbar();

		// Toolbar action views can only be found once the layout has run, so each global layout
		// retries the lookups while the fields are still null. The search anchor is handed to
		// searchHelper just once, the first time it is found.
		findViewById(R.id.view_flipper_store).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (searchButtonView == null) {
							searchButtonView = findViewById(R.id.action_search);
							searchHelper.setAnchorView(searchButtonView);
						}
						if (displayTypeView == null) {
							displayTypeView = findViewById(R.id.action_display_type);
						}
					}
				});

		// No refresh here: fragments only receive the card view mode, and onResume decides whether
		// a full reload is needed.
		reloadContent(false);
	}

	@Override
	public void onTokenChange(int status) {
		super.onTokenChange(status);
		// Only statuses 1 and 2 reload fragments and repeat the search; any other status reaches
		// only the superclass.
		switch (status) {
		case 1:
		case 2:
			reloadContent(true);
		}
	}

	private void initToolbar() {
		// Initialize the ViewPager and set an adapter
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.a(Configuration.getInstance().getTabOrder(), 0);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_normal));
		pager = (ViewPager) findViewById(R.id.pager);

		// Null when the intent has no such extra, in which case the adapter builds no tabs unless
		// the view-intent branch below replaces it.
		tabNames = getIntent().getStringArrayExtra("store_tabs");

		if (getIntent().getAction() != null
				&& getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
			// The last path segment, upper-cased, must equal a StoreLanguage constant name, or
			// DEFAULT is used. A view intent always gets the same three tabs.
			try {
				storeLanguage = StoreService.StoreLanguage.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				storeLanguage = StoreService.StoreLanguage.DEFAULT;
			}
			tabNames = new String[] { "store_tab_top_download",
					"store_tab_new", "store_tab_subject" };
			setTitle(getString(R.string.books) + " "
					+ storeLanguage.getTitle());
		} else {
			// Without a "languageId" extra the store falls back to DEFAULT; otherwise the extra is
			// cast to StoreLanguage.
			storeLanguage = getIntent().getSerializableExtra("languageId") == null ? StoreService.StoreLanguage.DEFAULT
					: (StoreService.StoreLanguage) getIntent().getSerializableExtra("languageId");
		}
		// For a non-default language this filter carries the language value, but TabsAdapter
		// replaces the field with each category tab's own filter.
		seriesFilter = new SeriesFilter();
		if (storeLanguage != StoreService.StoreLanguage.DEFAULT) {
			seriesFilter.addFilter(SeriesFilter.Filter.LANGUAGE,
					storeLanguage.getValue());
			setBackNavigationEnabled(true);
		}

		// Built after tabNames and storeLanguage are set, since its constructor reads both.
		pagerAdapter = new TabsAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		// Converts 4 dp to pixels for the gap between pages; for example, a display density of 2.0
		// gives 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabStrip.setViewPager(pager);
		// Keeps up to three pages on each side of the current one alive, so switching between
		// nearby tabs does not recreate their fragments.
		pager.setOffscreenPageLimit(3);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
		// Opens on the last tab; with the three view-intent tabs this is index 2, the subjects
		// tab. With no tabs the count is 0, so the index passed is -1.
		pager.setCurrentItem(pagerAdapter.getCount() - 1);

		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper_store);

		// The search fragment lives outside the pager, in its own frame inside flipper child 1.
		searchFragment = new SearchResultsFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		transaction.add(R.id.searchFrameForFragment, searchFragment);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads when the user is logged out or when the stored mode differs from the field. The
		// field stays null until the display menu sets it, so any non-null stored mode counts as a
		// change on the first resume.
		if (!AuthService.getInstance().isLoggedIn() || cardViewMode != Configuration.getInstance().getCardViewMode()) {
			updateDisplayTypeIcon();
			reloadContent(true);
		}
		Configuration.getInstance().setLastSection(R.string.mnu_store);
		// viewFlipper is assigned in initToolbar, and the null check guards the restore in case it
		// was not found.
		if (viewFlipper != null) {
			viewFlipper.setDisplayedChild(displayedChild);
		}
		searchHelper.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (viewFlipper != null) {
			displayedChild = viewFlipper.getDisplayedChild();
		}
		searchHelper.pause();
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		hideDisplayMenu();
		reloadContent(false);
	}

	private void showSearchResults(String query) {
		// An empty submitted query returns to the tab pager rather than running a search.
		if (query.isEmpty()) {
			viewFlipper.setDisplayedChild(0);
			return;
		}

		viewFlipper.setDisplayedChild(1);
		searchFragment.search(query);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.store_view_menu, menu);

		// Kept so updateDisplayTypeIcon can change the icon later; until this runs that method
		// does nothing.
		displayTypeItem = menu.findItem(R.id.action_display_type);

		updateDisplayTypeIcon();

		MenuItem item = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView
				.setQueryHint(ViewUtils.styleHint(
						getString(R.string.search_hint_list),
						getResources().getColor(R.color.toolbar_textColor)));

		ViewUtils.styleSearchView(searchView, Color.WHITE);
		ViewUtils.styleTextView(((TextView) searchView
				.findViewById(R.id.search_src_text)));

		// Searches run only on submit; typing does nothing, and the keyboard is hidden after a
		// submit.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				showSearchResults(query);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						searchView.getWindowToken(), 0);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});

		MenuItemCompat.setOnActionExpandListener(item,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Closing the search action always returns the flipper to the tab pager.
						viewFlipper.setDisplayedChild(0);
						return true;
					}
				});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer is closed for every menu item, including those passed to the superclass.
		closeDrawer();
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_display_type:
			showDisplayMenu();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void reloadContent(boolean refresh) {
		// Always pushes the current card mode; with refresh true each loadable fragment also
		// reloads. The search is repeated with the current query text, or an empty string before
		// the menu creates searchView.
		pagerAdapter.refreshFragments(refresh);
		if (searchFragment != null) {
			searchFragment.setCardViewMode(Configuration.getInstance().getCardViewMode());
			if (refresh) {
				String query = ((searchView != null && searchView.getQuery() != null) ? searchView
						.getQuery().toString() : "");
				searchFragment.search(query);
			}
		}
	}

	/**
	 * Persists the choice, updates the toolbar icon and re-applies the mode to fragments without
	 * reloading their data.
	 */
	private void setCardViewMode(Configuration.CardViewMode mode) {
		cardViewMode = mode;
		Configuration.getInstance().setCardViewMode(mode);
		updateDisplayTypeIcon();
		reloadContent(false);
	}

	private void updateDisplayTypeIcon() {
		if (displayTypeItem != null) {
			// A mode not listed here leaves the current icon unchanged.
			switch (Configuration.getInstance().getCardViewMode()) {
			case FULL:
				displayTypeItem.setIcon(R.drawable.ic_action_list_full);
				break;
			case GRID:
				displayTypeItem.setIcon(R.drawable.ic_action_grid);
				break;
			case SIMPLE:
				displayTypeItem.setIcon(R.drawable.ic_action_list_simple);
				break;
			}
		}
	}

	/**
	 * The popup is created once and reused; its checked item is re-synced with the stored mode on
	 * every show. It is anchored to the view found by the global layout listener.
	 */
	private void showDisplayMenu() {
		if (displayMenu == null) {
			displayMenu = new DisplayMenu(this, R.menu.store_display_menu);
			displayMenu.setCheckable(true);
			displayMenu.setCommandListener(displayMenuListener);
		}
		switch (Configuration.getInstance().getCardViewMode()) {
		case FULL:
			displayMenu.setSelectedItem(R.id.action_list);
			break;
		case GRID:
			displayMenu.setSelectedItem(R.id.action_grid);
			break;
		case SIMPLE:
			displayMenu.setSelectedItem(R.id.action_brief);
			break;
		}
		displayMenu.show(displayTypeView);
	}

	private void hideDisplayMenu() {
		if (displayMenu != null) {
			// Called on configuration change so the popup does not stay tied to an anchor whose
			// position may change.
			displayMenu.hide();
		}
	}

	private CommandListener displayMenuListener = new CommandListener() {
		@Override
		public void onCommand(int id) {
			// Each picked item maps to one card mode: grid to GRID, list to FULL, brief to SIMPLE.
			// Other ids are ignored.
			switch(id) {
				case R.id.action_grid:
					setCardViewMode(Configuration.CardViewMode.GRID);
					break;
				case R.id.action_list:
					setCardViewMode(Configuration.CardViewMode.FULL);
					break;
				case R.id.action_brief:
					setCardViewMode(Configuration.CardViewMode.SIMPLE);
					break;
			}
		}
	};

	/**
	 * Keeps titles and fragments as parallel lists, added in the same step, so a page index
	 * selects both. A tab name that matches no case leaves fragment null and is skipped, so page
	 * indices can be lower than the positions of names in tabNames.
	 */
	public class TabsAdapter extends FragmentPagerAdapter {

		private List<String> titles = new ArrayList<>();
		private List<Fragment> fragments = new ArrayList<>();

		public TabsAdapter(FragmentManager fm) {
			super(fm);
			if (StoreActivity.this.tabNames != null) {
				fragments = new ArrayList<>(
						StoreActivity.this.tabNames.length);
				titles = new ArrayList<>(
						StoreActivity.this.tabNames.length);
				for (int i = 0; i < StoreActivity.this.tabNames.length; i++) {
					// Each tab gets its own provider, so one tab's filters are kept apart from
					// another's.
					SeriesFilterProvider provider = new SeriesFilterProvider(
							StoreActivity.this);
					Fragment fragment = null;
					int titleId = 0;
					switch (StoreActivity.this.tabNames[i]) {
					case "store_tab_top_download":
						titleId = R.string.store_page_top_free_download;
						// Each category tab replaces the activity's seriesFilter with its
						// provider's filter, adds its category and, for a non-default language,
						// the language. After the loop the field holds the filter of the last such
						// tab.
						StoreActivity.this.seriesFilter = provider
								.createFilter();
						StoreActivity.this.seriesFilter.addFilter(
								SeriesFilter.Filter.CATEGORY,
								SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD);
						if (StoreActivity.this.storeLanguage != StoreService.StoreLanguage.DEFAULT) {
							StoreActivity.this.seriesFilter
									.addFilter(
											SeriesFilter.Filter.LANGUAGE,
											StoreActivity.this.storeLanguage
													.getValue());
						}
						fragment = new StoreSeriesFragment()
								.setFilterProvider(provider);
						break;
					case "store_tab_top_paid":
						titleId = R.string.store_page_top_paid;
						StoreActivity.this.seriesFilter = provider
								.createFilter();
						StoreActivity.this.seriesFilter.addFilter(
								SeriesFilter.Filter.CATEGORY,
								SeriesFilter.SeriesCategory.TOP_PAID);
						if (StoreActivity.this.storeLanguage != StoreService.StoreLanguage.DEFAULT) {
							StoreActivity.this.seriesFilter
									.addFilter(
											SeriesFilter.Filter.LANGUAGE,
											StoreActivity.this.storeLanguage
													.getValue());
						}
						fragment = new StoreSeriesFragment()
								.setFilterProvider(provider);
						break;
					case "store_tab_new":
						titleId = R.string.store_page_new;
						StoreActivity.this.seriesFilter = provider
								.createFilter();
						StoreActivity.this.seriesFilter.addFilter(
								SeriesFilter.Filter.CATEGORY,
								SeriesFilter.SeriesCategory.NEW);
						if (StoreActivity.this.storeLanguage != StoreService.StoreLanguage.DEFAULT) {
							StoreActivity.this.seriesFilter
									.addFilter(
											SeriesFilter.Filter.LANGUAGE,
											StoreActivity.this.storeLanguage
													.getValue());
						}
						fragment = new StoreSeriesFragment()
								.setFilterProvider(provider);
						break;
					case "store_tab_subject":
						titleId = R.string.store_page_subjects;
						SubjectFilterProvider subjectProvider = new SubjectFilterProvider(
								StoreActivity.this);
						// The subjects tab filters by language only, and only for a non-default
						// language; it sets no category.
						if (StoreActivity.this.storeLanguage != StoreService.StoreLanguage.DEFAULT) {
							subjectProvider.createFilter().addFilter(
									SeriesFilter.Filter.LANGUAGE,
									StoreActivity.this.storeLanguage
											.getValue());
						}
						fragment = new SubjectsFragment()
								.setProvider(subjectProvider);
						break;
					case "store_tab_author":
						titleId = R.string.store_authors;
						fragment = new AuthorsFragment();
						break;
					case "store_tab_collection":
						titleId = R.string.store_page_collections;
						fragment = new CollectionsFragment();
						break;
					// This tab's provider gets no category or language filter added here.
					case "store_tab_all":
						titleId = R.string.store_page_all;
						fragment = new StoreSeriesFragment()
								.setFilterProvider(provider);
						break;
					case "store_tab_dashboard":
						titleId = R.string.store_page_dashboard;
						fragment = new DashboardFragment();
						break;
					}

					if (fragment != null) {
						fragments.add(fragment);
						titles.add(StoreActivity.this.getString(titleId));
					}
				}
			}
		}

		/**
		 * Every StoreSeriesFragment gets the current card mode. A reload happens only when refresh
		 * is true and only for LoadableFragment instances, and a fragment can receive both.
		 */
		public void refreshFragments(boolean refresh) {
			Configuration.CardViewMode cardViewMode = Configuration.getInstance().getCardViewMode();
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) instanceof StoreSeriesFragment) {
					((StoreSeriesFragment) fragments.get(i))
							.setCardViewMode(cardViewMode);
				}
				if (refresh && fragments.get(i) instanceof LoadableFragment) {
					((LoadableFragment) fragments.get(i)).reload();
				}
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			// Uses the titles size, which always equals the fragments size because both lists grow
			// together.
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

}
