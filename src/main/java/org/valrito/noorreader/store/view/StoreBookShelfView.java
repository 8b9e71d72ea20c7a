/*
 * Shows every volume of one store series as a row of tiles in a horizontal shelf layout, and
 * drives the download, purchase and opening of each volume. setShelf rebuilds the tiles, and
 * addVolume inflates one tile per volume and attaches the shared downloadListener to that volume's
 * BookDownload. updateVolumeView redraws a tile from its book's state. A tap opens a downloaded
 * volume, pauses one that is downloading, or hands it to handleBookClick. Tile i holds volume i+1,
 * and every lookup by volume number depends on that order.
 */
package org.valrito.noorreader.store.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.SalesResult;
import org.valrito.noorreader.store.StoreService;

import unnamed.BookActions;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.StoreBookItem;
import unnamed.BookStateListener;
import unnamed.DownloadFlag;
import unnamed.DownloadProgress;
import unnamed.DownloadRequest;
import unnamed.DownloadTask;
import unnamed.EventBus;
import unnamed.TextFormatter;

/**
 * Shows a horizontal scroll with all volumes of a series
 *
 */
public class StoreBookShelfView extends RelativeLayout {
    /**
     * Holds the volume tiles in volume order, so the child index is the volume number minus one.
     */
    private ViewGroup tracksContainer;
    /**
     * The series being shown. When it is null, the shelf stays empty.
     */
    private StoreBookItem shelf;

    /**
     * The number of tiles added so far. addVolume inserts the next tile at this index, so it must
     * be reset whenever the container is cleared.
     */
    private int volumeCount;
    private Context context;

    /**
     * Set on every tile tap to that volume's id. onEvent starts this volume's download after a
     * successful payment.
     */
    private String pendingVolumeId=""; //volume to download after a successful payment

    public StoreBookShelfView(Context context) {
        super(context);
        init(context);
    }

    public StoreBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public StoreBookShelfView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all constructors. Inflates the shelf layout into this view, hides the arrows,
     * header and footer, and gives the scroll area 20 px of horizontal padding while keeping its
     * vertical padding.
     */
    private void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.quickaction_shelf_horizontal, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        findViewById(R.id.arrow_up).setVisibility(View.GONE);
        findViewById(R.id.arrow_down).setVisibility(View.GONE);
        findViewById(R.id.header).setVisibility(View.GONE);
        findViewById(R.id.footer).setVisibility(View.GONE);
        findViewById(R.id.scroll).setPadding(20, findViewById(R.id.scroll)
                .getPaddingTop(), 20, findViewById(R.id.scroll)
                .getPaddingBottom());
        tracksContainer = (ViewGroup) findViewById(R.id.tracks);
        volumeCount = 0;
    }

    /**
     * Clears the container, then adds volumes 1 to getVolumeCount(). For a series with 3 volumes,
     * addVolume(1), (2) and (3) run while volumeCount is 0, 1 and 2, so each tile lands at index
     * volume minus 1. Returns this so calls can be chained.
     */
    public StoreBookShelfView setShelf(final StoreBookItem shelf) {
        this.shelf = shelf;
        volumeCount = 0;
        tracksContainer.removeAllViews();
        if (this.shelf != null) {
            for (int i = 0; i < this.shelf.getVolumeCount(); ++i) {
                addVolume(i + 1);
                ++volumeCount;
            }
        }
        return this;
    }

    /**
     * Receives the payment result on the bus after handleBookClick registered this view. On
     * success, the shelf is marked purchased and the last tapped volume starts downloading. The
     * view unregisters after any result, so each paid flow handles one result.
     */
    public void onEvent(SalesResult result) {

        if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFULL) {

            shelf.setPurchased(true);
            ReaderApp.getBookManager().getBook(pendingVolumeId).startDownload();
        }

        EventBus.getDefault().unregister(this);


    }


    /**
     * Reached for volumes that are neither downloaded nor downloading. A free or purchased shelf
     * downloads straight away. An unpaid shelf with price 0 is claimed through ShelfPurchaseTask.
     * Any other shelf starts a DownloadTask for the shelf product and waits for a SalesResult.
     */
    private void handleBookClick(BookDownload book) {

        if (shelf != null) {

            if (shelf.isFree() || shelf.isPurchased())
                book.startDownload();

            else
            {
                // This branch runs only when the shelf is neither free nor purchased. A zero price
                // still goes through the store's free-purchase call before the download starts.
                if (!shelf.isPurchased() && shelf.getPrice() == 0) {
                    List<DownloadRequest> downloadRequests = new ArrayList<DownloadRequest>();
                    downloadRequests.add(new DownloadRequest(shelf.getProductId()));

                    new ShelfPurchaseTask(downloadRequests, book).execute();
                } else {

                    // The check keeps repeated taps during a pending payment from registering this
                    // view twice.
                    if (!EventBus.getDefault().isRegistered(this))
                        EventBus.getDefault().register(this);

                    List<DownloadRequest> downloadRequests = new ArrayList<DownloadRequest>();
                    downloadRequests.add(new DownloadRequest(shelf.getProductId()));

                    new DownloadTask(getContext(), downloadRequests).execute();
                }
            }
        }
    }

    /**
     * Claims free products with StoreService.purchaseFreeBooks off the main thread. The volume's
     * download starts only when the response has no error; otherwise nothing changes.
     */
    class ShelfPurchaseTask extends AsyncTask<Void, Void, Void> {
        List<DownloadRequest> items = null;
        BookDownload book;

        public ShelfPurchaseTask(List<DownloadRequest> items, BookDownload book) {
            this.items = items;
            this.book = book;

        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!StoreService.getInstance().purchaseFreeBooks(items).hasError()) {

                book.startDownload();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


        }
    }

    /**
     * Adds the tile for one volume, numbered from 1. The volume id comes from the shelf id. The
     * BookDownload gets the series title and downloadListener, so later state changes redraw the
     * tile. This needs a non-null shelf and must run in volume order, because the tile is inserted
     * at index volumeCount.
     */
    public void addVolume(final int volumeNumber) {

        final String volumeId = BookFiles.getVolumeId(shelf.getId(),
                volumeNumber);

        BookDownload book = ReaderApp.getBookManager().getBook(volumeId)
                .setTitle(shelf.getTitle());



        final View bookView = LayoutInflater.from(context).inflate(
                R.layout.item_shelf_to_shelf, tracksContainer, false);
        book.addStateListener(downloadListener);

        TextView volumeNumberText = ((TextView) bookView
                .findViewById(R.id.volume_number));

        volumeNumberText.setTypeface(Configuration.getInstance().getTypeface(Configuration.UIItem.DEFAULT));

        // The label is the localized "volume" string, a space, and the number in the default
        // numerals.
        volumeNumberText
                .setText(context.getString(R.string.volume) + " "
                        + TextFormatter.localizeDigits(
                        String.valueOf(volumeNumber), TextFormatter.DEFAULT_NUMERALS));

        // The book is fetched again on every tap, so its current state decides the action: a
        // downloaded book opens the reader, a downloading book pauses, and anything else goes to
        // handleBookClick.
        bookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingVolumeId =volumeId;
                BookDownload book = ReaderApp.getBookManager().getBook(volumeId);
                if (book.isDownloaded()) {

                    new BookActions.PageViewLauncherBuilder(volumeId).launch(context);
                } else if (book.isDownloading()) {

                    book.getDownloadTask().pause();
                } else {
                    handleBookClick(book);
                }
            }
        });

        tracksContainer.addView(bookView, volumeCount);
        // Draws the initial state. The tile must already be at index volumeNumber minus 1 for
        // updateVolumeView to find it.
        updateVolumeView(book);
    }

    /**
     * Shared by every volume that is added. Redraws are posted to this view's message queue so
     * that they run on the UI thread.
     */
    BookStateListener downloadListener = new BookStateListener() {
        @Override
        public void onStateChanged(final BookDownload book, final BookStateListener.StateChange change) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Books of an earlier shelf keep this listener, so only volumes of the
                    // current shelf are drawn.
                    if (shelf != null && book.getId().equals(BookFiles.getVolumeId(shelf.getId(),
                            BookFiles.getVolumeNumber(book.getId()))))
                        updateVolumeView(book);
                }
            });
        }
    };

    /**
     * Finds the tile by volume number (volume 2 is child 1), then sets its finalizing frame,
     * progress cover and context icon. A downloaded book gets a full cover at level 10000 and a
     * white label. A downloading book shows a spinner at level 0 while waiting; otherwise it shows
     * the percent times 100 (45% gives 4500) with a pause icon. A pending book whose import has
     * not failed keeps its current look.
     */
    private void updateVolumeView(BookDownload book) {
        int volumeNumber = BookFiles.getVolumeNumber(book.getId());
        ViewGroup view = (ViewGroup) tracksContainer
                .getChildAt(volumeNumber - 1);
        final ViewGroup finalizingFrame = (ViewGroup) view
                .findViewById(R.id.finalizing_progress_frame);
        View finalizingText = finalizingFrame
                .findViewById(R.id.finalizing_progress_text);
        // The finalizing text is hidden in every state.
        finalizingText.setVisibility(View.GONE);
        ImageView progressBar = (ImageView) view
                .findViewById(R.id.cover_progress_bar);
        ImageView contextIcon = (ImageView) view
                .findViewById(R.id.context_icon);

        if (book.isDownloaded()) {
            finalizingFrame.setVisibility(View.GONE);
            progressBar.setImageLevel(10000);
            ((TextView) view.findViewById(R.id.volume_number))
                    .setTextColor(Color.WHITE);
            contextIcon.setVisibility(View.INVISIBLE);
        } else {


            if (book.isFinalizing()) {

                finalizingFrame.setVisibility(View.VISIBLE);

                contextIcon.setVisibility(View.INVISIBLE);

            } else if (book.isDownloading()) {
                finalizingFrame.setVisibility(View.GONE);
                if (book.isWaitingFor(DownloadFlag.DOWNLOAD)) {
                    progressBar.setImageLevel(0);

                    contextIcon.setImageDrawable(new ProgressBar(this.context).getIndeterminateDrawable());

                } else {
                    progressBar.setImageLevel(DownloadProgress.getInstance()
                            .getPercent(book.getDownloadId()) * 100);
                    contextIcon.setImageResource(R.drawable.ic_action_pause);
                }
            } else if (!book.isPending() || book.hasFailed(DownloadFlag.IMPORT)) {
                finalizingFrame.setVisibility(View.GONE);
                contextIcon.setVisibility(View.VISIBLE);
                contextIcon.setImageResource(R.drawable.ic_action_download);
                progressBar.setImageLevel(0);
            }
        }
    }

    /**
     * Counts a volume once it is downloaded, finalizing, pending or imported, so local states that
     * are still in progress also count.
     */
    public boolean isVolumeDownloaded(final int volumeNumber) {
        String volumeId = BookFiles.getVolumeId(shelf.getId(),
                volumeNumber);
        BookDownload book = ReaderApp.getBookManager().getBook(volumeId);
        return book.isDownloaded() || (book.isFinalizing()
                || book.isPending() || book.isImported());
    }

    /**
     * Returns true for a series with zero volumes, because the loop never runs.
     */
    public boolean allVolumesDownloaded() {
        for (int i = 0; i < shelf.getVolumeCount(); ++i) {
            if (!isVolumeDownloaded(i + 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the volumes from 1 to getVolumeCount() for which isVolumeDownloaded holds.
     */
    public int getDownloadedVolumes() {
        int c = 0;
        for (int i = 0; i < shelf.getVolumeCount(); ++i) {
            if (isVolumeDownloaded(i + 1)) {
                ++c;
            }
        }
        return c;
    }

    /**
     * Counts the volumes that are downloading or waiting to download.
     */
    public int getActiveCount() {
        int c = 0;
        for (int i = 0; i < shelf.getVolumeCount(); ++i) {
            if (isVolumeActive(i + 1)) {
                ++c;
            }
        }
        return c;
    }

    public boolean isVolumeActive(final int volumeNumber) {
        String volumeId = BookFiles.getVolumeId(shelf.getId(),
                volumeNumber);
        BookDownload book = ReaderApp.getBookManager().getBook(volumeId);
        return book.isDownloading() || book.isWaitingFor(DownloadFlag.DOWNLOAD);

    }
}
