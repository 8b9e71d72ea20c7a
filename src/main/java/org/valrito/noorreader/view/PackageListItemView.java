/*
 * Renders one store book row and keeps it in step with the download center. bind stores the item,
 * loads its cover, sets title and author, registers downloadListener under the book's id and
 * volume count, and then calls updateDownloadState. Later download changes arrive through the
 * listener, are posted to the UI thread and re-run updateDownloadState. That method sets the
 * progress bar, the status icon and the price label. Attaching and detaching the row re-adds and
 * removes the listener. A successful SalesResult marks the item purchased and starts each volume's
 * download that is neither completed nor running.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.bookserivce.BookService;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.SalesResult;
import org.valrito.noorreader.store.StoreService;

import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.StoreBookItem;
import unnamed.BookStateListener;
import unnamed.CoverDisplayOptions;
import unnamed.CoverImageTarget;
import unnamed.DownloadFlag;
import unnamed.DownloadProgress;
import unnamed.EventBus;
import unnamed.ImageLoader;
import unnamed.LayoutUtils;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

/**
 * List row for a StoreBookItem that shows title, author, cover, price label and download state. While
 * a book is bound, the view keeps a BookService listener registered for that book only.
 */
public class PackageListItemView extends RelativeLayout implements Bindable<StoreBookItem> {
    private final String TAG = "PackageListItemView";

    private TextView titleView;
    private TextView authorView;
    private TextView progressDetailView;
    private TextView possessionView;
    private ImageView coverImage;
    private ImageView newTagImage;
    private ImageView bookStatusImage;
    private ProgressBar downloadProgress;

    /**
     * Defaults to FULL unless the viewType attribute says otherwise. It decides whether the author
     * is always shown and whether the price uses its short form.
     */
    private Configuration.CardViewMode cardViewMode = Configuration.CardViewMode.FULL;

    private StoreBookItem bookItem;
    /**
     * Created only when the layout has a cover_image child; loadCover returns early while this is
     * null.
     */
    private CoverImageTarget coverTarget;

    /**
     * Shared by every row: the no_cover placeholder, with caching in both memory and disk.
     */
    private static final CoverDisplayOptions defaultCoverOptions = new CoverDisplayOptions.Builder()
            .placeholder(R.drawable.no_cover)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /**
     * Reads the single custom attribute viewType, so index 0 of the TypedArray refers to it. When
     * the attribute is absent, FULL's ordinal is passed to fromInteger.
     */
    public PackageListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            int[] set = {R.attr.viewType};
            TypedArray a = context.obtainStyledAttributes(attrs, set);
            if (a != null) {
                cardViewMode = Configuration.CardViewMode.fromInteger(a.getInt(0, Configuration.CardViewMode.FULL.ordinal()));
                // The TypedArray must be recycled once its value has been read.
                a.recycle();
            }
        }
    }

    public PackageListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain R.id.title, because titleView is used below without a null
        // check. The other children are optional and are checked wherever they are used.
        titleView = (TextView) findViewById(R.id.title);
        authorView = (TextView) findViewById(R.id.author);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        newTagImage = (ImageView) findViewById(R.id.new_tag_image);
        if (coverImage != null) coverTarget = new CoverImageTarget(coverImage);
        try {
            progressDetailView = (TextView) findViewById(R.id.progress_detail);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        possessionView = (TextView) findViewById(R.id.possession);
        bookStatusImage = (ImageView) findViewById(R.id.book_status);

        // In right-to-left layouts the title and author are right-aligned.
        if (LayoutUtils.isRtl()) {
            titleView.setGravity(Gravity.RIGHT);
            if (authorView != null) authorView.setGravity(Gravity.RIGHT);
        }

        ViewUtils.applyTypeface(titleView, Configuration.UIItem.LIST_ITEM_BOLD);
        ViewUtils.applyDefaultTypeface(authorView);
        ViewUtils.applyDefaultTypeface(progressDetailView);
        ViewUtils.applyDefaultTypeface(possessionView);
    }

    /**
     * Unregister the download listener for this book
     */
    private void unregisterDownloadListener() {
        // Removal uses the same id and volume-count key that addListener used. It does nothing
        // while no item is bound.
        if (bookItem != null) BookService.removeListener(bookItem.getId(), bookItem.getVolumeCount(), downloadListener);
    }

    /**
     * Untyped entry point: any argument that is not a StoreBookItem throws ClassCastException at
     * the cast.
     */
    public void setItemData(Object data){
        setItemData((StoreBookItem) data);
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterDownloadListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register again for the bound book when the row comes back on screen.
        if (bookItem != null) {
            // Removing first means a row attached again never holds the listener twice. The state
            // refresh then picks up any changes made while the row was off screen.
            unregisterDownloadListener();
            BookService.addListener(bookItem.getId(), bookItem.getVolumeCount(), downloadListener);
            updateDownloadState(BookStateListener.BookStateChange.STATE_CHANGE);
        }
    }

    public void setItemData(StoreBookItem bookItem) {
        // Binds with no format callback, so title and author keep only the default text style.
        bind(bookItem, null);
    }

    @Override
    public void bind(StoreBookItem item, BindCallback callback) {
        if (item != null) {
            // Unregister the previous listener for this view instance (if any)
            unregisterDownloadListener();
            bookItem = item;
            if (coverImage != null) {
                loadCover();
            }

            // Example: title "Atlas" with 3 volumes gives "Atlas - 3 " followed by the volume
            // string. A count of 0 or 1 leaves the title alone.
            String titleText = bookItem.getTitle() + (bookItem.getVolumeCount() <= 1 ? "" :
                    " - " + bookItem.getVolumeCount() + " " + getResources().getString(R.string.volume));
            CharSequence title = TextFormatter.format(titleText, TextFormatter.DEFAULT_STYLE);
            if(callback != null) {
                title = callback.format(title);
            }
            // getAuthor() must return a non-null author here.
            CharSequence author = TextFormatter.format(bookItem.getAuthor().getName(), TextFormatter.DEFAULT_STYLE);
            if(callback != null) {
                author = callback.format(author);
            }
            // The new tag is made INVISIBLE rather than GONE, so the row layout keeps its space.
            if (newTagImage != null && bookItem.isNew()) {
                newTagImage.setVisibility(VISIBLE);
            } else if (newTagImage != null) {
                newTagImage.setVisibility(INVISIBLE);
            }
            setTitleAndAuthor(title, author);
            // Registered only after bookItem holds the new item, so callbacks read the current
            // book.
            BookService.addListener(bookItem.getId(), bookItem.getVolumeCount(), downloadListener);
            updateDownloadState(BookStateListener.BookStateChange.STATE_CHANGE);
        }
    }

    /**
     * Passes the author only in GRID or FULL mode, or when the store_author_visible resource is
     * true; otherwise it passes null. The title's fallback mode is INVISIBLE and the author's is
     * GONE.
     */
    public void setTitleAndAuthor(final CharSequence title, final CharSequence author) {
        ViewUtils.setTextOrHide(titleView, title, INVISIBLE);
        boolean authorIsVisible = false;
        if (cardViewMode == Configuration.CardViewMode.GRID || cardViewMode == Configuration.CardViewMode.FULL) {
            authorIsVisible = true;
        } else {
            authorIsVisible = getContext().getResources().getBoolean(R.bool.store_author_visible);
        }
        ViewUtils.setTextOrHide(authorView, authorIsVisible ? author : null, GONE);
    }

    /**
     * Precedence is free, then purchased, then the item's own price text. The short form is used
     * when store_price_shortview is set or the mode is GRID. Requires a bound item.
     */
    public void updatePriceLabel() {
        CharSequence text;
        if (bookItem.isFree()) {
            text = getResources().getString(R.string.free);
        } else if (bookItem.isPurchased()) {
            text = getResources().getString(R.string.book_is_purchased);
        } else {
            text = bookItem.getPriceText(getResources().getBoolean(R.bool.store_price_shortview) || cardViewMode == Configuration.CardViewMode.GRID);
        }

        ViewUtils.setTextOrHide(possessionView, text, GONE);
    }

    /**
     * 0 means no icon and hides the view while keeping its space; any other value is a drawable
     * resource id.
     */
    public void setBookStatus(int status) {
        if (status == 0)
            bookStatusImage.setVisibility(INVISIBLE);
        else
            ViewUtils.setImageOrHide(bookStatusImage, status, VISIBLE);
    }

    /**
     * Bridges BookService callbacks to the view: work is posted so that views are touched on the
     * UI thread. The indeterminate flag set here is set again by updateProgress inside
     * updateDownloadState.
     */
    private BookStateListener downloadListener = new BookStateListener() {
        @Override
        public void onStateChanged(final BookDownload download, final BookStateChange change) {
            if (bookItem != null) {
                PackageListItemView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (download.hasFlag(DownloadFlag.DOWNLOAD))
                            downloadProgress.setIndeterminate(true);
                        else
                            downloadProgress.setIndeterminate(false);
                        updateDownloadState(change);
                    }
                });
            }
        }
    };

    /**
     * Aggregate progress drives the bar first. Single-volume books may then override bar and icon
     * from volume 1's own download, and the price label is refreshed on every call so a purchase
     * shows up.
     */
    private void updateDownloadState(BookStateListener.BookStateChange change) {
        if (bookItem != null) {
            DownloadProgress progress = ReaderApp.getDownloadCenter().getProgress(bookItem.getId(), bookItem.getVolumeCount());
            boolean hasDownload = hasActiveDownload(progress);
            updateProgress(progress, hasDownload);

            // Only single-volume books on a STATE_CHANGE look at volume 1 directly. Completed
            // hides the bar and shows the done icon; queued shows an indeterminate bar. Any other
            // state keeps the bar as updateProgress left it but clears the icon. Multi-volume
            // books always show the list icon.
            if (bookItem.getVolumeCount() <= 1 && change == BookStateListener.BookStateChange.STATE_CHANGE) {
                String bookId = BookFiles.getVolumeId(bookItem.getId(), 1);
                // getBook must return non-null for this id. A null download leaves the bar and
                // icon untouched.
                BookDownload download = ReaderApp.getDownloadCenter().getBook(bookId).getDownload(bookItem.getTitle());
                if (download != null) {
                    if (download.isCompleted()) {
                        downloadProgress.setVisibility(INVISIBLE);
                        downloadProgress.setIndeterminate(false);
                        if (progressDetailView != null)
                            progressDetailView.setVisibility(INVISIBLE);
                    } else if (download.isQueued()) {
                        downloadProgress.setVisibility(VISIBLE);
                        downloadProgress.setIndeterminate(true);
                        if (progressDetailView != null)
                            progressDetailView.setVisibility(VISIBLE);
                    }
                    if (download.isCompleted()) {
                        setBookStatus(R.drawable.ic_book_done);
                    } else {
                        setBookStatus(0);
                    }
                }
            } else if (bookItem.getVolumeCount() > 1) {
                setBookStatus(R.drawable.ic_action_book_list);
            }
            updatePriceLabel();
        }
    }

    /**
     * Returns true only when the aggregate status is 0 and some volume's download carries the
     * DOWNLOAD flag. Volumes 1 to count are scanned in order, stopping at the first match; a count
     * of 0 gives false.
     */
    private boolean hasActiveDownload(DownloadProgress progress) {
        boolean result = false;
        if (bookItem != null && progress != null && progress.getStatus() == 0) {
            for (int volume = 1; volume <= bookItem.getVolumeCount(); volume++) {
                String bookId = BookFiles.getVolumeId(bookItem.getId(), volume);
                BookDownload download = ReaderApp.getDownloadCenter().getBook(bookId).getDownload(bookItem.getTitle());
                if (download != null && download.hasFlag(DownloadFlag.DOWNLOAD)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Three cases: an active DOWNLOAD shows an indeterminate bar with no percentage text; an
     * inactive progress hides both views; otherwise both views show the percentage. progress must
     * be non-null whenever hasDownload is false.
     */
    private void updateProgress(DownloadProgress progress, boolean hasDownload) {
        if (downloadProgress != null) {
            downloadProgress.setIndeterminate(hasDownload);
            if (hasDownload) {
                if (progressDetailView != null)
                    progressDetailView.setVisibility(INVISIBLE);
                downloadProgress.setVisibility(VISIBLE);
            } else if (!progress.isActive()) {
                if (progressDetailView != null)
                    progressDetailView.setVisibility(INVISIBLE);
                downloadProgress.setVisibility(INVISIBLE);
            } else {
                // Visibility is set only when the bar is hidden, so repeated ticks do not touch it
                // again.
                if (downloadProgress.getVisibility() != VISIBLE) {
                    if (progressDetailView != null)
                        progressDetailView.setVisibility(VISIBLE);
                    downloadProgress.setVisibility(VISIBLE);
                }
                final String PERCENT = getResources().getString(R.string.percent);
                // Example: percent 42 with a percent string of "%" gives "42%".
                String value = Integer.toString(progress.getPercent()) + PERCENT;
                ViewUtils.setTextOrHide(
                        progressDetailView,
                        "" + TextFormatter.format(value, TextFormatter.DEFAULT_STYLE),
                        INVISIBLE
                );
                downloadProgress.setProgress(progress.getPercent());
            }
        }
    }

    private void loadCover() {
        if (coverTarget == null) return;
        // The placeholder is set at once so a reused row does not keep showing the previous book's
        // cover while the new one loads.
        coverTarget.setImageDrawable(getResources().getDrawable(R.drawable.no_cover));
        String uri = StoreService.getInstance().getCoverUrl(bookItem.getId());
        ImageLoader.getInstance().displayImage(uri, coverTarget, defaultCoverOptions);
    }

    public void onEvent(SalesResult result) {
        // Only SUCCESSFULL triggers the purchase path. An exception in any volume stops the
        // remaining volumes and is only logged.
        if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFULL) {
            bookItem.setPurchased(true);
            updatePriceLabel();
            try {
                for (int volume = 1; volume <= bookItem.getVolumeCount(); volume++) {
                    downloadVolume(volume);
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to download the current book.");
            }
        }
        // Runs for every result, so this row handles a single SalesResult and then stops
        // listening.
        EventBus.getDefault().unregister(this);
    }

    private void downloadVolume(int volume) {
        String bookId = BookFiles.getVolumeId(bookItem.getId(), volume);
        BookDownload download = ReaderApp.getDownloadCenter().getBook(bookId).getDownload(bookItem.getTitle());
        // Starts only when the download is neither completed nor in progress, so repeated calls do
        // not restart it. getDownload must return non-null here.
        if (!download.isCompleted() && !download.isDownloading()) {
            download.start();
        }
    }

}
