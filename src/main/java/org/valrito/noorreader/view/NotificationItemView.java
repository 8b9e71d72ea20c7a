/*
 * Shows the progress and status of one book's download, import or indexing as a row with an icon,
 * detail text, a progress bar and one action button. The observer gets change events for the book
 * in the book field and posts its work to the view. While an index state is active it ignores
 * them. While any other state is active it only refreshes progress and blinks the icon; otherwise
 * it calls updateView, which rebuilds the row and sets the button to Open, Stop or Retry. Child
 * views and animations come from onFinishInflate, so inflation must finish before any update runs.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.BookViewLauncher;
import unnamed.DownloadManager;
import unnamed.LibraryDocument;
import unnamed.ViewUtils;

public class NotificationItemView extends RelativeLayout {
    public BookContext book;

    /**
     * Attach this to a book to keep the row current; onDetachedFromWindow removes it again.
     */
    public BookContextObserver observer = new BookContextObserver() {
        @Override
        public final void onChange(final BookContext book, final BookContextObserver.Change change) {
            if (book == null) return;


            // return if we are analyzing a book and the book has not finished indexing, yet
            boolean indexing = false;
            // The state is read under the book's monitor, so the type check and the isActive check
            // both apply to the same state object.
            synchronized (book) {
                BookState state = book.state;
                if (state != null && state.getType() == BookStateType.INDEX && state.isActive()) {
                    indexing = true;
                }
            }

            if (indexing) {
                return;
            }

            if (book.state != null && book.state.isActive()) {
                // View changes go through post, so they run on the view's message queue and not
                // inside the caller of onChange.
                post(new Runnable() {
                    @Override
                    public void run() {
                        final DownloadManager downloadManager = DownloadManager.getInstance();
                        // Progress is looked up by the file URL for the book's document format; it
                        // is only applied when the bar is determinate.
                        final int progress = downloadManager.getProgress(book.getFileUrl(book.getDocFormat()));

                        if (book.isDownloading()) {
                            downloadProgress.setIndeterminate(true);
                        } else {
                            downloadProgress.setIndeterminate(false);
                            downloadProgress.setProgress(progress);
                        }

                        // Set status icon, falling back to the download icon
                        int icon = getStatusIcon(book.state.getType(), book.state.status);
                        if (infoIcon != null) {
                            // A result of zero means the status has no icon of its own. For
                            // example, a DOWNLOAD state with status PENDING gets zero and shows
                            // the download icon instead.
                            if (icon > 0) {
                                try {
                                    infoIcon.setImageResource(icon);
                                    infoIcon.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                    infoIcon.setImageResource(R.drawable.ic_download);
                                }
                            } else {
                                infoIcon.setImageResource(R.drawable.ic_download);
                            }
                        }
                        // The blink only starts when no animation is attached, so repeated change
                        // events do not restart it each time.
                        if (infoIcon.getAnimation() == null) {
                            infoIcon.startAnimation(blinker);
                        }
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
        }
    };

    /**
     * Sentinel meaning no status icon; callers test for icon > 0.
     */
    public static final int ZERO = 0;

    // Header Icon
    public ImageView infoIcon;

    // Info Details
    public TextView infoText;

    // Error Details
    public TextView infoDetail;

    // Action Button
    public Button actionButton;

    // Download or Import Progress Bar
    public ProgressBar downloadProgress;

    // Animation
    public Animation fadeIn;

    public Animation fadeOut;

    public Animation blinker;

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any INDEX state maps to the done icon whatever its status. Otherwise COMPLETE, FAIL and STOP
     * map to done, warning and stop, and every other status returns ZERO.
     */
    public static int getStatusIcon(BookStateType state, BookState.Status status) {
        int res = ZERO;

        if (state == BookStateType.INDEX) {
            res = R.drawable.ic_notification_done;
        } else {
            switch (status) {
                case COMPLETE:
                    res = R.drawable.ic_notification_done;
                    break;
                case FAIL:
                    res = R.drawable.ic_notification_warning;
                    break;
                case STOP:
                    res = R.drawable.ic_notification_stop;
                    break;
            }
        }

        return res;
    }

    /**
     * When visible, fades the detail in and fills it with the current state's error message, so
     * book.state must be non-null here. When hidden, fades it out and passes null text with GONE.
     */
    public final void setDetailVisible(boolean visible) {
        if (visible) {
            infoDetail.startAnimation(fadeIn);
            ViewUtils.setTextOrHide(infoDetail, book.state.getErrorMessage(), View.GONE);
        } else {
            infoDetail.startAnimation(fadeOut);
            ViewUtils.setTextOrHide(infoDetail, null, View.GONE);
        }
    }

    /**
     * Resets the icon and detail, then takes the first matching case: file ready gives Open,
     * PENDING gives a disabled Stop, an active state gives Stop with progress, and a running
     * download or import gives Retry. If no case matches, the button keeps its earlier text and
     * listener.
     */
    public final void updateView() {
        BookState state = book.state;

        // Remove blink state if exist
        infoIcon.clearAnimation();

        // Set book info icon, falling back to the spinner
        try {
            // Statuses without an icon fall back to the spinner, unlike the observer, which falls
            // back to the download icon.
            int icon = getStatusIcon(state.getType(), state.status);
            if (infoIcon != null) {
                if (icon > 0) {
                    try {
                        infoIcon.setImageResource(icon);
                        infoIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        infoIcon.setImageResource(R.drawable.spinner_48_outer_colored);
                    }
                } else {
                    infoIcon.setImageResource(R.drawable.spinner_48_outer_colored);
                }
            }
        } catch (Exception ex) {
        }

        // Hide Detail Message
        setDetailVisible(false);

        // Set Button Action
        if (book.isFileReady()) {
            // Make sure downloadProgress bar is hidden
            downloadProgress.setVisibility(View.INVISIBLE);
            // Resets the indeterminate mode that an earlier download may have set on the bar.
            downloadProgress.setIndeterminate(false);

            actionButton.setText(R.string.open);
            actionButton.setEnabled(true);
            // Opening looks up the library document by bookId and launches the reader with that
            // document's id.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        LibraryDocument document =
                                LibraryDataProvider.getInstance().getDocument(book.bookId);
                        BookViewLauncher bookLauncher = new BookViewLauncher(document.getId());
                        bookLauncher.launch(getContext());
                    } catch (Exception ex) {
                    }
                }
            });
        } else if (book.state != null && book.state.status == BookState.Status.PENDING) {
            // Pending work shows a determinate bar, and Stop stays disabled until the state
            // becomes active.
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setIndeterminate(false);
            actionButton.setText(R.string.stop);
            actionButton.setEnabled(false);
        } else if (book.state != null && book.state.isActive()) {
            actionButton.setText(R.string.stop);
            actionButton.setEnabled(true);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After cancelling, the button shows the stopping label and is disabled, so
                    // the cancel cannot be sent twice.
                    book.state.cancel();
                    actionButton.setText(R.string.stopping);
                    actionButton.setEnabled(false);
                }
            });

            downloadProgress.setVisibility(View.VISIBLE);
            if (book.isDownloading()) {
                // While the file is downloading the bar spins, since the set progress is ignored
                // in indeterminate mode.
                downloadProgress.setIndeterminate(true);
            } else {
                downloadProgress.setIndeterminate(false);
            }

            final DownloadManager downloadManager = DownloadManager.getInstance();
            final int progress = downloadManager.getProgress(book.getFileUrl(book.getDocFormat()));
            downloadProgress.setProgress(progress);
        } else if (book.isExecuting(BookStateType.DOWNLOAD) || book.isExecuting(BookStateType.IMPORT)) {
            // Make sure downloadProgress bar is hidden
            downloadProgress.setVisibility(View.INVISIBLE);

            // The Retry branch keeps any listener set earlier but replaces it with a restart
            // action.
            actionButton.setText(R.string.retry);
            actionButton.setEnabled(true);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disable button to prevent click several times
                    actionButton.setEnabled(false);

                    // Restart downloading or importing
                    if (book.state != null) {
                        // An import is restarted through startImport; any other executing work
                        // restarts its current state.
                        if (book.isExecuting(BookStateType.IMPORT)) {
                            book.startImport();
                        } else {
                            book.state.start();
                        }
                    }

                    // Update view to register new state
                    updateView();
                }
            });
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (book != null) {
            // Detaching stops updates for this book, so no posts reach a row that is off screen.
            book.removeObserver(observer);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must run before updateView or the observer touch the fields, because both
        // use them without null checks.
        infoIcon = findViewById(R.id.info_icon);
        infoText = findViewById(R.id.info_text);
        infoDetail = findViewById(R.id.info_detail);
        actionButton = findViewById(R.id.action_btn);
        downloadProgress = findViewById(R.id.download_progress);

        // Animations
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.action_fade_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.action_fade_out);
        blinker = AnimationUtils.loadAnimation(getContext(), R.anim.blinker);
    }
}
