package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.util.List;

import org.valrito.noorreader.library.LibraryService;

import unnamed.BookItem;
import unnamed.Book;
import unnamed.TocEntry;
import unnamed.TreeNode;
import unnamed.TreeNavigator;
import unnamed.TreePagerAdapter;
import unnamed.NavigationEvent;
import unnamed.NavigationListener;
import unnamed.ItemListAdapter;
import unnamed.EventBus;

/**
 * <p>
 * View class for tree structured lists with path display
 * </p>
 */
public class TreeListView extends LinearLayout implements NavigationListener {

	/**
	 * Tree list view direction
	 */
	public enum Direction {
		RTL, LTR;

		/**
		 * d must not be null.
		 */
		public static Direction getReverse(Direction d) {
			return d.equals(RTL) ? LTR : RTL;
		}
	}

	private Context context;
	private TreePathView pathView;
	private ViewPager viewPager;
	private TreePagerAdapter pagerAdapter;
	private Drawable dividerDrawable;
	private AttributeSet attributeSet;

	private TreeNavigator primaryTree;
	private TreeNavigator secondaryTree;
	private AdapterView.OnItemClickListener itemClickListener;
	private Direction direction;
	private Book book;

	/**
	 * Class constructor to be used when creating the view in code.
	 * 
	 * @param context
	 *            context
	 */
	public TreeListView(Context context) {
		this(context, null);
	}

	/**
	 * Class constructor to be used when creating the view from layout XML
	 * files.
	 * 
	 * @param context
	 *            context
	 * @param attrs
	 *            attribute set
	 */
	public TreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attributeSet = attrs;

		// The divider comes from the android:divider attribute. Without it, the default 0 leaves
		// dividerDrawable null and the lists get a null divider.
		if (attrs != null) {
			int divider = attrs
					.getAttributeResourceValue(
							"http://schemas.android.com/apk/res/android",
							"divider", 0);
			if (divider > 0)
				dividerDrawable = getResources().getDrawable(divider);
		}
	}

	/**
	 * Runs only from onFinishInflate, so pathView and viewPager are created only for views
	 * inflated from XML. The address-bar setters below need pathView.
	 */
	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// Paired with the unregister in onDetachedFromWindow.
		EventBus.getDefault().register(this);

		pathView = new TreePathView(context, attrs);

		setAddressBarItemHorizontalPadding(20);
		setAddressBarItemTextSize(20);
		setAddressBarHeight(120);

		// Replaces the LinearLayout params that setAddressBarHeight just set. The stored height
		// still sizes each path button.
		pathView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(pathView);
		viewPager = new ViewPager(context);
		pagerAdapter = new TreePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		setupPageListener();
		addView(viewPager);
		// pathView starts as RTL, so call setDirection to keep both in step.
		direction = Direction.LTR;
	}

	/**
	 * Returns the root node of the tree view
	 * 
	 * @return the root node of the tree view
	 */
	public TreeNode getRoot() {
		return primaryTree != null ? primaryTree.getRoot() : null;
	}

	/**
	 * listens to page changes and rebuilds the pages when the second page is
	 * selected
	 */
	private void setupPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// After a swipe to the second page, the pages are rebuilt 200 ms later. The entry
				// swiped to becomes page 0 and its next entry becomes page 1.
				if (page == 1) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Tag 0 marks a page built from primaryTree and tag 1 a page built
							// from secondaryTree. addPage and addSecondPage give every page one of
							// these tags.
							int id = (Integer) pagerAdapter.getViewAt(1)
									.getTag();
							clearPageViews();
							TocEntry pageEntry;
							if (id == 0)
								pageEntry = primaryTree.getCurrentToc();
							else
								pageEntry = secondaryTree.getCurrentToc();
							addPage(pageEntry, primaryTree);
							addSecondPage(pageEntry, secondaryTree);
							refreshPath();
						}
					}, 200);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init(context, attributeSet);
	}

	/**
	 * Sets the tree list view direction (LTR or RTL). Component layout differs
	 * in two directions.
	 * 
	 * @param direction
	 *            tree list view direction
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
		pathView.setDirection(direction);
	}

	/**
	 * Opens the specified item node of a document.
	 * 
	 * @param bookID
	 *            ID of the book whose item is opening
	 * @param itemNumber
	 *            item number to open
	 */
	public void openItem(String bookID, String itemNumber) {
		// An unknown item number opens the book at its TOC root. A missing file or denied access
		// is only logged, and the view is left as it was.
		try {
			Book book = LibraryService.getInstance().openDocument(bookID);
			BookItem item = book.getItemByNo(itemNumber);
			showBook(book, item != null ? item.getRange().getStartToc() : null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void showBook(Book b, final TocEntry initial) {
		// Pages are cleared before the null check, so a null book leaves an empty pager while the
		// previous trees are kept.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			clearPageViews();
		} else {
			post(new Runnable() {

				@Override
				public void run() {
					clearPageViews();
				}
			});
		}
		if (b != null) {
			book = b;
			primaryTree = new TreeNavigator(context, book);
			try {
				secondaryTree = primaryTree.copyNavigator();
			} catch (CloneNotSupportedException e) {
				secondaryTree = new TreeNavigator(context, book);
			}
			final TocEntry start = initial == null ? book.getTOC() : initial;
			pathView.setCallback(this);
			// Page views are added on the main thread. When called from any other thread, the
			// build is posted to this view's queue.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				addPage(start, primaryTree);
				addSecondPage(start, secondaryTree);
				refreshPath();
			} else {
				post(new Runnable() {

					@Override
					public void run() {
						addPage(start, primaryTree);
						addSecondPage(start, secondaryTree);
						refreshPath();
					}
				});
			}
		}
	}

	/**
	 * Sets the design style of the address bar
	 * 
	 * @param barBackground
	 *            drawable resource for the address bar background
	 * @param itemBackground
	 *            drawable resource for path item background
	 * @param leftCap
	 *            drawable resource for the left cap
	 * @param rightCap
	 *            drawable resource for the right cap
	 */
	public void setAddressBarStyle(int barBackground, int itemBackground,
			int leftCap, int rightCap) {
		pathView.setBackgroundResource(barBackground);
		pathView.setItemBackgroundRes(itemBackground);
		pathView.setLeftCapRes(leftCap);
		pathView.setRightCapRes(rightCap);
	}

	/**
	 * Sets the padding of items in the address bar in pixels
	 * 
	 * @param padding
	 *            horizontal padding in pixels
	 */
	public void setAddressBarItemHorizontalPadding(int padding) {
		pathView.setItemHorizontalPadding(padding);
	}

	/**
	 * Size of the address bar item text
	 * 
	 * @param pixelSize
	 *            text size in pixels
	 */
	public void setAddressBarItemTextSize(float pixelSize) {
		pathView.setItemTextSize(pixelSize);
	}

	/**
	 * Sets the height of the address bar in pixels
	 * 
	 * @param pixels
	 *            height in pixels
	 */
	public void setAddressBarHeight(int pixels) {
		pathView.setAddressBarHeight(pixels);
	}

	/**
	 * Sets the typeface for the address bar text
	 * 
	 * @param typeface
	 *            typeface of the address bar items
	 */
	public void setAddressBarTypeface(Typeface typeface) {
		pathView.setTypeface(typeface);
	}

	/**
	 * Sets the listener for items on the tree list view.
	 * 
	 * @param listener
	 *            item click listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Rebuilds the pages starting at the entry of the navigation event.
	 * 
	 * @param e
	 *            navigation event
	 */
	public void onEvent(NavigationEvent e) {
		clearPageViews();
		addPage(e.getToc(), primaryTree);
		addSecondPage(e.getToc(), secondaryTree);

		refreshPath();
	}

	@Override
	public void onPathItemClicked(int skip) {
		clearPageViews();
		// pageEntry must be read before addPage, because addPage moves primaryTree and changes its
		// current entry and index. skip counts levels up from the current index: index 3 with skip
		// 2 gives the entry at index 1.
		TocEntry pageEntry = secondaryTree.getTocAt(primaryTree
				.getCurrentToc(), primaryTree.getCurrentIndex() - skip);
		addPage(pageEntry, primaryTree);
		addSecondPage(pageEntry, secondaryTree);

		refreshPath();
	}

	@Override
	public void onMoreClicked() {
		reloadTree();
	}

	/**
	 * Shows only the root page, with no second page.
	 */
	private void reloadTree() {
		clearPageViews();
		addPage(primaryTree.getRoot(), primaryTree);
		refreshPath();
	}

	/**
	 * Shows the path of the page in front
	 */
	private void refreshPath() {
		// With no pages, the previous path stays on screen. The path follows page 0: tag 0 reads
		// primaryTree, and any other tag reads secondaryTree.
		List<Pair<String, Integer>> path = null;
		if (pagerAdapter.getCount() != 0) {
			boolean primary = ((Integer) pagerAdapter.getViewAt(0).getTag())
					.intValue() == 0;
			if (primary && primaryTree != null)
				path = primaryTree.getPathItems();
			else if (secondaryTree != null)
				path = secondaryTree.getPathItems();
			pathView.setPath(path);
		}
	}

	/**
	 * A null entry adds nothing. The navigator moves before the list is built so that the list
	 * reflects pageNode.
	 */
	private void addPage(TocEntry pageNode, TreeNavigator treeExtender) {
		if (pageNode != null) {
			treeExtender.navigateTo(pageNode);
			View addedPage = createListView(treeExtender);
			addedPage.setTag(Integer.valueOf(0));
			addPageView(addedPage);
		}
	}

	private void addSecondPage(TocEntry pageNode, TreeNavigator treeExtender) {
		// No second page is added when pageNode is null or has no next entry.
		TocEntry secondPageNode = treeExtender.getNextToc(pageNode);
		if (pageNode != null && secondPageNode != null) {
			treeExtender.navigateTo(secondPageNode);
			View addedPage2 = createListView(treeExtender);
			addedPage2.setTag(Integer.valueOf(1));
			addPageView(addedPage2);
		}
	}

	/**
	 * creates new tree list view.
	 * 
	 * @param adapter
	 *            tree extender for the tree list view
	 * @return created tree list view
	 */
	public ListView createListView(ItemListAdapter adapter) {
		// Every list shares this view's background drawable and its divider.
		ListView listView = new ListView(context);
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(params);
		listView.setBackgroundDrawable(getBackground());
		listView.setDivider(dividerDrawable);
		listView.setAnimationCacheEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setAdapter(adapter);
		listView.setSelection(0);
		return listView;
	}

	/**
	 * adds an item to the viewPager and notifies the adapter of the change
	 * 
	 * @param v
	 *            view to add
	 */
	public void addPageView(View v) {
		pagerAdapter.addView(v);
		// The adapter is notified after each single add.
		pagerAdapter.notifyDataSetChanged();
	}

	private void clearPageViews() {
		pagerAdapter.removeAllViews(viewPager);
		pagerAdapter.notifyDataSetChanged();
	}
}
