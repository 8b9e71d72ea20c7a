/*
 * Shows a horizontally scrolling row of book cards inside one LinearLayout and keeps each card's
 * download and import state in step with its BookContext. The observer hands changes to
 * updateBookView through the view's message queue. updateBookView finds the card by volume number
 * in viewsByKey and sets its cover level, icon and finalizing frame. Detaching removes the
 * observer from bookSource, and a successful SalesResult event marks the series purchased and
 * starts the download of the volume named in bookInfo.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedHashMap;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.core.content.ContextCompat;

import unnamed.BookSeries;
import unnamed.DocumentIds;
import unnamed.DownloadManager;

/**
 * Horizontally scrolling shelf of book cards.
 */
public class BookShelfView extends HorizontalScrollView {

    public static final int initialIndex=0;
    public   Context   context;
    public        BookSeries bookSource;


    public LinearLayout              container;

    /**
     * Card tag whose document id picks the volume to download after a successful purchase; when
     * null, that step is skipped.
     */
    public BookSeries.ViewTag bookInfo;

    /**
     * Theme-driven flag, read once in init through StoreViewHelper.isInSubscription.
     */
    public boolean inSubscription;
    /**
     * the default  view map for book  views
     */
    public   LinkedHashMap<Integer, ViewGroup> viewsByKey;

    public int itemCount;
    /**
     * Forwards book state changes to updateBookView. Contexts already disposed when the change
     * arrives are dropped, and post() runs the update on the UI thread after the current message.
     */
    public BookContextObserver contextObserver = new BookContextObserver() {
        @Override
        public void onChange(BookContext bookContext, Change changeType) {
            if (!bookContext.isDisposed()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateBookView(bookContext);
                    }
                });
            }

        }
    };

    public BookShelfView(Context context) {
        super(context);
        init(context);
    }
    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    /**
     * Shared by both constructors: caches the context for color lookups, hides the scroll bar and
     * adds the single LinearLayout child that holds the cards, filling the width and wrapping its
     * height.
     */
    public final void init(Context context){
        this.context = context;
        inSubscription=StoreViewHelper.isInSubscription(context);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        this.addView(container,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        itemCount =0;

    }

    public final void updateBookView(BookContext bookContext) {
        if (bookContext == null) {
            return;
        }

        // Cards are found by the volume number taken from the book id; a missing map or an unknown
        // volume leaves the shelf unchanged.
        int key = DocumentIds.getVolumeNumber(bookContext.bookId);
        ViewGroup cardBookGroup = viewsByKey == null ? null : viewsByKey.get(key);
        if (cardBookGroup == null) {
            return;
        }

        BookSeries.ViewTag highlightViews= (BookSeries.ViewTag) cardBookGroup.getTag();
       ViewGroup  finalizingTextView = cardBookGroup.findViewById(R.id.finalizing_progress_frame);
        // The finalizing text is hidden on every update, while the frame around it is shown only
        // for an importing book.
        finalizingTextView.findViewById(R.id.finalizing_progress_text).setVisibility(View.GONE);
        ImageView coverProgressBar = cardBookGroup.findViewById(R.id.cover_progress_bar);
        ImageView contextIcon = cardBookGroup.findViewById(R.id.context_icon);
        contextIcon.setColorFilter(ContextCompat.getColor(context, R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        // Branch order matters. A book already in the database shows the full cover level 10000,
        // the top of the Drawable level range, even if it also reports downloading. A state
        // matching no branch keeps its previous icon and level.
        if (bookContext.existsInDb()) {
            finalizingTextView.setVisibility(View.GONE);
            coverProgressBar.setImageLevel(10000);
            ((TextView) cardBookGroup.findViewById(R.id.volume_number)).setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
            contextIcon.setVisibility(View.INVISIBLE);
        } else if (bookContext.isImporting()) {
            finalizingTextView.setVisibility(View.VISIBLE);
            contextIcon.setVisibility(View.INVISIBLE);
        } else if (bookContext.isDownloading()) {
            finalizingTextView.setVisibility(View.GONE);
            // A queued download shows level 1 and a spinning drawable. An active one multiplies
            // the reported progress by 100, so 45 gives level 4500, and shows a pause icon.
            if (bookContext.isPending(BookStateType.DOWNLOAD)) {
                coverProgressBar.setImageLevel(1);
                contextIcon.setImageDrawable(new ProgressBar(context).getIndeterminateDrawable());
            } else {
                coverProgressBar.setImageLevel(DownloadManager.getInstance().getProgress(bookContext.getFileUrl(bookContext.getDocFormat())) * 100);
                contextIcon.setImageResource(R.drawable.ic_action_pause_white);
            }
        } else if (!bookContext.isFileReady() || bookContext.isPending(BookStateType.IMPORT)) {
            finalizingTextView.setVisibility(View.GONE);
            contextIcon.setVisibility(View.VISIBLE);
            contextIcon.setImageResource(R.drawable.ic_action_download_white);
            coverProgressBar.setImageLevel(1);
        }

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops observer callbacks once the shelf leaves the window.
        if (bookSource != null) {
            bookSource.removeObserver(contextObserver);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SalesResult result) {
        // Only a successful payment marks the series purchased and starts downloading the chosen
        // volume in its current document format.
        if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL) {
            bookSource.markPurchased();
            if(bookInfo !=null) {
                BookContext bookContext = ReaderApp.getBookService().getBookContext(bookInfo.getDocumentId());
                bookContext.bookSeries = bookSource.getVolumeSeries(bookInfo.getDocumentId());
                bookContext.startDownload(bookContext.getDocFormat());
            }
        }

        // Unregisters after any result, so each registration handles a single SalesResult.
        EventBus.getDefault().unregister(this);
    }
}
