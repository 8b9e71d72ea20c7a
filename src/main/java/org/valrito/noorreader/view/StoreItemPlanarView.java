/*
 * Shows one store book as a list row with its cover, title, author, owner and price, plus
 * download, cancel, open and delete buttons and a progress bar. onFinishInflate looks up every
 * child view, so it must run before any binding. bindData fills in the texts, then registers
 * downloadListener with BookService under the item's id and volume count. Each state callback is
 * posted to the UI thread and handled by updateState, which reads progress from the download
 * manager and chooses which buttons show: a single-volume item follows its one BookDownload, and a
 * multi-volume item follows the shelf's counts. A download click either starts every volume at
 * once or first buys the book, through BulkDownloadTask or through DownloadTask with an EventBus
 * SalesResult that onEvent handles.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.bookserivce.BookService;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.view.StoreBookShelfView;

import unnamed.BookActions.BookActionBuilder;
import unnamed.BookActions.BookActionCallback;
import unnamed.BookActions.OpenBookAction;
import unnamed.BindCallback;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.StoreBookItem;
import unnamed.BookStateListener;
import unnamed.BookStateListener.BookStateChange;
import unnamed.Bindable;
import unnamed.CoverDisplayOptions;
import unnamed.CoverImageTarget;
import unnamed.DownloadFlag;
import unnamed.DownloadProgress;
import unnamed.DownloadRequest;
import unnamed.DownloadTask;
import unnamed.EventBus;
import unnamed.FontApplier;
import unnamed.ImageLoader;
import unnamed.LayoutUtils;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

/**
 * This widget displays a brief information of a store item.
 * <p/>
 */
public class StoreItemPlanarView extends RelativeLayout implements Bindable<StoreBookItem> {

    /**
     * Log tag used by the click and download handlers when they catch an exception.
     */
    private final String tag = "StoreItemPlanarView";

    private ImageView coverImage;
    private ImageView newTagImage;
    private CoverImageTarget coverLoader;
    /**
     * Static, so every row shares one options object: the no_cover placeholder shows until the
     * image loads, and loaded covers are cached in memory and on disk.
     */
    private static final CoverDisplayOptions coverOptions = new CoverDisplayOptions.Builder().setPlaceholder(R.drawable.no_cover).cacheOnDisk(true).cacheInMemory(true).build();
    private TextView titleText;
    private TextView authorText;
    private TextView ownerText;

    private TextView priceText;

    private StoreBookShelfView bookShelf;

    /**
     * The bound book, null until bindData receives a non-null item; its id and volume count are
     * also the key under which downloadListener is registered.
     */
    private StoreBookItem item;

    private Button downloadButton;
    private Button cancelButton;
    private Button openButton;
    private Button updateButton;
    private Button deleteButton;

    private TextView progressText;
    private ProgressBar progressBar;


    /**
     * Set to true by a cancel click and back to false by a download click.
     */
    private boolean cancelRequested = false;



    /**
     * Constructor used to inflate this class from XML.
     */
    public StoreItemPlanarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor used to inflate this class from XML.
     */
    public StoreItemPlanarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor.
     */
    public StoreItemPlanarView(Context context) {
        super(context);
    }

    /**
     * Callbacks may arrive off the UI thread, so all view work is posted. The item check happens
     * when the callback arrives, not when the runnable runs. The indeterminate flag set here is
     * set again by updateProgress inside updateState, from isDownloading.
     */
    private BookStateListener downloadListener = new BookStateListener() {
        @Override
        public void onStateChanged(final BookDownload bookDownload, final BookStateChange change) {
            if (item != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bookDownload.isRunning(DownloadFlag.DOWNLOAD)) {
                            progressBar.setIndeterminate(true);
                        } else progressBar.setIndeterminate(false);
                        updateState(change);
                    }
                });
            }
        }

    };

    /**
     * All child lookups happen here, and the other methods use these fields without null checks,
     * except progressBar in updateProgress, so the layout must contain every id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverImage = (ImageView) findViewById(R.id.cover_image);
        newTagImage = (ImageView) findViewById(R.id.new_tag_image);
        coverLoader = new CoverImageTarget(coverImage);

        titleText = (TextView) findViewById(R.id.title);
        authorText = (TextView) findViewById(R.id.author);
        ownerText = (TextView) findViewById(R.id.owner);
        priceText = (TextView) findViewById(R.id.price1);

        bookShelf = (StoreBookShelfView) findViewById(R.id.book_shelf);

        downloadButton = (Button) findViewById(R.id.download);
        openButton = (Button) findViewById(R.id.open);
        updateButton = (Button) findViewById(R.id.update);
        deleteButton = (Button) findViewById(R.id.delete);
        progressText = (TextView) findViewById(R.id.progress_detail);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        cancelButton = (Button) findViewById(R.id.cancel);

        downloadButton.setOnClickListener(downloadClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        updateButton.setOnClickListener(updateClickListener);
        openButton.setOnClickListener(openClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        // In right-to-left layouts the text views are right-aligned so the text lines up with the
        // reading direction.
        if (LayoutUtils.isRtl()) {
            titleText.setGravity(Gravity.RIGHT);
            authorText.setGravity(Gravity.RIGHT);
            ownerText.setGravity(Gravity.RIGHT);
            priceText.setGravity(Gravity.RIGHT);
        }

        // The default font goes on the whole view tree first, then the bold list font goes on the
        // title; swapping the two calls would leave the title in the default font.
        FontApplier.apply(this, Configuration.getInstance().getDefaultFont());
        FontApplier.apply(titleText, Configuration.getInstance().getFont(Configuration.UIItem.LIST_ITEM_BOLD));
    }

    /**
     * Removes by the current item's id and volume count, so it must run before item is replaced,
     * as bindData does; otherwise the listener stays registered under the old key.
     */
    private void unregisterListener() {
        if (item != null) {
            BookService.removeListener(item.getId(), this.item.getVolumeCount(), downloadListener);
        }
    }

    /**
     * Unregistering on detach stops BookService from calling back into a view that is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterListener();
        super.onDetachedFromWindow();
    }

    /**
     * Sets the view's data.
     */
    public void setItemData(StoreBookItem item) {
        // Binds with no decoration callback, so the texts are shown exactly as formatted.
        bindData(item, null);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void bindData(StoreBookItem item, BindCallback callback) {

        if (item != null) {
            unregisterListener();

            this.item = item;

            loadCover();
            // For a book with 3 volumes the result is the title followed by " - 3 " and the
            // localized volume word; for one volume or fewer it is the plain title.
            String bookTitle = this.item.getTitle() + (this.item.getVolumeCount() <= 1 ? "" : " - " + this.item.getVolumeCount() + " " + getResources().getString(R.string.volume));
            CharSequence titleSpan = new SpannableStringBuilder(TextFormatter.format(bookTitle, TextFormatter.LOCALIZED));
            if (callback != null) {
                // The callback can restyle each span, for example to highlight matched text;
                // title, author and owner are each decorated on their own.
                titleSpan = callback.decorate(titleSpan);
            }
            CharSequence author = new SpannableStringBuilder(TextFormatter.format(this.item.getAuthor().getName(), TextFormatter.LOCALIZED));
            if (callback != null) {
                author = callback.decorate(author);
            }
            // Stays empty when the item has no owner, and is handed to setTexts as is.
            CharSequence owner = "";
            if (this.item.getOwner() != null) {
                owner =  new SpannableStringBuilder(TextFormatter.format(this.item.getOwner().getName(), TextFormatter.LOCALIZED));
                if (callback != null) {
                    owner = callback.decorate(owner);
                }
            }
            setTexts(titleSpan, author, owner);


            updatePrice();
            // Exactly one volume hides the shelf and uses the single-book labels; any other count,
            // including 0, shows the shelf with the download-all labels.
            if (this.item.getVolumeCount() == 1) {
                this.bookShelf.setVisibility(GONE);
                this.downloadButton.setText(R.string.download);
                this.cancelButton.setText(R.string.cancel);
            } else {
                this.bookShelf.setVisibility(VISIBLE);
                this.bookShelf.setShelf(this.item);
                this.downloadButton.setText(R.string.download_all);
                this.cancelButton.setText(R.string.cancel_download_all);
            }

            // Registered only after item is set, so the later unregisterListener call removes it
            // under the same key.
            BookService.addListener(this.item.getId(), this.item.getVolumeCount(), downloadListener);
            updateState(BookStateChange.STATE_CHANGE);

        }

    }

    /**
     * Chooses the price label in a fixed order: free, then purchased, then the formatted price.
     * For a single-volume book a finished local download also counts as purchased. Multi-volume
     * books rely only on the item's purchased flag.
     */
    private void updatePrice() {
        boolean bought = false;

        if (item.getVolumeCount() <= 1) {
            String nameKey = BookFiles.getKey(item.getId(), 1);
            BookDownload bookDownload = ReaderApp.getDownloadManager().getDownload(nameKey);
            bought = bookDownload != null && bookDownload.isDownloaded();
        }
        CharSequence price;

        if (item.isFree()) {
            price = getResources().getString(R.string.free);
        } else if (item.isPurchased() || bought) {
            price = getResources().getString(R.string.book_is_purchased);
        } else {
            price = item.formatPrice(false, true);
        }

        // An empty price removes the view from the layout (GONE), so it takes no space.
        ViewUtils.setTextOrHide(priceText, price, View.GONE);

    }

    /**
     * Gets the data associated with the view.
     *
     * @return The associated item
     */
    public StoreBookItem getSeriesInfo() {
        return this.item;
    }

    /**
     * Sets the data displayed in different Views..
     *
     * @param title      The title of the book displayed in {@link #titleText}
     * @param authorName The author's name displayed in {@link #authorText}
     * @param owner      The owner's name displayed in {@link #ownerText}
     */
    public void setTexts(CharSequence title,
                         CharSequence authorName,
                         CharSequence owner) {
        // INVISIBLE rather than GONE keeps each line's space, so rows keep the same height when a
        // text such as owner is missing.
        ViewUtils.setTextOrHide(titleText, title, View.INVISIBLE);
        ViewUtils.setTextOrHide(authorText, authorName, View.INVISIBLE);
        ViewUtils.setTextOrHide(ownerText, owner, View.INVISIBLE);
    }


    /**
     * Updates view's state based on the passed {@link BookStateChange}.
     *
     * @param change The {@link BookStateChange} to define view's state.
     */
    private void updateState(final BookStateChange change) {
        if (item != null) {
            DownloadProgress progress = ReaderApp.getDownloadManager().getProgress(item.getId(), item.getVolumeCount());
            updateProgress(progress, isDownloading(progress));

            if (item.getVolumeCount() == 1 && change == BookStateChange.STATE_CHANGE) {
                String nameKey = BookFiles.getKey(item.getId(), 1);
                BookDownload bookDownload = ReaderApp.getDownloadManager().getDownload(nameKey);
                this.bookShelf.setVisibility(GONE);
                // Without a download record all four buttons are hidden. A pending download keeps
                // whatever buttons are showing. A book that has a file, lacks the IMPORT flag and
                // is neither downloaded nor downloading also keeps its current buttons.
                if (bookDownload != null) {
                    bookDownload.withTitle(item.getTitle());
                    if (bookDownload.isDownloaded()) {
                        this.downloadButton.setVisibility(GONE);
                        this.cancelButton.setVisibility(GONE);
                        this.deleteButton.setVisibility(VISIBLE);
                        this.openButton.setVisibility(VISIBLE);
                    } else if (bookDownload.isPending()) {
                        //keep the current state.
                    } else if (bookDownload.isDownloading()) {
                        this.cancelButton.setVisibility(VISIBLE);
                        this.downloadButton.setVisibility(GONE);
                        this.deleteButton.setVisibility(GONE);
                        this.openButton.setVisibility(GONE);
                    } else if (!bookDownload.hasFile() || bookDownload.hasFlag(DownloadFlag.IMPORT)) {
                        this.downloadButton.setText(R.string.download);
                        this.downloadButton.setVisibility(VISIBLE);
                        this.cancelButton.setVisibility(GONE);
                        this.deleteButton.setVisibility(GONE);
                        this.openButton.setVisibility(GONE);
                    }
                } else {
                    this.downloadButton.setVisibility(GONE);
                    this.cancelButton.setVisibility(GONE);
                    this.deleteButton.setVisibility(GONE);
                    this.openButton.setVisibility(GONE);
                }
            } else if (item.getVolumeCount() > 1) {
                bookShelf.setVisibility(VISIBLE);

                deleteButton.setVisibility(GONE);
                openButton.setVisibility(GONE);
                if (bookShelf.allVolumesDownloaded()) {
                    downloadButton.setVisibility(GONE);
                    cancelButton.setVisibility(GONE);
                } else if (bookShelf.getDownloadedVolumes() + bookShelf.getActiveCount() == item.getVolumeCount()) {
                    downloadButton.setVisibility(GONE);
                    cancelButton.setVisibility(VISIBLE);
                } else if (bookShelf.getActiveCount() > 0) {
                    downloadButton.setVisibility(VISIBLE);
                    cancelButton.setVisibility(VISIBLE);
                } else if (bookShelf.getActiveCount() == 0) {
                    downloadButton.setVisibility(VISIBLE);
                    cancelButton.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * This method checks if any of the volumes in the download series is being downloaded.
     *
     * @param progress The progress of download.
     * @return True if a volume is downloading, false otherwise.
     */
    private boolean isDownloading(DownloadProgress progress) {
        if (this.item != null) {
            if (progress != null && progress.getDownloadedSize() == 0) {
                for (int volume = 1; volume <= this.item.getVolumeCount(); volume++) {
                    String nameKey = BookFiles.getKey(this.item.getId(), volume);
                    BookDownload bookDownload = ReaderApp.getDownloadManager().getDownload(nameKey);
                    if (bookDownload != null) {
                        bookDownload.withTitle(this.item.getTitle());
                        if (bookDownload.isRunning(DownloadFlag.DOWNLOAD)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Updates download progress visibility and values.
     *
     * @param progress The {@link DownloadProgress} to extract progress percentages from.
     */
    private void updateProgress(DownloadProgress progress, boolean isDownloading) {
        // While isDownloading is true the bar spins with no percent text. Otherwise the bar and
        // text are hidden unless progress reports an active download.
        if (progressBar != null) {
            progressBar.setIndeterminate(isDownloading);
            if (isDownloading) {
                progressText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                if (!progress.isInProgress()) {
                    progressText.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    // Both views are made visible only when the bar is not already visible, so the
                    // percent text reappears when the bar first shows.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    String percent = getResources().getString(R.string.percent);
                    // A percent of 42 becomes "42" followed by the percent resource string, then
                    // passes through localized formatting, for example to show local digits.
                    String progressString = "" + TextFormatter.format(Integer.toString(progress.getPercent()) + percent, TextFormatter.LOCALIZED);
                    ViewUtils.setTextOrHide(progressText, progressString, View.INVISIBLE);
                    progressBar.setProgress(progress.getPercent());
                }
            }
        }
    }


    /**
     * Load the cover.
     */
    private void loadCover() {
        // The cover URL comes from the store by book id. The image is loaded into coverLoader,
        // which wraps coverImage, using the shared options.
        String coverUrl = StoreService.getInstance().getCoverUrl(item.getId());

        ImageLoader.getInstance().displayImage(coverUrl, coverLoader, coverOptions);
    }

    private OnClickListener downloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onDownloadClick();
        }

    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onCancelClick();
        }

    };

    /**
     * Runs the book action for this id. When it finishes, a post to the UI thread refreshes the
     * buttons and then re-registers the listener; removing before adding keeps only one
     * registration per row.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            new BookActionBuilder(item.getId(), new BookActionCallback() {
                @Override
                public void onDone() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateState(BookStateChange.STATE_CHANGE);
                            unregisterListener();
                            BookService.addListener(item.getId(), item.getVolumeCount(), downloadListener);
                        }
                    });
                }
            }).run(getContext());
        }
    };

    /**
     * The update button has a listener, but clicking it does nothing.
     */
    private OnClickListener updateClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing.
        }

    };

    /**
     * Opens only single-volume books that are fully downloaded. If there is no download record,
     * withTitle throws a NullPointerException, which the catch logs.
     */
    private OnClickListener openClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (item != null) {
                try {
                    if (item.getVolumeCount() == 1) {
                        String key = BookFiles.getKey(item.getId(), 1);
                        BookDownload bd = ReaderApp.getDownloadManager().getDownload(key).withTitle(item.getTitle());
                        if (bd.isDownloaded()) {
                            new OpenBookAction(item.getId()).run(getContext());
                        }

                    }
                } catch (Exception e) {
                    Log.e(tag, "Unable to open the current book.");
                }
            }
        }
    };


    /**
     * Purchased or free books start downloads for volumes 1 through the volume count; an exception
     * ends the loop at that volume and is logged. A paid book with price 0 is bought in the
     * background by BulkDownloadTask. Any other book goes through DownloadTask, and the purchase
     * result comes back through onEvent.
     */
    private void onDownloadClick() {
        cancelRequested = false;

        if (item != null) {
            if (item.isPurchased() || item.isFree()) {
                try {
                    for (int volume = 1; volume <= item.getVolumeCount(); volume++) {
                        downloadVolume(volume);
                    }
                } catch (Exception e) {
                    Log.e(tag, "Unable to download the current book.");
                }
            } else {
                if (!item.isFree() && item.getPrice() == 0) {
                    List<DownloadRequest> books = new ArrayList<DownloadRequest>();
                    books.add(new DownloadRequest(item.getProductId()));
                    new BulkDownloadTask(books).execute();
                } else {
                    // The check avoids registering this view twice when download is clicked again
                    // before a result arrives.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    List<DownloadRequest> books = new ArrayList<DownloadRequest>();
                    books.add(new DownloadRequest(item.getProductId()));
                    new DownloadTask(this.getContext(), books).execute();
                }
            }
        }
    }

    /**
     * Cancels each volume that is currently downloading. The buttons switch right away instead of
     * waiting for a state callback.
     */
    private void onCancelClick() {
        cancelRequested = true;

        try {
            for (int volume = 1; volume <= item.getVolumeCount(); volume++) {
                cancelVolume(volume);
            }
        } catch (Exception e) {
            Log.e(tag, "Unable to download the current book.");
        }
        this.downloadButton.setVisibility(VISIBLE);
        this.cancelButton.setVisibility(GONE);

    }

    /**
     * Receives the purchase result from EventBus. On success it marks the item purchased, changes
     * the price label, and starts every volume. It unregisters for every payment status, so each
     * download click handles at most one result.
     */
    public void onEvent(SalesResult result) {
        if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFULL) {
            item.setPurchased(true);
            updatePrice();
            try {
                for (int volume = 1; volume <= item.getVolumeCount(); volume++) {
                    downloadVolume(volume);
                }
            } catch (Exception e) {
                Log.e(tag, "Unable to download the current book.");
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Skips volumes that are already downloaded or in progress, so repeated clicks do not restart
     * a transfer.
     */
    private void downloadVolume(int volume) {
        String nameKey = BookFiles.getKey(item.getId(), volume);
        BookDownload bookDownload = ReaderApp.getDownloadManager().getDownload(nameKey).withTitle(item.getTitle());

        if (!bookDownload.isDownloaded() && !bookDownload.isDownloading()) {
            bookDownload.startDownload();
        }
    }

    /**
     * Only downloads in progress have their task cancelled; finished or idle volumes are left
     * alone.
     */
    private void cancelVolume(int volume) {
        String nameKey = BookFiles.getKey(item.getId(), volume);
        BookDownload bookDownload = ReaderApp.getDownloadManager().getDownload(nameKey).withTitle(item.getTitle());
        if (bookDownload.isDownloading()) {
            bookDownload.getTask().cancel();
        }
    }

    /**
     * Buys the requested products on a background thread and then starts every volume of the outer
     * item's book; if the purchase reports an error, no download starts.
     */
    class BulkDownloadTask extends AsyncTask<Void, Void, Void> {

        public BulkDownloadTask(List<DownloadRequest> books) {
            this.books = books;
        }

        List<DownloadRequest> books = null;


        @Override
        protected Void doInBackground(Void... voids) {
            if (!StoreService.getInstance().purchase(books).hasError()) {
                try {
                    for (int volume = 1; volume <= item.getVolumeCount(); volume++) {
                        downloadVolume(volume);
                    }
                } catch (Exception e) {
                    Log.e(tag, "Unable to download the current book.");
                }
            }
            return null;
        }

        /**
         * Does only the base work, so nothing on screen changes when the task ends.
         */
        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
        }
    }
}
