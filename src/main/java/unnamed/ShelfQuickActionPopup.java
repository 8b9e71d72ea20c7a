/*
 * A full-width popup that lists one track per volume of a series and shows that volume's download
 * or import state. setBook builds the tracks, tags each one with its volume number and registers
 * bookObserver on every volume's BookContext. updateItemState finds a track by that tag and sets
 * its frame, progress level and icon. Observer callbacks are posted to the content view so that
 * they update views on the UI thread. A state change while the popup is showing also toasts the
 * error of a failed download or import.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.library.LibraryDataProvider;

public final class ShelfQuickActionPopup extends BasePopup implements PopupWindow.OnDismissListener {
    public static final int INITIAL_INDEX = 0;
    /**
     * Holds the listener set by callers through the overridden setOnDismissListener, because the
     * popup itself is the real dismiss listener.
     */
    public PopupWindow.OnDismissListener dismissListener;
    public ViewGroup tracksContainer;
    public Series book;
    public Context context;
    /**
     * One observer is shared by the contexts of all volumes and tells them apart through
     * bookContext.bookId.
     */
    public BookContextObserver bookObserver = new BookContextObserver() {

        @Override
        public final void onChange(final BookContext bookContext, final BookContextObserver.Change change) {
            // Disposed contexts are ignored so that no view is updated for them.
            if (bookContext.isDisposed()) {
                return;
            }

            getContentView().post(new Runnable() {
                @Override
                public final void run() {
                    updateItemState(bookContext);
                    if (isShowing() && change == BookContextObserver.Change.STATE_CHANGE) {
                        boolean downloadFailed;
                        // Type and status are read under the context's lock. The code falls
                        // through to the toast only when either the download check or the import
                        // check finds a failure.
                        synchronized (bookContext) {
                            BookState state = bookContext.state;
                            downloadFailed = state != null && state.getType() == BookStateType.DOWNLOAD
                                    && bookContext.state.status == BookState.Status.FAIL;
                        }
                        if (!downloadFailed) {
                            boolean importFailed;
                            synchronized (bookContext) {
                                BookState state = bookContext.state;
                                importFailed = state != null && state.getType() == BookStateType.IMPORT
                                        && bookContext.state.status == BookState.Status.FAIL;
                            }
                            if (!importFailed) {
                                return;
                            }
                        }
                        String errorMessage = bookContext.state.errorType.getMessage();
                        // Empty messages produce no toast.
                        if (!StringChecks.isEmpty(errorMessage)) {
                            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, context, errorMessage).show();
                        }
                    }
                }
            });
        }
    };

    public ShelfQuickActionPopup(Context context) {
        super(context);
        this.context = context;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(inflater.inflate(R.layout.quickaction_shelf_horizontal, null));

        tracksContainer = getContentView().findViewById(R.id.tracks);

        HorizontalScrollView scroller = getContentView().findViewById(R.id.scroller);

        ImageView arrowDown = getContentView().findViewById(R.id.arrow_down);
        ImageView arrowUp = getContentView().findViewById(R.id.arrow_up);

        if (isShowing()) {
            // Let touches outside the popup reach the windows behind it.
            final View rootView = getContentView().getRootView();
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootView
                    .getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(rootView, params);
        }

        // Registers the popup itself through super, so the override below only stores external
        // listeners and onDismiss can call them in turn.
        super.setOnDismissListener(this);
    }

    public final void setBook(Series book) {
        this.book = book;

        // Clears earlier tracks so that calling setBook again does not stack a second set.
        tracksContainer.removeAllViews();

        int currentVolume;
        // Numbering starts at 0 when the latest document's serial number is 0, and at 1 otherwise.
        // With three serials this gives volumes 0, 1, 2 or 1, 2, 3.
        if (LibraryDataProvider.getInstance().getLatestDocumentInfo(book).getSerialNo() == 0) {
            currentVolume = 0;
        } else {
            currentVolume = 1;
        }

        if (this.book != null) {
            for (int i = 0; i < this.book.getSerialCount(); i++, currentVolume++) {
                View volumeTrack;
                TextView volumeNumber;
                // updateItemState finds a track by DocumentIds.getVolumeNumber(bookId), so that value must
                // equal the tag set below or the track is not found.
                String bookId = StringConcat.concat(this.book.getSeriesId(), "_").append(DocumentIds.formatVolume(currentVolume)).toString();


                BookContext bookContext = ReaderApp.getBookService().getBookContext(bookId);
                bookContext.title = this.book.getVolumeTitle(currentVolume);
                // Each setBook call registers bookObserver again on every volume context.
                bookContext.addObserver(bookObserver);

                volumeTrack = LayoutInflater.from(context).inflate(R.layout.item_shelf_to_shelf, tracksContainer, false);
                // The tag is a boxed Integer, and findViewWithTag compares by equals, so the int
                // that updateItemState looks up must match this value.
                volumeTrack.setTag(currentVolume);

                volumeNumber = volumeTrack.findViewById(R.id.volume_number);
                volumeNumber.setTypeface(Font.REGULAR.getTypeface());
                // Builds the label as the localized word for volume, a space, and the number with
                // its digits localized.
                volumeNumber.setText(context.getString(R.string.volume) + " " + BidiClassifier.localizeDigits(-1, String.valueOf(currentVolume)));

                volumeTrack.setOnClickListener(new BookActionClickListener(this, bookId));

                // Adding at index i keeps the tracks in volume order.
                tracksContainer.addView(volumeTrack, i);
                // Must follow addView, because updateItemState finds the track by its tag inside
                // tracksContainer.
                updateItemState(ReaderApp.getBookService().getBookContext(bookId));
            }
        }
    }

    public final void updateItemState(BookContext bookContext) {
        if (bookContext == null) {
            return;
        }

        int tag = DocumentIds.getVolumeNumber(bookContext.bookId);
        ViewGroup volumeTrack = tracksContainer.findViewWithTag(tag);

        ViewGroup frame = volumeTrack.findViewById(R.id.finalizing_progress_frame);
        frame.findViewById(R.id.finalizing_progress_text).setVisibility(View.GONE);
        ImageView progressBar = volumeTrack.findViewById(R.id.cover_progress_bar);
        ImageView contextIcon = volumeTrack.findViewById(R.id.context_icon);

        contextIcon.setColorFilter(ContextCompat.getColor(context, R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        // The branches are tried in order: stored in the database, importing, active state, then
        // file not ready or import pending. A context that matches none of them leaves the track
        // as it was.
        if (bookContext.existsInDb()) {
            frame.setVisibility(View.GONE);

            // 10000 is the top of the Drawable level range, so this shows a full bar.
            progressBar.setImageLevel(10000);

            TextView volumeNumber = volumeTrack.findViewById(R.id.volume_number);
            volumeNumber.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));

            contextIcon.setVisibility(View.INVISIBLE);

        } else if (bookContext.isImporting()) {

            frame.setVisibility(View.VISIBLE);
            contextIcon.setVisibility(View.INVISIBLE);

        } else if ((bookContext.state != null && bookContext.state.isActive())) {
            frame.setVisibility(View.GONE);
            if (bookContext.isDownloading()) {
                // Level 1 shows an almost empty bar, and the icon borrows the indeterminate
                // spinner drawable from a ProgressBar built only for this purpose.
                progressBar.setImageLevel(1);
                ProgressBar bar = new ProgressBar(this.context);
                contextIcon.setImageDrawable(bar.getIndeterminateDrawable());

            } else {
                // Scales the progress by 100: a progress of 45 gives level 4500, which is 45% of
                // the 10000 maximum.
                progressBar.setImageLevel(DownloadManager.getInstance().getProgress(
                        bookContext.getFileUrl(book.detectDocFormat())) * 100);
                contextIcon.setImageResource(R.drawable.ic_action_pause_white);
            }
        } else if (!bookContext.isFileReady() || bookContext.isPending(BookStateType.IMPORT)) {
            frame.setVisibility(View.GONE);
            contextIcon.setVisibility(View.VISIBLE);
            // Shows the download icon over an almost empty bar for a volume that still needs its
            // file.
            contextIcon.setImageResource(R.drawable.ic_action_download_white);
            progressBar.setImageLevel(1);
        }
    }

    @Override
    public final void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        // Runs after any external listener has been notified.
        book.notifyBooks(bookObserver);
    }

    @Override
    public final void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }
}
