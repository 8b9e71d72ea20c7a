/*
 * Shows one owned store book as a list row with its cover, title with volume count, author, price
 * or ownership text, download progress and a status icon, plus an overflow popup of actions. bind
 * stores the item and registers downloadListener with BookService under the book's id and volume
 * count, then refreshes through updateDownloadState. Attaching and detaching the view add and
 * remove that listener, so a recycled row listens only for its current book. Listener events are
 * posted to the view and redraw progress and status, while menu choices start downloads, a
 * purchase, deletion, opening, or wish-list and my-books changes in background tasks.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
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

import org.valrito.bookserivce.BookService;
import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.WebViewActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.content.WishingListActionTask;

import unnamed.BookActions;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.StoreBookItem;
import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.AlertDialogs;
import unnamed.BookStateListener;
import unnamed.CoverDisplayOptions;
import unnamed.CoverImageTarget;
import unnamed.CoverLoader;
import unnamed.DownloadFlag;
import unnamed.DownloadProgress;
import unnamed.DownloadRequest;
import unnamed.LayoutUtils;
import unnamed.ServiceResult;
import unnamed.TextFormatter;
import unnamed.ViewUtils;
import unnamed.WishItem;

/**
 * Implements Bindable so an adapter can fill the row either through setItemData or through bind
 * with a BindCallback that reshapes the title and author text.
 */
public class MyBooksItemView extends RelativeLayout implements Bindable<StoreBookItem> {

    /**
     * Untyped entry point; any object that is not a StoreBookItem throws ClassCastException here.
     */
    @Override
    public void setItemData(final Object itemData) {
        setItemData((StoreBookItem) itemData);
    }

    /**
     * Item currently shown; it is null until the first non-null bind. Its id and volume count are
     * the keys of the BookService registration, so it may only be replaced after
     * unregisterListener has run for the old value.
     */
    private StoreBookItem book;

    private TextView titleView;
    private TextView authorView;
    private ImageView newTagView;
    private ImageView coverView;
    /**
     * Wraps coverView as the CoverLoader target; it stays null when the layout has no cover_image,
     * and then loadCover does nothing.
     */
    private CoverImageTarget coverHolder;
    private ProgressBar downloadProgress;
    private TextView progressDetailView;
    private TextView possessionView;
    private ImageView bookStatusView;
    /**
     * The layout must contain this view, because onFinishInflate sets its click listener without a
     * null check; the popup's dismiss listener unchecks it again.
     */
    private ToggleMenuOverflow menuButton;
    private PopupMenu popupMenu;

    /**
     * Shared by every row: missing covers show no_cover, and loaded images are cached both in
     * memory and on disc.
     */
    private static final CoverDisplayOptions coverOptions =
            new CoverDisplayOptions.Builder()
                    .defaultImage(R.drawable.no_cover)
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .build();

    /**
     * Stays FULL when the view is built without XML attributes or without viewType; it decides
     * author visibility and the short price form.
     */
    private Configuration.CardViewMode viewMode = Configuration.CardViewMode.FULL;

    /**
     * Holds a single attribute, so viewType is read from index 0 of the TypedArray.
     */
    private int[] attributeIds = {R.attr.viewType};

    /**
     * When viewType is absent, the FULL ordinal is the default passed to fromInteger, which keeps
     * FULL as the mode.
     */
    public MyBooksItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, attributeIds);
            if (a != null) {
                viewMode = Configuration.CardViewMode.fromInteger(a.getInt(0, Configuration.CardViewMode.FULL.ordinal()));

            }
            a.recycle();
        }
    }

    public MyBooksItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.title);
        authorView = (TextView) findViewById(R.id.author);
        coverView = (ImageView) findViewById(R.id.cover_image);
        newTagView = (ImageView) findViewById(R.id.new_tag_image);

        if (coverView != null) {
            coverHolder = new CoverImageTarget(coverView);
        }

        progressDetailView = (TextView) findViewById(R.id.progress_detail);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        possessionView = (TextView) findViewById(R.id.possession);
        bookStatusView = (ImageView) findViewById(R.id.book_status);
        menuButton = (ToggleMenuOverflow) findViewById(R.id.menu);
        menuButton.setOnClickListener(menuClickListener);

        // In right-to-left layouts, the title and author are right-aligned.
        if (LayoutUtils.isRtl()) {
            titleView.setGravity(Gravity.RIGHT);
            if (authorView != null) {
                authorView.setGravity(Gravity.RIGHT);
            }
        }

        // The title gets the bold list-item font, and the other texts get the default font.
        ViewUtils.applyFont(titleView, Configuration.UIItem.LIST_ITEM_BOLD);
        ViewUtils.applyFont(authorView);
        ViewUtils.applyFont(progressDetailView);
        ViewUtils.applyFont(possessionView);
    }

    /**
     * A single instance is kept so that addListener and removeListener always refer to the same
     * object. The work is posted to the view, so it runs on the UI thread. The book check happens
     * when the event arrives, while run uses whatever book is current when it executes.
     */
    private BookStateListener downloadListener = new BookStateListener() {
        @Override
        public void onStateChanged(final BookDownload download, final BookStateListener.StateChange change) {
            if (book != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The indeterminate value set here is set again inside updateDownloadState
                        // by updateProgress, which decides it from isDownloading over all volumes.
                        if (download.hasFlag(DownloadFlag.DOWNLOAD)) {
                            downloadProgress.setIndeterminate(true);
                        } else {
                            downloadProgress.setIndeterminate(false);
                        }
                        updateDownloadState(change);
                    }
                });
            }
        }
    };

    /**
     * Removes the registration made under the current book's keys. It does nothing while no book
     * is bound.
     */
    private void unregisterListener() {
        if (book != null)
            BookService.removeListener(book.getId(),
                    book.getVolumeCount(),
                    downloadListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers again for a row that was detached and attached without a rebind, keeping a
        // single registration.
        if (book != null) {
            unregisterListener();
            BookService.addListener(book.getId(),
                    book.getVolumeCount(),
                    downloadListener);
            // Events sent while the row was detached were not received, so the state is read again
            // now.
            updateDownloadState(BookStateListener.StateChange.STATE_CHANGE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener before the view leaves the window, so a detached row gets no more
        // download events.
        unregisterListener();

        super.onDetachedFromWindow();
    }

    /**
     * Binds without a callback, so the title and author are shown exactly as TextFormatter
     * produced them.
     */
    public void setItemData(StoreBookItem bookItem) {
        bind(bookItem, null);
    }

    @Override
    public void bind(final StoreBookItem book, BindCallback callback) {
        if(book != null) {
            unregisterListener();


            this.book = book;

            if (coverView != null) {
                loadCover();
            }

            // Adds the volume count only for series: with a title of "X" and 3 volumes the text
            // becomes "X - 3 " followed by the volume string, while 0 or 1 volumes leave "X".
            CharSequence bookTitle = TextFormatter.format(this.book.getTitle() + (this.book.getVolumeCount() <= 1 ? "" : " - " +
                    this.book.getVolumeCount() + " " + getResources().getString(R.string.volume)), TextFormatter.DEFAULT_STYLE);
            if(callback != null) {
                bookTitle = callback.transform(bookTitle);
            }

            CharSequence bookAuthor = TextFormatter.format(this.book.getAuthor().getName(), TextFormatter.DEFAULT_STYLE);

            if(callback != null) {
                bookAuthor = callback.transform(bookAuthor);
            }

            // INVISIBLE rather than GONE keeps the tag's space, so the layout does not shift
            // between new and old books.
            if (newTagView != null && this.book.isNew()) {
                newTagView.setVisibility(VISIBLE);
            } else if (newTagView != null) {
                newTagView.setVisibility(INVISIBLE);
            }

            setTitleAndAuthor(bookTitle, bookAuthor);

            // Registers under the new book's keys and then draws the initial state, because no
            // event may come until the download state changes.
            BookService.addListener(this.book.getId(),
                    this.book.getVolumeCount(),
                    downloadListener);

            updateDownloadState(BookStateListener.StateChange.STATE_CHANGE);
        }
    }

    public void setTitleAndAuthor(CharSequence title, CharSequence author) {
        ViewUtils.setTextOrHide(titleView, title,View.INVISIBLE);
        // The author is passed on in GRID or FULL mode, or when store_author_visible is true; in
        // any other case null is passed, together with GONE.
        boolean shortView = viewMode == Configuration.CardViewMode.GRID ||
                viewMode == Configuration.CardViewMode.FULL ||
                getContext().getResources().getBoolean(R.bool.store_author_visible);
        ViewUtils.setTextOrHide(authorView, shortView ? author : null,View.GONE);
    }

    /**
     * Chooses the text in order of precedence: the free text, then the purchased text, then the
     * price. The short price form is used when store_price_shortview is set or the mode is GRID.
     * It requires a bound book.
     */
    public void updatePriceView() {
        CharSequence price = book.isFree() ?
                getResources().getString(R.string.free) :
                book.isPurchased() ? getResources().getString(R.string.book_is_purchased) :
                        book.getPriceText(getResources().getBoolean(R.bool.store_price_shortview)
                                || viewMode == Configuration.CardViewMode.GRID);
        ViewUtils.setTextOrHide(possessionView, price,View.GONE);
    }


    /**
     * Zero means no icon and makes the view INVISIBLE while keeping its space; any other value is
     * passed on as a drawable resource.
     */
    public void setBookStatus(int status) {
        if (status == 0) {
            bookStatusView.setVisibility(View.INVISIBLE);
        } else {
            ViewUtils.setImageOrHide(bookStatusView, status,View.VISIBLE);
        }
    }

    /**
     * Updates the download state of the current book.
     */
    private void updateDownloadState(BookStateListener.StateChange stateChange) {
        if (book != null) {
            // The book manager gives combined progress for all volumes of the book, keyed like the
            // listener registration.
            DownloadProgress progress = ReaderApp.getBookManager().getProgress(book.getId(), book.getVolumeCount());
            updateProgress(progress, isDownloading(progress));

            // Single-volume books read volume 1 directly, and only for STATE_CHANGE, so other
            // kinds of change leave the finalizing display and status icon as they were. A
            // download that is done hides the bar and shows the done icon. Finalizing shows an
            // indeterminate bar with the finalizing text. Otherwise the icon is cleared.
            if (book.getVolumeCount() <= 1 && stateChange == BookStateListener.StateChange.STATE_CHANGE) {
                String bookId = BookFiles.volumeId(book.getId(), 1);
                BookDownload download = ReaderApp.getBookManager().getDownload(bookId).withTitle(book.getTitle());
                if (download != null) {
                    if (download.isDownloaded()) {
                        downloadProgress.setVisibility(INVISIBLE);
                        downloadProgress.setIndeterminate(false);
                        if (progressDetailView != null) {
                            progressDetailView.setVisibility(INVISIBLE);
                        }
                    } else if (download.isFinalizing()) {
                        downloadProgress.setVisibility(VISIBLE);
                        downloadProgress.setIndeterminate(true);
                        if (progressDetailView != null) {
                            progressDetailView.setVisibility(VISIBLE);
                            progressDetailView.setText(
                                    R.string.finalizing);
                        }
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

            // Refreshed on every state update, since a completed purchase or download can change
            // the purchased text.
            updatePriceView();
        }
    }

    /**
     * True only when progress exists with status 0 and at least one volume, counted from 1 to the
     * volume count, carries the DOWNLOAD flag. For example, with 3 volumes and only volume 2
     * flagged, it returns true at i = 2.
     */
    private boolean isDownloading(DownloadProgress progress) {
        if (book == null || progress == null || progress.getStatus() != 0) {
            return false;
        } else {

            for (int i = 1; i <= book.getVolumeCount(); i++) {
                String bookId = BookFiles.volumeId(book.getId(), i);
                BookDownload download = ReaderApp.getBookManager().getDownload(bookId).withTitle(book.getTitle());
                if (download != null && download.hasFlag(DownloadFlag.DOWNLOAD)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Updates the <code>downloadProgress</code> and <code>progressDetailView</code>
     * for the current book progress.
     */
    private void updateProgress(DownloadProgress progress, boolean indeterminate) {
        // An indeterminate bar hides the percent text. In determinate mode, inactive progress
        // hides both views, and active progress shows both and writes the percent.
        if (downloadProgress != null) {
            downloadProgress.setIndeterminate(indeterminate);
            if (indeterminate) {
                if (progressDetailView != null) {
                    progressDetailView.setVisibility(INVISIBLE);
                }
                downloadProgress.setVisibility(VISIBLE);
            } else {
                if (!progress.isActive()) {
                    if (progressDetailView != null) {
                        progressDetailView.setVisibility(INVISIBLE);
                    }
                    downloadProgress.setVisibility(INVISIBLE);
                } else {
                    // Visibility is only touched when the bar is hidden, so repeated progress
                    // events just update the text and the value.
                    if (downloadProgress.getVisibility() != VISIBLE) {
                        if (progressDetailView != null) {
                            progressDetailView.setVisibility(VISIBLE);
                        }
                        downloadProgress.setVisibility(VISIBLE);
                    }

                    String percent = getResources().getString(R.string.percent);

                    // Concatenating with "" turns the formatted result into a plain String, so any
                    // spans it carried are dropped. For 42 percent, the text is "42" followed by
                    // the percent string.
                    CharSequence detailText = "" + TextFormatter.format(Integer.toString(progress.getPercent()) + percent, TextFormatter.DEFAULT_STYLE);
                    ViewUtils.setTextOrHide(progressDetailView, detailText, INVISIBLE);
                    // The percent is used directly as the bar value, which matches ProgressBar's
                    // default maximum of 100 unless the layout sets another one.
                    downloadProgress.setProgress(progress.getPercent());
                }
            }
        }
    }

    /**
     * Loads the cover image of the current book.
     */
    private void loadCover() {
        if (coverHolder != null) {
            // The cover URL comes from StoreService using only the book id.
            String uri = StoreService.getInstance().getCoverUrl(book.getId());
            CoverLoader.getInstance().display(uri, coverHolder, coverOptions);
        }
    }

    /**
     * A book that is neither purchased nor free goes to PurchaseTask instead of downloading.
     * Volumes are started from 1 upward inside one try block, so an exception is logged and stops
     * the volumes that follow.
     */
    private void downloadVolumes() {
        if (book != null) {
            if (!book.isPurchased() && !book.isFree()) {
                new PurchaseTask().execute();
            } else {
                try {
                    for (int i = 1; i <= book.getVolumeCount(); i++) {
                        downloadVolume(i);
                    }
                } catch (Exception e) {
                    Log.e("StoreListItemDetailView", "Unable to download the current book.");
                }
            }
        }
    }

    private void downloadVolume(int volumeIndex) {
        String volumeId = BookFiles.volumeId(book.getId(), volumeIndex);
        BookDownload download = ReaderApp.getBookManager().getDownload(volumeId).withTitle(book.getTitle());
        // Skips volumes that are already downloaded or in progress, so pressing install again does
        // not restart them.
        if (!download.isDownloaded() && !download.isDownloading()) {
            download.startDownload();
        }
    }

    public void deleteBook() {
        // BookActions performs the deletion. When it finishes, the row is refreshed and the
        // listener is registered again as a single registration. The no-argument Handler uses the
        // looper of the thread that calls onComplete.
        new BookActions.BookActionBuilder(book.getId(), new BookActions.BookActionCallback() {
            @Override
            public void onComplete() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadState(BookStateListener.StateChange.STATE_CHANGE);
                        unregisterListener();
                        BookService.addListener(book.getId(),
                                book.getVolumeCount(),
                                downloadListener);
                    }
                });
            }
        }).perform(getContext());
    }


    /**
     * Opens the current book.
     */
    public void openBook() {
        // Only a book with exactly one volume whose download is complete is opened; series and
        // books not downloaded do nothing. Exceptions are logged.
        if (book != null) {
            try {
                if (book.getVolumeCount() == 1) {
                    String volumeId = BookFiles.volumeId(book.getId(), 1);
                    BookDownload download = ReaderApp.getBookManager().getDownload(volumeId).withTitle(book.getTitle());
                    if (download.isDownloaded()) {
                        new BookActions.OpenBookAction(book.getId()).perform(getContext());
                    }
                }
            } catch (Exception e) {
                Log.e("StoreListItemDetailView", "Unable to open the current book.");
            }
        }
    }

    /**
     * Builds a new popup on each click from the book or series menu, then removes the items that
     * do not fit the current state.
     */
    private OnClickListener menuClickListener = new OnClickListener() {


        @Override
        public void onClick(View anchor) {

            popupMenu = new PopupMenu(getContext(), menuButton);

            if (book.getVolumeCount() <= 1) {
                popupMenu.getMenuInflater().inflate(R.menu.store_book_menu, popupMenu.getMenu());
            } else {
                popupMenu.getMenuInflater().inflate(R.menu.store_series_menu, popupMenu.getMenu());
            }

            boolean bookDownloaded = true;
            boolean bookInDownload = false;

            // Volumes are counted from 1. bookDownloaded stays true only if every volume is
            // downloaded, which also holds when there are zero volumes. bookInDownload becomes
            // true if any volume is downloading. For example, with one volume done and one in
            // progress, install, read and delete are all removed.
            for (int i = 0; i < book.getVolumeCount(); i++) {
                String bookId = BookFiles.volumeId(book.getId(), i + 1);

                BookDownload download = ReaderApp.getBookManager().getDownload(bookId);
                if (!download.isDownloaded()) {
                    bookDownloaded = false;
                }
                if (download.isDownloading()) {
                    bookInDownload = true;
                }
            }

            // Exactly one of the two wish-list items is kept, the one that matches the current
            // membership.
            if (book.isInWishList()) {

                popupMenu.getMenu().removeItem(R.id.add_to_wishlist);


            } else {
                popupMenu.getMenu().removeItem(R.id.remove_from_wishlist);
            }
            if (bookDownloaded || bookInDownload) {
                popupMenu.getMenu().removeItem(R.id.install);
            }

            // Read stays only for a single-volume book that has been downloaded.
            if (book.getVolumeCount() <= 1) {
                if (!bookDownloaded) {
                    popupMenu.getMenu().removeItem(R.id.read);
                }
            } else {

                popupMenu.getMenu().removeItem(R.id.read);

            }
            if (!bookDownloaded) {
                popupMenu.getMenu().removeItem(R.id.delete);

            }

            // Update is removed in every state.
            popupMenu.getMenu().removeItem(R.id.update);


            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.delete:
                            deleteBook();
                            break;
                        case R.id.read:
                            openBook();
                            break;
                        case R.id.install:
                            downloadVolumes();
                            break;
                        case R.id.remove_from_mybooks:
                            // false selects the my-books removal path of RemoveBookTask rather
                            // than the wish-list path.
                            new RemoveBookTask(false, book).execute();
                            break;
                        case R.id.add_to_wishlist:
                            new WishingListActionTask(book, WishingListActionTask.WishingListAction.ADD_TO_WISING_LIST)
                                    .start(getContext(), R.string.wait_for_connecting_internet);
                            break;
                        case R.id.remove_from_wishlist:

                            new WishingListActionTask(book,
                                    WishingListActionTask.WishingListAction.REMOVE_FROM_WISHING_LIST)
                                    .start(getContext(), R.string.wait_for_connecting_internet);
                            break;
                    }
                    return false;
                }
            });


            // Unchecks the toggle whenever the popup closes, whether an item was picked or the
            // popup was dismissed.
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu popupMenu) {
                    menuButton.setChecked(false);
                }
            });
            popupMenu.show();
        }
    };

    /**
     * onPreExecute shows a waiting dialog on the UI thread. doInBackground places an order for the
     * book's product id, dismisses the dialog and, on success, opens WebViewActivity with the
     * payment URL in the "url" extra. onPostExecute replaces the dialog with a connection-failure
     * message when the result is false.
     */
    class PurchaseTask extends AsyncTask<Void, Void, Boolean> {

        AlertDialogs progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AlertDialogs.createProgress(getContext(),
                    getContext().getString(R.string.wait_for_connecting_internet));
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean result) {
            super.onPostExecute(result);

            // purchase returns only true or false, so unboxing result here cannot meet a null.
            if (!result) {
                progressDialog = AlertDialogs.createMessage(getContext(),
                        getContext().getString(R.string.connection_fail),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });
                progressDialog.show();
            }
        }

        protected Boolean purchase(Void... params) {
            // The order holds one request for this book's product id. The order's integer value is
            // what getPaymentUrl receives.
            DownloadRequest purchaseItem = new DownloadRequest(book.getProductId());
            List<DownloadRequest> purchaseItems = new ArrayList<DownloadRequest>();
            purchaseItems.add(purchaseItem);
            ServiceResult<Integer> r = StoreService.getInstance().createOrder(0, "", "", purchaseItems);
            progressDialog.dismiss();

            if (r.hasError())
                return false;

            String url = StoreService.getInstance().getPaymentUrl(r.getValue());

            Intent webAct = new Intent(getContext(), WebViewActivity.class);
            webAct.putExtra("url", url);
            getContext().startActivity(webAct);

            return true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return purchase(params);
        }
    }

    /**
     * Keeps its own reference to the book, so rebinding the row while the task runs does not
     * change which book is removed. It returns true only when the service result has no error.
     */
    class RemoveBookTask extends AsyncTask<Void, Void, Boolean> {
        Boolean removeFromStore;
        StoreBookItem book;

        /**
         * Passing true selects removal from the wish list through a WishItem; false removes the
         * book from my books.
         */
        public RemoveBookTask(boolean _wishlist, StoreBookItem book) {
            this.removeFromStore = _wishlist;
            this.book = book;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return removeBook(params);
        }

        protected Boolean removeBook(Void... params) {
            ServiceResult<Boolean> r;
            if (removeFromStore) {
                List<WishItem> wishlistItems = new ArrayList<WishItem>(1);
                wishlistItems.add(new WishItem(book.getId()));
                r = StoreService.getInstance().removeFromWishList(wishlistItems);
            } else {
                r = StoreService.getInstance().removeFromMyBooks(book.getId());
            }

            if (r.hasError())
                return false;

            return true;
        }

    }
}
