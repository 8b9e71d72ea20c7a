/*
 * Shows one store book as a list or grid card: cover, title with volume count, author, price or
 * ownership label, download progress bar, status icon and an overflow menu of actions. Data
 * arrives through bind, which moves the BookService listener registration to the new book, fills
 * the texts and calls refreshState. Later download changes come back through bookStateListener and
 * are posted to the view's thread to refresh progress, status and price. The listener is
 * registered only while a book is bound and the view is attached to a window, and it is dropped on
 * detach or rebind. Menu actions start downloads, start purchases answered by a SalesResult
 * EventBus event, remove the book from the library, open it, or change the wish list.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.appcompat.widget.PopupMenu;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.bookserivce.BookService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.loader.WishingListActionTask;

import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.BookActions;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.StoreBookItem;
import unnamed.BookStateListener;
import unnamed.DownloadFlag;
import unnamed.DownloadProgress;
import unnamed.DownloadRequest;
import unnamed.DownloadTask;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class StoreListItemView extends RelativeLayout implements
		Bindable<StoreBookItem> {

	private final String logTag = "StoreListItemView";

	/**
	 * Cover options shared by every instance: no_cover shows while the image loads, and loaded
	 * covers are cached on disk and in memory.
	 */
	private final static DisplayImageOptions DEFAULT_COVER_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_cover).cacheOnDisk(true).cacheInMemory(true).build();

	private StoreBookItem book;
	private TextView titleView;
	private TextView authorView;
	private ImageView coverView;
	private TextView progressDetailView;
	private ProgressBar downloadProgressBar;
	private TextView possessionView;
	private ImageView bookStatusView;
	private ToggleMenuOverflow menuButton;
	private ImageView newTagView;
	/**
	 * Read from the viewType attribute in the constructor. GRID and FULL always show the author,
	 * and GRID also selects the short price text.
	 */
	private Configuration.CardViewMode cardViewMode = Configuration.CardViewMode.FULL;

	/**
	 * Wraps coverView for ImageLoader; it stays null when the layout has no cover_image, and then
	 * loadCover does nothing.
	 */
	private ImageViewAware coverTarget;

	/**
	 * Delivers download state changes for the bound book. The refresh is posted so it runs on the
	 * view's UI thread, and the change kind is passed on because refreshState re-reads
	 * single-volume download status only for STATE_CHANGE.
	 */
	private BookStateListener bookStateListener = new BookStateListener() {
		@Override
		public void onBookStateChanged(BookDownload download,
				final BookStateListener.BookStateChange change) {
			// book is checked when the event arrives, but refreshState reads the field again when
			// the posted runnable runs, so it refreshes whichever book is bound at that moment.
			if (book != null) {
				post(new Runnable() {
					@Override
					public void run() {
						refreshState(change);
					}
				});
			}
		}
	};

	/**
	 * Untyped entry point. A non-StoreBookItem argument throws ClassCastException, and null is
	 * passed on to bind, which ignores it.
	 */
	public void setItemData(Object data) {
		setItemData((StoreBookItem) data);
	}

	/**
	 * The viewType attribute selects cardViewMode. When attrs is null or the attribute is absent,
	 * the mode stays FULL, which is also the default passed to getInt.
	 */
	public StoreListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					new int[] { R.attr.viewType });
			if (typedArray != null) {
				cardViewMode = Configuration.CardViewMode.fromInteger(typedArray.getInt(0,
						Configuration.CardViewMode.FULL.ordinal()));
				typedArray.recycle();
			}
		}
	}

	public StoreListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Looks up the child views once inflation is done. Title, author, cover, new-tag and
	 * progress-detail views may be missing from a layout, so later code null-checks them. The menu
	 * view is required, because its click listener is set directly.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleView = findViewById(R.id.title);
		authorView = findViewById(R.id.author);
		coverView = findViewById(R.id.cover_image);
		newTagView = findViewById(R.id.new_tag_image);
		if (coverView != null)
			coverTarget = new ImageViewAware(coverView);
		try {
			progressDetailView = findViewById(R.id.progress_detail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		downloadProgressBar = findViewById(R.id.download_progress);
		possessionView = findViewById(R.id.possession);
		bookStatusView = findViewById(R.id.book_status);

		menuButton = findViewById(R.id.menu);
		menuButton.setOnClickListener(menuClickListener);

		// In right-to-left layouts the title and, when present, the author align right.
		if (LayoutUtils.checkRtlLayout()) {
			titleView.setGravity(Gravity.RIGHT);
			if (authorView != null) {
				authorView.setGravity(Gravity.RIGHT);
			}
		}

		ViewUtils.applyFont(titleView, Configuration.UIItem.LIST_ITEM_BOLD);
		ViewUtils.applyFont(authorView, Configuration.UIItem.DEFAULT);
		ViewUtils.applyFont(progressDetailView, Configuration.UIItem.DEFAULT);
		ViewUtils.applyFont(possessionView, Configuration.UIItem.DEFAULT);
	}

	/**
	 * Needs both a bound book and a window token. Binding before attachment defers registration to
	 * onAttachedToWindow, and attaching before binding defers it to bind.
	 */
	private void registerBookListener() {
		if (book != null && getWindowToken() != null) {
			BookService
					.registerListener(book.getId(), book.getVolumeCount(), bookStateListener);
		}
	}

	/**
	 * Uses the same id and volume count as registration, so it must run while the old book is
	 * still in the field; bind calls it before reassigning book.
	 */
	private void unregisterBookListener() {
		if (book != null) {
			BookService
					.unregisterListener(book.getId(), book.getVolumeCount(), bookStateListener);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		registerBookListener();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		unregisterBookListener();
		super.onDetachedFromWindow();
	}

	public void setItemData(StoreBookItem data) {
		bind(data, null);
	}

	/**
	 * Ignores null data. The order matters: the old listener is removed before book changes, the
	 * texts are set, then the new book's listener is added and refreshState fills progress, status
	 * and price.
	 */
	@Override
	public void bind(StoreBookItem data, BindCallback bindCallback) {
		if (data != null) {
			unregisterBookListener();
			book = data;
			if (coverView != null)
				loadCover();

			// A book with more than one volume gets a suffix; for example, 3 volumes gives the
			// title, then " - 3 ", then the volume string. One or zero volumes leaves the title
			// unchanged.
			CharSequence title = TextFormatter.format(book.getTitle()
					+ (book.getVolumeCount() <= 1 ? "" : " - " + book.getVolumeCount() + " "
							+ getResources().getString(R.string.volume)),
					TextFormatter.DEFAULT_STYLE);
			// An optional callback may decorate the formatted title and author before they are
			// shown; setItemData passes none.
			if (bindCallback != null)
				title = bindCallback.decorate(title);

			CharSequence author = TextFormatter.format(book.getAuthor().getTitle(),
					TextFormatter.DEFAULT_STYLE);
			if (bindCallback != null) {
				author = bindCallback.decorate(author);
			}
			// INVISIBLE rather than GONE keeps the tag's space, so the card layout does not shift
			// between new and old books.
			if (newTagView  != null && book.isNew()) {
				newTagView.setVisibility(View.VISIBLE);
			}else if (newTagView  != null){
				newTagView.setVisibility(View.INVISIBLE);
			}

			setTexts(title, author);
			registerBookListener();
			refreshState(BookStateListener.BookStateChange.STATE_CHANGE);
		}
	}

	public void setTexts(CharSequence title, CharSequence author) {
		ViewUtils.setTextOrHide(titleView, title, View.INVISIBLE);

		// The author shows in GRID and FULL modes. In any other mode, the store_author_visible
		// resource flag decides; passing null hides the author with GONE.
		boolean showAuthor = cardViewMode == Configuration.CardViewMode.GRID
				|| cardViewMode == Configuration.CardViewMode.FULL
				|| getContext().getResources().getBoolean(
						R.bool.store_author_visible);

		ViewUtils.setTextOrHide(authorView, showAuthor ? author : null, View.GONE);
	}

	/**
	 * Label precedence is free, then purchased, then the price text. The price text uses the short
	 * form when store_price_shortview is set or the card is in GRID mode.
	 */
	public void updatePrice() {
		CharSequence price = book.isFree() ? getResources().getString(
				R.string.free) : book.isPurchased() ? getResources().getString(
				R.string.book_is_purchased)
				: book.getPriceText(getResources().getBoolean(
						R.bool.store_price_shortview)
						|| cardViewMode == Configuration.CardViewMode.GRID);
		ViewUtils.setTextOrHide(possessionView, price, View.GONE);
	}

	/**
	 * A resId of 0 means no status and hides the icon while keeping its space.
	 */
	public void setBookStatus(int resId) {
		if (resId == 0) {
			bookStatusView.setVisibility(INVISIBLE);
		} else {
			ViewUtils.setImage(bookStatusView, resId, VISIBLE);
		}
	}

	/**
	 * Always refreshes progress and price. For a single-volume book, only STATE_CHANGE updates the
	 * status icon, to either a done mark or nothing. A series gets the list icon on any change.
	 */
	private void refreshState(BookStateListener.BookStateChange change) {

		if (book != null) {
			refreshProgress();

			if (book.getVolumeCount() <= 1
					&& change == BookStateListener.BookStateChange.STATE_CHANGE) {
				// Single-volume books look up their download under the source name of volume 1.
				String bookPath = BookFiles.getSourceName(
						book.getDocumentId(), 1);
				BookDownload download = ReaderApp.getDownloadManager()
						.getDownload(bookPath).withTitle(book.getTitle());

				if (download != null) {
					// A queued download overrides the bar state that refreshProgress just set,
					// making it indeterminate and visible.
					if (download.isWaiting()) {
						downloadProgressBar.setVisibility(View.VISIBLE);
						downloadProgressBar.setIndeterminate(true);
						if (progressDetailView != null)
							progressDetailView.setVisibility(View.VISIBLE);
					}

					if (download.isDownloaded()) {
						setBookStatus(R.drawable.ic_book_done);
					} else {
						setBookStatus(0);
					}
				}
			} else if (book.getVolumeCount() > 1) {
				setBookStatus(R.drawable.ic_action_book_list);
			}
			updatePrice();
		}
	}

	/**
	 * 
	 * @param progress
	 * @return true if a volume is flagged for download while the overall
	 *         progress still reports zero.
	 */
	private boolean hasDownloadingVolume(DownloadProgress progress) {

		// Runs only when the overall progress is exactly 0. It scans volumes 1 through
		// getVolumeCount and stops at the first download carrying the DOWNLOAD flag.
		if (book != null && progress != null && progress.progress == 0) {
			for (int i = 1; i <= book.getVolumeCount(); i++) {
				String bookPath = BookFiles.getSourceName(
						book.getDocumentId(), i);
				BookDownload download = ReaderApp.getDownloadManager()
						.getDownload(bookPath).withTitle(book.getTitle());
				if (download != null
						&& download.hasFlag(DownloadFlag.DOWNLOAD)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Three display states. A flagged download with no progress yet gives an indeterminate bar
	 * with hidden text. An inactive download hides both the bar and the text. An active download
	 * shows a determinate bar and a label such as 42 followed by the percent string.
	 */
	private void refreshProgress() {
		DownloadProgress progress = ReaderApp.getDownloadManager()
				.getProgress(book.getId(), book.getVolumeCount());
		if (hasDownloadingVolume(progress)) {
			downloadProgressBar.setIndeterminate(true);
			downloadProgressBar.setVisibility(View.VISIBLE);
			if (progressDetailView != null)
				progressDetailView.setVisibility(View.INVISIBLE);
		} else if (!progress.active) {
			if (downloadProgressBar != null)
				downloadProgressBar.setVisibility(View.INVISIBLE);
			if (progressDetailView != null)
				progressDetailView.setVisibility(View.INVISIBLE);
		} else {
			downloadProgressBar.setVisibility(View.VISIBLE);
			downloadProgressBar.setIndeterminate(false);
			if (progressDetailView != null)
				progressDetailView.setVisibility(View.VISIBLE);
			downloadProgressBar.setProgress(progress.getPercent());
			String percentString = getResources().getString(R.string.percent);
			String progressText = progress.getPercent() + percentString;
			progressText = TextFormatter.format(progressText,
					TextFormatter.DEFAULT_STYLE);
			ViewUtils.setTextOrHide(progressDetailView, "" + progressText,
					View.INVISIBLE);
		}
	}

	/**
	 * Resets to no_cover first, so a reused view does not keep the previous book's cover while
	 * ImageLoader fetches the new one from the store cover URL.
	 */
	private void loadCover() {
		if (coverTarget != null) {
			coverTarget.setImageDrawable(getResources().getDrawable(
					R.drawable.no_cover));
			String coverUrl = StoreService.getInstance().getBookCoverUrl(
					book.getDocumentId());
			ImageLoader.getInstance().displayImage(coverUrl, this.coverTarget,
					DEFAULT_COVER_OPTIONS);
		}
	}

	/**
	 * Owned books (purchased or free) download every volume directly. Other books go through a
	 * purchase: a book with a non-zero price registers for SalesResult and runs DownloadTask,
	 * while a zero-priced one runs VolumeDownloadTask, which requests the price list before
	 * downloading.
	 */
	private void startDownload() {
		if (book != null) {
			if (book.isPurchased() || book.isFree()) {
				try {
					for (int i = 1; i <= book.getVolumeCount(); i++) {
						downloadVolume(i);
					}
				} catch (Exception e) {
					Log.e(logTag,
							"Unable to download the current book.");
				}
			} else {
				if (book.isFree() || book.getPrice() != 0) {

					// The guard matters because EventBus throws when the same subscriber registers
					// twice, for example when install is tapped again before a result arrives.
					if (!EventBus.getDefault().isRegistered(this))
						EventBus.getDefault().register(this);

					List<DownloadRequest> downloadList = new ArrayList<DownloadRequest>();
					downloadList.add(new DownloadRequest(book.getProductId()));
					new DownloadTask(getContext(), downloadList).execute();
				} else {
					List<DownloadRequest> downloadList = new ArrayList<DownloadRequest>();
					downloadList.add(new DownloadRequest(book.getProductId()));
					new VolumeDownloadTask(downloadList).execute();
				}
			}
		}
	}

	/**
	 * Receives the purchase outcome. On success the book is marked purchased, the label is updated
	 * and all volumes are queued. The view unregisters on any status, so each registration serves
	 * one result.
	 */
	@Subscribe
	public void onEvent(SalesResult event) {
		if (event.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL) {
			book.setPurchased(true);
			updatePrice();
			try {
				for (int i = 1; i <= book.getVolumeCount(); i++) {
					downloadVolume(i);
				}
			} catch (Exception e) {
				Log.e(logTag,
						"Unable to download the current book.");
			}
		}
		EventBus.getDefault().unregister(this);
	}

	private void downloadVolume(int volume) {
		downloadVolume(book, volume);
	}

	/**
	 * Finds the download by document id and volume number and starts it only when it is neither
	 * finished nor running, so repeated calls do not restart a volume.
	 */
	private void downloadVolume(StoreBookItem item, int volume) {
		String bookPath = BookFiles.getSourceName(item.getDocumentId(), volume);
		BookDownload download = ReaderApp.getDownloadManager().getDownload(bookPath)
				.withTitle(item.getTitle());
		if (!download.isDownloaded() && !download.isDownloading()) {
			download.start();
		}
	}

	/**
	 * Captures the book at construction, so a rebind while the price request runs does not change
	 * which book is downloaded. Any error in the price list result skips the download.
	 */
	class VolumeDownloadTask extends AsyncTask<Void, Integer, Void> {

		List<DownloadRequest> books = null;
		final StoreBookItem target = book;

		public VolumeDownloadTask(List<DownloadRequest> books) {
			this.books = books;
		}

		protected Void doInBackground(Void... params) {
			boolean failed = StoreService.getInstance().getPriceListByType(books).hasError();
			if (!failed) {
				try {
					for (int i = 1; i <= target.getVolumeCount(); i++) {
						downloadVolume(target, i);
					}
				} catch (Exception e) {
					Log.e(logTag,
							"Unable to download the current book.");
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * onDone's work is posted to the main looper, so the library removal and the status icon reset
	 * run on the main thread. book is read at that time, so the removal applies to whichever book
	 * is bound then.
	 */
	public void removeFromLibrary() {
		BookActions.BookActionCallback removeFromMyBooksCallback = new BookActions.BookActionCallback() {

			@Override
			public void onDone() {
				Handler mainThreadHandler = new Handler(getContext()
						.getMainLooper());
				mainThreadHandler.post(new Runnable() {

					@Override
					public void run() {
						LibraryService.getInstance().removeBook(
								book.getId());
						setBookStatus(0);
					}
				});
			}
		};

		BookActions.BookActionBuilder actionBuilder = new BookActions.BookActionBuilder(
				book.getId(), removeFromMyBooksCallback);
		actionBuilder.run(getContext());
	}

	/**
	 * Only a single-volume book that is already downloaded opens; other cases do nothing, and
	 * exceptions are logged.
	 */
	public void openBook() {
		if (book != null) {
			try {
				if (book.getVolumeCount() == 1) {
					String bookPath = BookFiles.getSourceName(
							book.getDocumentId(), 1);
					BookDownload bookDownload = ReaderApp.getDownloadManager().getDownload(bookPath)
							.withTitle(book.getTitle());
					if (bookDownload.isDownloaded()) {
						new BookActions.OpenBookAction(book.getId())
								.run(getContext());
					}
				}
			} catch (Exception e) {
				Log.e(logTag, "Unable to open the current book.");
			}
		}
	}

	/**
	 * Builds the popup on each tap. It picks the book menu or the series menu by volume count,
	 * scans every volume to compute isDownloaded (all volumes finished) and isDownloading (any
	 * volume running), then removes the items that do not apply.
	 */
	private OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final PopupMenu popupMenu = new PopupMenu(getContext(), menuButton);

			if (book.getVolumeCount() <= 1) {
				popupMenu.getMenuInflater().inflate(R.menu.store_book_menu,
						popupMenu.getMenu());
			} else {
				popupMenu.getMenuInflater().inflate(
						R.menu.store_series_menu, popupMenu.getMenu());
			}

			boolean isDownloaded = true;
			boolean isDownloading = false;

			// The loop index starts at 0 but volumes are numbered from 1, hence i + 1.
			for (int i = 0; i < book.getVolumeCount(); i++) {
				BookDownload download = ReaderApp.getDownloadManager()
						.getDownload(BookFiles.getSourceName(book.getDocumentId(), i + 1));
				if (!download.isDownloaded())
					isDownloaded = false;
				if (download.isDownloading())
					isDownloading = true;
			}

			// These two items are always removed, so this view never offers them.
			popupMenu.getMenu().removeItem(R.id.remove_from_mybooks);
			popupMenu.getMenu().removeItem(R.id.update);
			// With wish lists enabled, only the matching add or remove item stays; otherwise both
			// are removed.
			if (book.isWishListEnabled()) {
				if (book.isInWishList()) {
					popupMenu.getMenu().removeItem(R.id.add_to_wishlist);
				} else {
					popupMenu.getMenu().removeItem(R.id.remove_from_wishlist);
				}
			} else {
				popupMenu.getMenu().removeItem(R.id.add_to_wishlist);
				popupMenu.getMenu().removeItem(R.id.remove_from_wishlist);
			}

			// Install is hidden once every volume is done or any volume is running. Read stays
			// only for a downloaded single-volume book, and delete stays only when all volumes are
			// downloaded.
			if (isDownloaded || isDownloading) {
				popupMenu.getMenu().removeItem(R.id.install);
			}

			if (book.getVolumeCount() <= 1) {
				if (!isDownloaded) {
					popupMenu.getMenu().removeItem(R.id.read);
				}
			} else {
				popupMenu.getMenu().removeItem(R.id.read);
			}
			if (!isDownloaded)
				popupMenu.getMenu().removeItem(R.id.delete);

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.delete:
						removeFromLibrary();
						break;

					case R.id.read:
						openBook();
						break;

					case R.id.install:
						startDownload();
						break;

					case R.id.add_to_wishlist:
						new WishingListActionTask(book.getSeries(),
								WishingListActionTask.Action.ADD_TO_WISING_LIST)
								.executeWithProgress(getContext(),
										R.string.wait_for_connecting_internet);
						break;

					case R.id.remove_from_wishlist:
						new WishingListActionTask(book.getSeries(),
								WishingListActionTask.Action.REMOVE_FROM_WISHING_LIST)
								.executeWithProgress(getContext(),
										R.string.wait_for_connecting_internet);
						break;
					}
					return false;
				}
			});

			// Unchecks the toggle button when the popup closes, however it was dismissed.
			popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					menuButton.setChecked(false);
				}
			});

			popupMenu.show();
		}
	};

}
