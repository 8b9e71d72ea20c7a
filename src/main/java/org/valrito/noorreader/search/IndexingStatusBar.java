/*
 * A status panel for background book indexing: a line saying how many books still wait and which
 * one is running, a progress bar, and a list of books that did not finish, with a retry-all
 * button. IndexManager callbacks go through IndexingListener, which reposts them with a Handler
 * onto the thread that built the bar. The static helpers take the bar as an argument so that code
 * holding only the bar can update it. While the bar is attached, the listener sits in
 * IndexManager.observers and dataObserver watches the failed-list adapter, so adapter changes
 * refresh the text and the progress. Detaching removes both.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Iterator;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookIndexTask;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.view.IndexingStatusGroupItemView;

import unnamed.ActionRunnable;
import unnamed.BidiClassifier;
import unnamed.IndexingProgressRunnable;
import unnamed.IndexingStatusAdapter;
import unnamed.IndexingStatusRefresher;
import unnamed.ResultCursorList;
import unnamed.StartRunnable;
import unnamed.StringChecks;
import unnamed.StringConcat;

public class IndexingStatusBar extends FrameLayout {

    /**
     * Used both as the reset value for progress and as the count returned when no adapter exists.
     */
    public static final int INITIAL_VALUE = 0;
    public String initialDocumentId;
    public final IndexManager indexManager = IndexManager.getInstance();
    public View topBar;
    public ImageView failIcon;
    public TextView majorStatusText;
    public TextView failListTitle;
    public ProgressBar progressBar;
    public IndexingStatusAdapter failAdapter;
    public IndexingStatusGroupItemView failListHeader;
	public BookIndexTask.IndexListener indexingListener = new IndexingListener();

	/**
	 * Forwards the indexing callbacks to this bar on the thread that built it.
	 */
	public final class IndexingListener implements BookIndexTask.IndexListener {
		public final IndexingStatusBar statusBar = IndexingStatusBar.this;
		/**
		 * new Handler() binds to the Looper of the thread that creates the listener, which is the
		 * thread that constructs the bar. That thread must have a Looper, or construction throws.
		 */
		public final Handler handler = new Handler();

		@Override
		public void onError(final Exception ex, String id) {
			// Error and cancel both post an ActionRunnable; the first argument tells the two cases
			// apart.
			handler.post(new ActionRunnable(2, this));
		}

		@Override
		public void onStart(String id) {
			handler.post(new StartRunnable(this));
		}

		@Override
		public void onProgress(String id, final int progress) {
			handler.post(new IndexingProgressRunnable(this, progress));
		}

		@Override
		public void onComplete(String id) {
			handler.post(new IndexingStatusRefresher(this));
		}

		@Override
		public void onCancel(String id) {
			handler.post(new ActionRunnable(1, this));
		}

	}
	public final View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Marks every unfinished book for retry, closes the cursor, then notifies the adapter.
			// The list rows themselves are not queried again here.
			IndexingStatusAdapter view = failAdapter;

			BookService service = ReaderApp.getBookService();
			BookService.BookCursor cursor = service.queryUnfinishedBooks();
			if (cursor.size() > 0) {
				Iterator<BookContext> iterator = cursor.iterator();
				while (iterator.hasNext()) {
					iterator.next().retry();
				}
			}

			// The close is guarded so that a failing close still lets the adapter notification
			// below run.
			try {
				if (cursor.cursor != null) {
					cursor.cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// While the bar is attached, this reaches dataObserver, which recomputes the status
			// text and resets the progress.
			view.notifyDataSetChanged();
			if (view.selectedTag != null) {
				view.selectedTag = null;
			}
		}
	};
	/**
	 * On any adapter change, the text is rebuilt from the live task count and the progress goes
	 * back to 0. The bar stays hidden when no tasks are queued.
	 */
	public final DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			setStatusTextView(indexManager.taskCount());
			setStatusProgressBar(INITIAL_VALUE);
		}

	};

    public IndexingStatusBar(Context context) {
        this(context, null);
    }

    public IndexingStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.indexing_statusbar, this);
        initViews();
    }

	/**
	 * Looks up the views and builds a fresh adapter on every call, so any observer on the old
	 * adapter is left behind; reloadViews moves it. The fail list is filled before the text is
	 * set, because the text falls back to a failure message based on the adapter count.
	 */
	public void initViews() {
		this.topBar = findViewById(R.id.indexing_statusbar_top);

        failIcon = findViewById(R.id.fail_icon);
        failIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary_color));

        majorStatusText = findViewById(R.id.indexing_major_status_text);

        progressBar = findViewById(R.id.indexing_major_status_progress);

        failListHeader = findViewById(R.id.fail_list_header);
        failListTitle = failListHeader.findViewById(R.id.indexing_group_title);
        ImageView retryAllButton = failListHeader.findViewById(R.id.btn_retry_all);
        retryAllButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary_color));
        retryAllButton.setOnClickListener(retryClickListener);

        ListView failList = findViewById(R.id.fails_list);
        failAdapter = new IndexingStatusAdapter(getContext());
        failList.setAdapter(failAdapter);

        refreshFailList();
        setStatusTextView(indexManager.taskCount());
        setStatusProgressBar(INITIAL_VALUE);
	}

    /**
     * With no BookService the adapter stays empty, so the icon and the list header are hidden. The
     * underlying cursor is closed once its rows have been copied into the adapter.
     */
    public void refreshFailList() {
        ArrayAdapter adapter = failAdapter;
        adapter.clear();

        BookService bookService = ReaderApp.getBookService();
        if (bookService != null) {
            ResultCursorList cursor = bookService.queryUnfinishedBooks();
            adapter.addAll(cursor);
            if (cursor.cursor != null) {
                cursor.cursor.close();
            }
        }

        failAdapter.notifyDataSetInvalidated();
        setStatusFailIcon(failAdapter.getCount());
        setStatusListHeader(failAdapter.getCount());
    }

    /**
     * Returns 0 while the adapter does not exist yet.
     */
    public int getFailedCount() {
		IndexingStatusAdapter adapter = failAdapter;
		return adapter != null ? adapter.getCount() : INITIAL_VALUE;
	}

	@Override
	public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IndexManager manager = indexManager;
        BookIndexTask.IndexListener listener = indexingListener;

        if (listener != null) {
            // The observers list is locked while it is checked and changed. The contains test
            // keeps the listener in the list only once across repeated attachments.
            synchronized (manager.observers) {
                if (!manager.observers.contains(listener)) {
                    //insert listener in the first of list
                    manager.observers.add(0, listener);
                }
            }
        }
        if (failAdapter != null) {
            failAdapter.registerDataSetObserver(dataObserver);
        }
    }

	@Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.indexManager.removeCallback(this.indexingListener);
        try {
            // DataSetObservable throws IllegalStateException for an observer that was never
            // registered, for example when the adapter was null at attach time. The catch swallows
            // that.
            this.failAdapter.unregisterDataSetObserver(dataObserver);
        } catch (Exception e) {
        }
    }

	public static void updateStatusText(IndexingStatusBar bar, int remainCount) {
		bar.setStatusTextView(remainCount);
	}

	public static void setProgressReset(IndexingStatusBar bar) {
		bar.setStatusProgressBar(INITIAL_VALUE);
	}

	/**
	 * Fills the bar to its current maximum.
	 */
	public static void showFullProgress(IndexingStatusBar bar) {
		bar.setStatusProgressBar(bar.progressBar.getMax());
	}

	public static void updateProgress(IndexingStatusBar bar, int progress) {
		bar.setStatusProgressBar(progress);
	}

    /**
     * After a new maximum, progress restarts at 0; with no queued tasks the bar is hidden instead.
     */
    public static void setMaxProgress(IndexingStatusBar bar, int max) {
        bar.progressBar.setMax(max);
        bar.setStatusProgressBar(INITIAL_VALUE);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
     */
    private void setStatusFailIcon(int failCount) {
        if (failCount > 0) {
            failIcon.setVisibility(VISIBLE);
        } else  {
            failIcon.setVisibility(INVISIBLE);
        }
    }

    private void setStatusListHeader(int failCount) {
        if (failCount > 0) {
            failListHeader.setVisibility(VISIBLE);
        } else  {
        	failListHeader.setVisibility(INVISIBLE);
        }
        // With 3 failures the title reads "3 " followed by the not-indexed message; with 0 it is
        // empty.
        failListTitle.setText(BidiClassifier.wrap(-1, failCount > 0 ? failCount + " " + getContext().getString(R.string.books_is_not_indexed) : ""));
    }

    /**
     * Shown only when the progress is non-negative and tasks are queued. A negative value or an
     * empty queue sets GONE.
     */
    private void setStatusProgressBar(int progress) {
        if(progress >= 0 && indexManager.tasks.size() > 0){
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(progress);
        }else {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Three cases, in order. Books remain: for 2, the text is the indexing message, " 2 ", the
     * book word and the remaining word, plus the running book's title on a second line when a
     * running id exists. No books remain but failures do: the failure message. Otherwise: empty.
     */
    private void setStatusTextView(int remainCount) {
        if (remainCount > 0) {
            String text = "";

            if (remainCount > 0) {
                text = getContext().getString(R.string.message_indexing) + " " + remainCount + " "
                        + getContext().getString(R.string.book) + " " + getContext().getString(R.string.is_remained);

                String runningId = IndexManager.getInstance().getRunningId();
                if (!StringChecks.isEmpty(runningId)) {
                    String title = ReaderApp.getBookService().getBookContext(runningId).title;
                    text = StringConcat.concat(text, "\n").append(title).toString();
                }
            }

            majorStatusText.setText(BidiClassifier.wrap(-1, text));
        } else if (failAdapter.getCount() > 0) {
            majorStatusText.setText(getContext().getString(R.string.this_search_index_items_has_failed));
        } else {
            majorStatusText.setText("");
        }
    }

    /**
     * The book the older search screen was opened for: readiness then asks about it alone.
     */
    public void setInitialDocumentId(String documentId) {
        initialDocumentId = documentId;
    }

    /** Reads the failed books and the index queue again, as the search screen does on resume. */
    public void reloadViews() {
        // While attached, the observer moves from the old adapter to the new one.
        boolean registered = isAttachedToWindow();
        // The observer is only registered while attached, so it is moved only in that case.
        if (registered) {
            failAdapter.unregisterDataSetObserver(dataObserver);
        }
        initViews();
        if (registered) {
            failAdapter.registerDataSetObserver(dataObserver);
        }
    }

    /**
     * Ready to search when the book set by setInitialDocumentId, or with none any book, waits in
     * the index queue no more; failed books do not count.
     */
    public boolean isIndexReady() {
        return initialDocumentId != null ? !indexManager.hasTask(initialDocumentId) : indexManager.taskCount() == 0;
    }

    /**
     * Height of the top status section; View.getHeight is 0 until layout has run.
     */
    public int getMajorStatusHeight() {
        return this.topBar.getHeight();
    }

    /**
     * Counts the failed-books list, the same list as getFailedCount.
     */
    public int getRemainingCount() {
        return failAdapter.getCount();
    }
}
