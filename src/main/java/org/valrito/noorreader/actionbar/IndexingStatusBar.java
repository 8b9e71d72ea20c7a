/*
 * Shows the state of search indexing: a status line with the number of remaining items, a progress
 * bar, and a list of failed items with a retry-all button. It listens to the shared IndexManager
 * and updates text, bar and failure views from each event. initialDocumentId selects the mode:
 * with no id it follows the whole queue, and with an id it follows one document, shown as 1 while
 * it indexes and 0 when done. initViews builds the views and adapter on inflation or reloadViews.
 * setInitialDocumentId uses that adapter, so it must come after inflation.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.view.IndexingStatusGroupItemView;

import unnamed.BookFiles;
import unnamed.DownloadInfo;
import unnamed.FailedItemsAdapter;
import unnamed.IndexManager;
import unnamed.IndexingService;
import unnamed.StringUtils2;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class IndexingStatusBar extends RelativeLayout {

    private View topBar;
    private ImageView failIcon;

    /**
     * Null means the whole queue is followed. Otherwise this id names the single document whose
     * indexing the bar reports.
     */
    private String initialDocumentId;

    private TextView majorStatusText;
    private ProgressBar majorStatusProgress;
    private IndexingStatusGroupItemView failListHeader;
    private TextView listHeaderText;
    private ImageView retryAllButton;
    private ListView failList;

    private IndexManager indexManager = IndexManager.getInstance();

    private FailedItemsAdapter failAdapter;
    private Context context;

    public IndexingStatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public IndexingStatusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each callback is posted to a Handler created while the view is constructed. It is bound to
     * that thread's looper, so the view updates run there, not on the indexing thread.
     */
    IndexingService.IndexingListener indexingListener = new IndexingService.IndexingListener() {

        private Handler handler = new Handler();

        @Override
        public void onIndexingStarted(final String documentId, final int maxValue) {
            handler.post(new Runnable() {
                public void run() {
                    refreshStatus();

                    // In these two callbacks an empty id counts the same as null and selects
                    // whole-queue mode.
                    if (StringUtils2.isEmpty((CharSequence) initialDocumentId)) {
                        setStatusTextView(indexManager.getRemainingCount());
                        showProgress(0, maxValue);
                    } else {
                        // If another document started and ours is no longer indexing, the status
                        // is cleared. If ours is still waiting, the display is left unchanged.
                        if (initialDocumentId.equals(documentId)) {
                            setStatusTextView(1);
                            showProgress(0, maxValue);

                        } else if (!indexManager.isIndexing(initialDocumentId)) {
                            setStatusTextView(0);
                            hideProgress();
                        }
                    }
                }
            });
        }

        @Override
        public void onIndexingProgress(final String documentId, final int maxValue, final int value) {
            handler.post(new Runnable() {
                public void run() {
                    // Unlike the other callbacks, this does not reload the failure list. Each tick
                    // only updates the text and the bar position.
                    if (StringUtils2.isEmpty((CharSequence) initialDocumentId)) {
                        setStatusTextView(indexManager.getRemainingCount());
                        setStatusProgressBar(value);
                    } else {
                        if (initialDocumentId.equals(documentId)) {
                            setStatusTextView(1);
                            setStatusProgressBar(value);

                        } else if (!indexManager.isIndexing(initialDocumentId)) {
                            setStatusTextView(0);
                            hideProgress();
                        }
                    }
                }
            });
        }

        @Override
        public void onIndexingFinished(final String documentId) {
            handler.post(new Runnable() {
                public void run() {
                    refreshStatus();

                    // Here only a null id selects whole-queue mode. A document id clears the
                    // status once that document finishes or stops indexing.
                    if (initialDocumentId != null) {
                        if (initialDocumentId.equals(documentId) || !indexManager.isIndexing(initialDocumentId)) {
                            setStatusTextView(0);
                            hideProgress();
                        }
                    } else {
                        setStatusTextView(indexManager.getRemainingCount());
                        // Fills the bar to its current maximum. If the manager has nothing left
                        // indexing, setStatusProgressBar hides the bar instead.
                        showFullProgress();
                    }
                }
            });
        }

        @Override
        public void onIndexingFailed(final String documentId, final DownloadInfo downloadInfo) {
            handler.post(new Runnable() {
                public void run() {
                    refreshStatus();

                    if (initialDocumentId != null) {
                        if (initialDocumentId.equals(documentId) || !indexManager.isIndexing(initialDocumentId)) {
                            setStatusTextView(0);
                            hideProgress();
                        }
                    } else {
                        setStatusTextView(indexManager.getRemainingCount());
                        // After a failure in whole-queue mode, the bar restarts at 0 for whatever
                        // item comes next.
                        showStartProgress();
                    }
                }
            });
        }
    };

    private OnClickListener retryAllListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            failAdapter.retryAll();
        }
    };

    /**
     * Runs when the failed-items adapter reports changed contents. In single-document mode it acts
     * only while the manager is still indexing something.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {

            if (initialDocumentId != null) {

                if (indexManager.isIndexing()) {
                    setStatusTextView(1);
                    showStartProgress();
                }
            } else {
                setStatusTextView(indexManager.getRemainingCount());
                showStartProgress();
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * failAdapter is created in initViews, so this needs onFinishInflate to have run. The adapter
     * is scoped to the same document and reloaded.
     */
    public void setInitialDocumentId(String initialDocumentId) {
        this.initialDocumentId = initialDocumentId;
        failAdapter.setDocumentId(this.initialDocumentId);
        failAdapter.reload();
    }

    /**
     * A positive count shows the formatted remaining-items text. A count of 0 shows the failure
     * message if failed items exist, else clears the line.
     */
    private void setStatusTextView(int remainedIndexingCount) {
        if (remainedIndexingCount > 0) {
            majorStatusText.setText(TextFormatter.format(buildStatusText(remainedIndexingCount), TextFormatter.DEFAULT_FORMAT));
        } else {
            if (failAdapter.getCount() > 0) {
                majorStatusText.setText(context.getString(R.string.this_search_index_items_has_failed));
            } else {
                majorStatusText.setText("");
            }
        }
    }

    /**
     * INVISIBLE keeps the icon's space, so the rest of the top bar does not shift when failures
     * come and go.
     */
    private void setStatusFailIcon(int failCount) {
        if (failCount > 0) {
            failIcon.setVisibility(View.VISIBLE);
        } else {
            failIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setStatusListHeader(int failCount) {
        if (failCount > 0) {

            failListHeader.setVisibility(View.VISIBLE);
        } else {
            failListHeader.setVisibility(View.INVISIBLE);
        }

        // The header text is set even when the count is 0; buildListHeaderText then returns "".
        listHeaderText.setText(TextFormatter.format(buildListHeaderText(failCount), TextFormatter.DEFAULT_FORMAT));
    }

    private void setStatusProgressBar(int value) {
        // The bar shows only for a non-negative value while the manager is indexing something. Any
        // other case hides it and asks topBar to lay out again, because its height changes.
        if (value >= 0 && indexManager.isIndexing()) {
            majorStatusProgress.setVisibility(View.VISIBLE);
            majorStatusProgress.setProgress(value);

        } else {

            majorStatusProgress.setVisibility(View.GONE);
            topBar.requestLayout();
        }
    }

    private void showProgress(int value, int maxValue) {
        majorStatusProgress.setMax(maxValue);
        setStatusProgressBar(value);
    }

    /**
     * Passes the bar's current maximum, which showProgress set when indexing started.
     */
    private void showFullProgress() {

        setStatusProgressBar(majorStatusProgress.getMax());
    }

    private void showStartProgress() {

        setStatusProgressBar(0);
    }

    /**
     * -1 always fails the value check, forcing the hidden branch.
     */
    private void hideProgress() {

        setStatusProgressBar(-1);
    }

    /**
     * Runs on inflation and again from reloadViews. The old adapter's observer is removed before a
     * new adapter replaces it, so a discarded adapter no longer drives this view.
     */
    private void initViews() {
        topBar = findViewById(R.id.indexing_statusbar_top);
        failIcon = (ImageView) findViewById(R.id.fail_icon);
        majorStatusText = (TextView) findViewById(R.id.indexing_major_status_text);
        majorStatusProgress = (ProgressBar) findViewById(R.id.indexing_major_status_progress);
        failListHeader = (IndexingStatusGroupItemView) findViewById(R.id.fail_list_header);

        listHeaderText = (TextView) failListHeader.findViewById(R.id.indexing_group_title);
        retryAllButton = (ImageView) failListHeader.findViewById(R.id.retry_all);
        retryAllButton.setOnClickListener(retryAllListener);

        failList = (ListView) findViewById(R.id.fails_list);

        indexManager.addIndexingListener(indexingListener);

        ViewUtils.applyStyle(majorStatusText);

        if (failAdapter != null) {
            failAdapter.unregisterDataSetObserver(dataObserver);
        }
        failAdapter = new FailedItemsAdapter();
        failAdapter.registerDataSetObserver(dataObserver);
        failList.setAdapter(failAdapter);

        refreshStatus();

        // In single-document mode, the manager is asked to move that document forward, but only
        // while indexing is in progress.
        if (this.initialDocumentId != null) {
            if (indexManager.isIndexing()) {
                indexManager.prioritize(this.initialDocumentId);
                setStatusTextView(1);
                showStartProgress();
            }
        } else {
            setStatusTextView(indexManager.getRemainingCount());
            showStartProgress();
        }
    }

    public void reloadViews() {
        initViews();
    }

    /**
     * Reloads the failed items from their source, then sizes the icon and header from the new
     * count.
     */
    private void refreshStatus() {
        failAdapter.reload();
        failAdapter.notifyDataSetInvalidated();
        setStatusFailIcon(failAdapter.getCount());
        setStatusListHeader(failAdapter.getCount());
    }

    /**
     * Builds the text from count, unit, current title, an optional volume, an optional ellipsis,
     * then the wait notice. For example, with 3 remaining and a current document from a two-volume
     * book that is not initialDocumentId, the text is the count 3, the item and is_remained
     * strings, " : ", the title, the volume label and number in brackets, ", ...", a newline and
     * the wait text. A count of 0 or less yields "".
     */
    private String buildStatusText(int remainedCount) {

        String text = "";
        if (remainedCount > 0) {
            text += remainedCount + " " + context.getString(R.string.item) + context.getString(R.string.is_remained);
            String currentDocId = IndexManager.getInstance().getCurrentDocumentId();
            if (!StringUtils2.isEmpty((CharSequence) currentDocId)) {
                boolean multiVolume = (int) LibraryService.getInstance().getVolumeCount(BookFiles.getBookId(currentDocId)) > 1;
                text += " : " + ReaderApp.getInstance().getDocument(currentDocId).getTitle();
                text += multiVolume ? "(" + context.getString(R.string.volume) + " " + BookFiles.getVolume(currentDocId) + ")" : "";
                // The ellipsis marks more queued items, added only when over one remains and the
                // current document is not the followed one.
                text += remainedCount > 1 && !currentDocId.equals(initialDocumentId) ? ", ..." : "";
            }
            text += "\n";
            text += context.getString(R.string.wait_for_search_preparing);
        }

        return text;
    }

    private String buildListHeaderText(int failCount) {

        // For example, a failCount of 2 gives the unfortunately message, " 2 ", then the
        // not-indexed string. A count of 0 gives "".
        return failCount > 0 ? context.getString(R.string.message_unfortunately) + " " + failCount + " " + context.getString(R.string.item_is_not_indexed) : "";
    }

    /**
     * In single-document mode, only that document's indexing counts, so other queued items do not
     * block readiness. Otherwise any indexing in progress means not ready.
     */
    public boolean isIndexReady() {
        boolean indexReady = true;
        if (this.initialDocumentId != null) {
            if (indexManager.isIndexing(this.initialDocumentId)) {
                indexReady = false;
            }
        } else {
            if (indexManager.isIndexing()) {
                indexReady = false;
            }
        }
        return indexReady;
    }

    /**
     * Returns 0 before initViews has created the adapter.
     */
    public int getFailedCount() {
        return failAdapter != null ? failAdapter.getCount() : 0;
    }

    /**
     * Measures topBar on demand and returns the height from that measurement rather than from the
     * last layout pass.
     */
    public int getMajorStatusHeight() {
        topBar.invalidate();
        topBar.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return topBar.getMeasuredHeight();
    }

}
