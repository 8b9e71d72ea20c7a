/*
 * Runs the library screen: a TabHost whose four tabs (list, shelf, grouped list, grouped shelf)
 * each have their own adapter and whose tab indicators are hidden. Tabs change only through
 * selectTab, which reloads the tab's adapter, switches the tab, saves it as the current and
 * default tab, and reapplies the saved sort order. Listener objects built with this activity reach
 * its private state through the public static helpers. onResume registers the notification
 * observer and the import listener and offers a bulk import when the list is empty, and onPause
 * undoes those registrations. A tap opens a single-document book or shows an action dialog, and a
 * long press shows the document menu.
 */
package org.valrito.noorreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.valrito.bookserivce.AppNotificationManager;
import org.valrito.bookserivce.ImportManager;
import org.valrito.bookserivce.ImportManager.ImportListener;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.actionbar.LibraryActionBar;
import org.valrito.noorreader.actionbar.LibraryBottomBar;
import org.valrito.noorreader.actionbar.SearchBar;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;
import org.valrito.widget.ExpandableShelfView;
import org.valrito.widget.GridShelfView;
import org.valrito.widget.ScreenCutter;

import unnamed.NotificationUpdater;
import unnamed.MessageDialog;
import unnamed.DialogButtons;
import unnamed.DocumentMenu;
import unnamed.ActionDialog;
import unnamed.BookListAdapter;
import unnamed.BookShelfAdapter;
import unnamed.GroupedBookAdapter;
import unnamed.SortableBookAdapter;
import unnamed.ContextMenuBuilder;
import unnamed.PopupDialog;
import unnamed.TextFormatter;
import unnamed.SortOrder;
import unnamed.DocumentInfo;
import unnamed.Book;
import unnamed.BookIdUtil;
import unnamed.CommandListener;
import unnamed.BookOpener;
import unnamed.AppSettings;
import unnamed.FontType;
import unnamed.OptionsMenu;
import unnamed.BookFileFilter;
import unnamed.ContentListenerImpl;
import unnamed.BulkImportListener;
import unnamed.GroupExpandListener;
import unnamed.ItemLongPressListener;
import unnamed.NotificationObserver;
import unnamed.CommandHandler;
import unnamed.GroupCommandHandler;
import unnamed.AdapterChangeObserver;
import unnamed.ImportEventHandler;
import unnamed.ContentListener;
import unnamed.ItemClickListener;
import unnamed.TabType;

/**
 * Represents library screen.
 */
public class LibraryViewActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * The main content container, which setupViews hides when the list has no books.
	 */
	private ScreenCutter screenCutter;
	/**
	 * Created on first use in postNotification and reused afterwards, and removed from the view's
	 * queue in onPause.
	 */
	private NotificationUpdater notificationRunnable;
	private AppNotificationManager notificationManager;
	private PopupDialog popupDialog;

	/**
	 * Static entries so the listener classes can reach the private tab, order and menus.
	 */
	public static void selectTab(LibraryViewActivity activity, TabType tab) {
		// Delegates to the private overload, which does nothing when the tab is null or already
		// shown.
		activity.selectTab(tab);
	}

	public static void applySortOrder(LibraryViewActivity activity, SortOrder order) {
		// Delegates to the private applySortOrder, which also saves the order to settings.
		activity.applySortOrder(order);
	}

	public static SortOrder getCurrentOrder(LibraryViewActivity activity) {
		return activity.currentOrder;
	}

	public static OptionsMenu getOrderMenu(LibraryViewActivity activity) {
		return activity.orderMenu;
	}

	public static OptionsMenu getGroupMenu(LibraryViewActivity activity) {
		return activity.groupMenu;
	}

	/**
	 * Reloads the books of the tab shown.
	 */
	public static void refresh(LibraryViewActivity activity) {
		// Unlike selectTab, this reloads the current tab even when it is already shown. currentTab
		// must be set, because switching on a null enum throws NullPointerException.
		activity.prepareTab(activity.currentTab);
		activity.refreshViews();
	}

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are refreshed first so that the theme, fonts and version checks below read
		// current values.
		AppSettings.getInstance().refreshSettings();
		// setTheme and requestWindowFeature both have to run before setContentView in order to
		// take effect.
		setTheme(AppSettings.getInstance().getThemeResId());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.library_layout);
		screenCutter = findViewById(R.id.main_layout);
		emptyLibraryView = findViewById(R.id.empty_library_view);
		gotoStoreButton = findViewById(R.id.goto_store);
		emptyLibraryLabel = findViewById(R.id.library_empty);
		
		gotoStoreButton.setOnClickListener(this);
		gotoStoreButton.setTypeface(
				AppSettings.getInstance().getFont(FontType.MESSAGE));
		emptyLibraryLabel.setTypeface(
				AppSettings.getInstance().getFont(FontType.MESSAGE));				
		
		actionBar = findViewById(R.id.action_bar);
		actionBar.setCommandListener(commandListener);
		bottomBar = findViewById(R.id.library_bottom_bar);
		
		resultCountLabel = bottomBar.findViewById(R.id.result_count_label);
		resultCount = bottomBar.findViewById(R.id.result_count);
		resultCountLabel.setTypeface(
				AppSettings.getInstance().getFont(FontType.MESSAGE));
		resultCount.setTypeface(
				AppSettings.getInstance().getFont(FontType.MESSAGE));
		// The result count shows zero until an adapter reports otherwise.
		resultCount.setText(TextFormatter.format("0",TextFormatter.DEFAULT_STYLE));
		bottomBar.setCommandListener(commandListener);
		searchBar = findViewById(R.id.search_bar);
		searchBar.setInstantSearch(true);
		searchBar.hide();
		searchBar.setCommandListener(commandListener);
		
		notificationView = findViewById(R.id.notification);
		orderMenu = new OptionsMenu(this, R.menu.lirbary_order_menu);
		// In a version that is not full, the download-date, read-date and rate orders are hidden
		// from the order menu.
		if (!AppSettings.getInstance().isFullVersion()) {
			orderMenu.hideItems(new int[] { R.id.order_by_download_date,
					R.id.order_by_read_date, R.id.order_by_rate });
		}
		orderMenu.setListener(commandListener);
		groupMenu = new OptionsMenu(this, R.menu.lirbary_group_menu);
		if (!AppSettings.getInstance().isFullVersion()) {
			groupMenu.hideItems(new int[] { R.id.groupby_tag });
		}
		groupMenu.setListener(groupCommandListener);
		bookList = findViewById(R.id.book_List);
		bookShelf = findViewById(R.id.book_shelf);
		expandableBookList = findViewById(R.id.expandable_book_list);
		expandableBookShelf = findViewById(R.id.expandable_book_shelf);

		// The adapters must exist before setupViews binds them to their views.
		listAdapter = new BookListAdapter();
		shelfAdapter = new BookShelfAdapter(this);
		groupedListAdapter = new GroupedBookAdapter(this, true);
		groupedShelfAdapter = new GroupedBookAdapter(this, false);
		// Only the list and shelf adapters report their changes to adapterObserver.
		listAdapter.registerDataSetObserver(adapterObserver);
		shelfAdapter.registerDataSetObserver(adapterObserver);

		setupViews();
		try {
			// The tab named by the intent's "tab_name" extra is used as given unless it is a shelf
			// or grouped type, which is replaced by the saved default of that kind. For example, a
			// shelf name opens the default shelf tab. A null result makes selectTab do nothing,
			// and any exception falls back to the default shelf tab.
			TabType currentTab = TabType.fromName(getIntent().getStringExtra(
					"tab_name"));
			if (currentTab != null && currentTab.isShelf())
				currentTab = AppSettings.getInstance().getDefaultShelfTab();
			else if (currentTab != null && currentTab.isGrouped())
				currentTab = AppSettings.getInstance().getDefaultGroupedTab();

			selectTab(currentTab);
		} catch (Exception e) {
			selectTab(AppSettings.getInstance().getDefaultShelfTab());
		}
		// Obtained here and first used in onResume.
		notificationManager = AppNotificationManager.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each registration here is undone in onPause, using the same observer and listener
		// instances that the fields hold.
		postNotification();
		notificationManager.registerObserver(notificationObserver);
		ImportManager.getInstance().registerImportListener(importListener);

		// An empty list triggers a scan of the import directory with BookFileFilter. For example,
		// if 3 matching files are found, a yes/no dialog shows the formatted count "3" followed by
		// the add-book text, and "yes" hands the path to BulkImportListener.
		if (listAdapter.getCount() == 0) {
			try {
				String path = AppSettings.getInstance().getImportDirectory();
				File[] books = new File(path)
						.listFiles(new BookFileFilter(this));
				if (books != null && books.length > 0) {
					MessageDialog messageDialog = new MessageDialog(this,
							DialogButtons.YES_NO);
					messageDialog.setMessage(TextFormatter.format(
							Integer.toString(books.length),
							TextFormatter.DEFAULT_STYLE)
							+ " "
							+ getString(R.string.dialog_add_book));
					messageDialog.setOnYesListener(new BulkImportListener(this, path));
					messageDialog.show();
				}
				// The pending-scan flag is cleared after any scan that completes, whether or not
				// files were found. An IOException skips this line and is only printed.
				AppSettings.getInstance().setPendingScan(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		ImportManager.getInstance().unregisterListener(importListener);
		notificationManager.unregisterObserver(notificationObserver);
		// Drops any queued notification update so that it does not run while the screen is paused.
		notificationView.removeCallbacks(notificationRunnable);
		if (popupDialog != null){
			popupDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Start an activity, optionally finishing the calling activity.
	 * 
	 * @param fromActivity
	 *            parent activity, calling this method.
	 * @param toActivity
	 *            activity class to start.
	 * @param finish
	 *            should start activity finishes caller activity or not.
	 */
	private void launchActivityFrom(Activity fromActivity,
			Class<? extends Activity> toActivity, boolean finish) {
		// The caller is finished before the new activity starts, and FLAG_ACTIVITY_CLEAR_TOP
		// reuses an existing instance of the target that is already on the back stack.
		if (finish) {
			fromActivity.finish();
		}
		Intent intent = new Intent(getApplicationContext(), toActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Notification that the device configuration has changed; reloads the
	 * settings and refreshes the views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppSettings.getInstance().refreshSettings();
		refreshViews();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Known items are handled here and return true, and any other item is passed to the
		// superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.search:
			startActivity(new Intent(getApplicationContext(),
					SearchActivity.class));
			break;
		case R.id.help:
			startActivity(new Intent(this, AboutActivity.class).putExtra(
					"title", getString(R.string.help)).putExtra("typeShow",
					"help"));
			break;
		case R.id.feedback:
			startActivity(new Intent(getApplicationContext(),
					FeedbackActivity.class));
			break;
		case R.id.store:
			startActivity(new Intent(getApplicationContext(),
					StoreActivity.class));
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// Book item's document menu.
	private Menu documentMenu;

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.goto_store) {
      // Opening the store from the empty-library view also finishes this activity.
      launchActivityFrom(this, StoreActivity.class, true);
    }
  }

	/**
	 * Inflate document menu, if it was not inflated before. Remove download
	 * related items from menu for non-full version.
	 */
	private void inflateDocumentMenu() {
		// The menu is inflated only once. In a version that is not full, the stop, update and
		// download items are removed.
		if (documentMenu == null) {
			documentMenu = new DocumentMenu(this);
			getMenuInflater().inflate(R.menu.document_menu, documentMenu);
			// Remove context menu items for free version.
			if (!AppSettings.getInstance().isFullVersion()) {
				documentMenu.removeItem(R.id.stop);
				documentMenu.removeItem(R.id.update);
				documentMenu.removeItem(R.id.download);
			}
		}
	}

	public void setupTabHost(int resId) {
		tabHost = findViewById(resId);
		// A TabHost found by id, rather than one owned by a TabActivity, must have setup() called
		// before tabs are added.
		tabHost.setup();
	}

	/**
	 * Set all tab indicators invisible.
	 */
	public void hideTabIndicators(TabHost tabHost) {
		int tabCount = tabHost.getTabWidget().getTabCount();
		if (tabCount > 0) {
			for (int i = 0; i < tabCount; i++) {
				// The tabs remain in place with their indicators hidden, so the user switches tabs
				// only through selectTab.
				tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
			}
		}
	}

	public void addTab(TabHost tabHost, int contentId, TabType tabType) {
		// The label serves as both the tag and the indicator, and selectTab finds a tab by that
		// label, so the labels have to be distinct.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabType.getLabel());
		tabSpec.setContent(contentId);
		tabSpec.setIndicator(tabType.getLabel());

		tabHost.addTab(tabSpec);

	}

	public void bindListView(ListView listView, BaseAdapter adapter,
			AdapterView.OnItemClickListener clickListener,
			AdapterView.OnItemLongClickListener longClickListener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickListener);
		listView.setOnItemLongClickListener(longClickListener);
	}

	public void bindGridView(GridView gridView, BaseAdapter adapter,
			AdapterView.OnItemClickListener clickListener,
			AdapterView.OnItemLongClickListener longClickListener) {
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(clickListener);
		gridView.setOnItemLongClickListener(longClickListener);
	}

	public void setupViews() {

		// The TabHost has to be set up before any addTab call.
		setupTabHost(R.id.library_tabhost);

		addTab(tabHost, R.id.list_tab, TabType.LIST);
		bindListView(bookList, listAdapter, this, this);
		addTab(tabHost, R.id.shelf_tab, TabType.SHELF);
		bindGridView(bookShelf, shelfAdapter, this, this);
		// The empty state is decided from the list's item count right after its adapter is bound,
		// and it is not re-evaluated anywhere else.
		if (bookList.getCount() == 0) {
			screenCutter.setVisibility(View.INVISIBLE);
			emptyLibraryView.setVisibility(View.VISIBLE);
		} else {
			screenCutter.setVisibility(View.VISIBLE);
			emptyLibraryView.setVisibility(View.INVISIBLE);
		}
		addTab(tabHost, R.id.grouped_list_tab, TabType.GROUPED_LIST);
		expandableBookList.setAdapter(groupedListAdapter);
		// The grouped tabs use ItemClickListener objects instead of this activity, because an
		// expandable list does not use the activity's item click callbacks.
		expandableBookList.setOnGroupExpandListener(new GroupExpandListener(this));
		groupedListAdapter.setOnClickListener(new ItemClickListener(this));
		groupedListAdapter.setOnLongClickListener(new ItemClickListener(this));
		addTab(tabHost, R.id.grouped_shelf_tab, TabType.GROUPED_SHELF);
		expandableBookShelf.bindAdapter(groupedShelfAdapter, 
				new ItemClickListener(this), new ItemClickListener(this));
		hideTabIndicators(tabHost);
	}

	private void selectTab(TabType tabName) {
		// Reselecting the tab already shown does nothing, so use refresh to reload it.
		if (tabName != null && !tabName.equals(currentTab)) {
			// The adapter is reloaded before the tab switch so that the tab appears with fresh
			// data.
			prepareTab(tabName);
			tabHost.setCurrentTabByTag(tabName.getLabel());
			currentTab = tabName;
			bottomBar.setShelfMode(currentTab.isShelf());
			refreshViews();
			AppSettings.getInstance().saveCurrentTab(tabName);
			AppSettings.getInstance().saveTabAsDefault(tabName);
			// Reapplying the saved order also rewrites that order to settings through
			// applySortOrder.
			applySortOrder(AppSettings.getInstance().getSortOrder());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView,
			int position, long id) {
		
		// Every adapter bound to the list and shelf must return Book items, otherwise this cast
		// fails.
		Book book = (Book) parent.getAdapter().getItem(position);
		openBook(book, clickedView);
	}

	/**
	 * A touched book of the list or shelf, or of a grouped tab (ItemClickListener).
	 */
	public void openBook(Book book, View clickedView) {
		// A single-document book is opened directly using its first document id, but only if that
		// document's context exists in the database; otherwise the tap does nothing. A book with
		// several documents shows an action dialog anchored at the tapped view.
		if (book.getDocumentCount() == 1) {
			String documentId = BookIdUtil.getBookId(book, 1);
			if (ReaderApp.getBookService().getBookContext(documentId).existsInDb())
				new BookOpener(this, book).open();
		} else {
			new ActionDialog(this, R.style.Theme_Blue).setBook(book)
					.setMaxLines(3).setCancelable(true).show(clickedView);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		parent.getId();
		// Returns true, so the long press is reported as consumed.
		if (position >= 0) {
			final Book selected = (Book)parent.getItemAtPosition(position);
			showDocumentMenu(selected, view);
		}
		return true;

	}

	/**
	 * The menu of a long-touched book of the list or shelf, or of a grouped tab (ItemClickListener).
	 */
	public void showDocumentMenu(Book selected, View view) {
		// The menu is built on first use, before the builder needs it.
		inflateDocumentMenu();
		new ContextMenuBuilder(this).setMenu(documentMenu)
				.setMaxLines(3).setAnchor(view)
				.setListener(new ItemLongPressListener(this, selected)).show();
	}

	/**
	 * Get the id of the document representing the given book: the book itself
	 * if it is a document, otherwise the first document of its series.
	 * 
	 * @param book
	 *            book to get its representative document id
	 * @return document id, or null if the series has no documents
	 */
	private String getDocumentIdOf(Book book) {
		String documentId;
		if (book instanceof DocumentInfo) {
			documentId = book.getId();
		} else {
			List<DocumentInfo> documents = SQLiteLibraryService.getInstance()
					.getDocumentSeries(book.getId()).getDocumentsInfo();
			documentId = book != null && documents.size() > 0 ? documents.get(0).getId() : null;
		}
		return documentId;
	}

	private void postNotification() {
		// Nothing is posted unless the manager holds a notification. Any queued runnable is
		// removed before posting so that at most one stays queued.
		if (notificationManager.hasNotification()) {
			if (notificationRunnable == null) {
				notificationRunnable = new NotificationUpdater(this);
			}
			notificationView.removeCallbacks(notificationRunnable);
			notificationView.post(notificationRunnable);
		}
	}

	private void refreshViews() {
		// Open order and group menus are closed before a shelf relayout. The list tabs need no
		// relayout.
		if (orderMenu != null) {
			orderMenu.dismiss();
		}
		if (groupMenu != null) {
			groupMenu.dismiss();
		}
		switch (currentTab) {
		case SHELF:
			bookShelf.relayout();
			break;
		case GROUPED_SHELF:
			expandableBookShelf.relayout();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the adapter behind the tab being shown.
	 */
	private void prepareTab(TabType tabType) {
		// The list tab uses reset, while the other three tabs use refresh.
		switch (tabType) {
		case LIST:
			listAdapter.reset();
			break;
		case GROUPED_LIST:
			groupedListAdapter.refresh();
			break;
		case SHELF:
			shelfAdapter.refresh();
			break;
		case GROUPED_SHELF:
			groupedShelfAdapter.refresh();
			break;
		default:
			break;
		}
	}

	private void applySortOrder(SortOrder order) {
		// The order is recorded for every tab, but only the list and shelf apply it right away,
		// and the list reuses the current search text as its filter.
		currentOrder = order;
		switch (currentTab) {
		case LIST: {
			String searchString = searchBar.getSearchString();
			listAdapter.filterAndSort(BookListAdapter.createFilter(searchString), order);
			break;
		}
		case SHELF:
			shelfAdapter.sortBy(order);
			break;
		default:
			break;
		}
		// Keep the chosen order only when the library has books.
		if (listAdapter.getCount() > 0 && shelfAdapter.getCount() > 0) {
			AppSettings.getInstance().saveSortOrder(currentOrder);
		} else {
			AppSettings.getInstance().saveSortOrder(SortOrder.TITLE);
		}
	}

	private LibraryBottomBar bottomBar;
	private TextView resultCountLabel;
	private TextView resultCount;
	private SearchBar searchBar;
	private View notificationView;
	private LibraryActionBar actionBar;
	private OptionsMenu orderMenu;
	private OptionsMenu groupMenu;
	
	/**
	 * Declared as SortableBookAdapter but always assigned a BookListAdapter, whose filterAndSort
	 * is what applySortOrder calls.
	 */
	private SortableBookAdapter<Book, SortOrder> listAdapter;
	private BookShelfAdapter shelfAdapter;
	private GroupedBookAdapter groupedListAdapter;
	private GroupedBookAdapter groupedShelfAdapter;
	private TabHost tabHost;
	/**
	 * Null until the first effective selectTab call.
	 */
	private TabType currentTab;
	private TabType pendingTab;
	private ListView bookList;
	private GridShelfView bookShelf;
	private ExpandableListView expandableBookList;
	private ExpandableShelfView expandableBookShelf;
	private LinearLayout emptyLibraryView;
	private TextView emptyLibraryLabel;
	private Button gotoStoreButton;
	private boolean emptyStateShown= true;

	final DataSetObservable dataSetObservable = new DataSetObservable();

	/**
	 * These objects are created once per activity instance, so the registration and unregistration
	 * calls pass the same objects.
	 */
	private DataSetObserver notificationObserver = new NotificationObserver(this);

	private CommandListener commandListener = new CommandHandler(this);
	CommandListener groupCommandListener = new GroupCommandHandler(this);

	private SortOrder currentOrder = SortOrder.TITLE;
	private DataSetObserver adapterObserver = new AdapterChangeObserver(this);
	private ImportListener importListener = new ImportEventHandler(this);

	private ContentListener contentListener = new ContentListenerImpl(this);

	private void resetAdapters() {
		// Only the list and shelf get new adapters and are rebound, while the grouped adapters
		// stay as they are.
		listAdapter = new BookListAdapter();
		shelfAdapter = new BookShelfAdapter(this);
		bookList.setAdapter(listAdapter);
		bookShelf.setAdapter(shelfAdapter);
	}
}
