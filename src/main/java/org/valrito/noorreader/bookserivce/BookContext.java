package org.valrito.noorreader.bookserivce;

import android.database.Observable;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;

import unnamed.BookSeries;
import unnamed.LibraryDocument;
import unnamed.StringChecks;

/**
 * Per-book holder of title, path, format and current state. Equality and hash use bookId only, so
 * bookId must not be null.
 */
public final class BookContext {

	/**
	 * New observers go to the front and notification runs from the back, so observers are called
	 * in registration order.
	 */
	public final class ContextObservable extends Observable<BookContextObserver> {

		/**
		 * Observers are called on a copy of the list, outside its lock: the book service's own
		 * observer takes the service's lock, which the service holds when it registers that
		 * observer on a book it reads.
		 */
		public void notifyChange(BookContext context, BookContextObserver.Change change) {
			Object[] observers;
			synchronized (mObservers) {
				observers = mObservers.toArray();
			}
			for (int i = observers.length - 1; i >= 0; i--) {
				((BookContextObserver) observers[i]).onChange(context, change);
			}
		}

		@Override
		public void registerObserver(BookContextObserver observer) {
			if (observer == null) {
				throw new IllegalArgumentException(
						"The observer is null.");
			}
			synchronized (mObservers) {
				if (mObservers.contains(observer)) {
					throw new IllegalStateException("Observer " + observer
							+ " is already registered.");
				}
				mObservers.add(0, observer);
			}
		}

	}

	public String title;
	/**
	 * The book's file: where a download lands and what an import reads.
	 */
	public String path;
	public String bookId;

	public BookState state;
	public DocFormat format;

	public Ownership ownership;
	/**
	 * The store's one-volume series of this book, set by the store screens.
	 */
	public BookSeries bookSeries;

	/**
	 * Static and keyed by book id, so all contexts with the same id share one set of observers.
	 */
	public static final HashMap observables = new HashMap();

	public BookContext(String bookId) {
		this.bookId = bookId;
	}

	public String getFileUrl(DocFormat type) {
		StoreService storeService = StoreService.getInstance();
		return storeService.getBookFileUrl(bookId, type);
	}

	public void addObserver(BookContextObserver observer) {
		synchronized (observables) {
			ContextObservable observable = (ContextObservable) observables.get(bookId);
			if (observable == null) {
				observable = new ContextObservable();
				observables.put(bookId, observable);
			}
			// A duplicate registration throws, and it is ignored here.
			try {
				observable.registerObserver(observer);
			} catch (IllegalStateException e) {
				return;
			}
		}
	}

	/**
	 * Observers are notified first, then a completed state hands over. DOWNLOAD goes to IMPORT,
	 * and IMPORT goes to INDEX only for MBK. The next state's start notifies again but returns
	 * early because it is active, which stops the chain.
	 */
	public void notifyObservers(BookContextObserver.Change change) {
		ContextObservable observable = (ContextObservable) observables.get(bookId);
		if (observable != null) {
			observable.notifyChange(this, change);
		}

		if (state != null) {
			state.requireContext();
			if (state.isActive()) return;

			if (state.status == BookState.Status.COMPLETE) {
				// a completed state hands over to the next one, keeping its timestamp
				switch (state.getType()) {
					case IMPORT:
						if (state.context.getDocFormat() == DocFormat.MBK) {
							BookState s = new BookIndexState();
							s.timestampPending = state.timestampPending;
							s.timestamp = state.timestamp;
							state.context.setState(s);
							s.start();
						}
						break;

					case DOWNLOAD:
						BookState s = new ImportState();
						s.timestampPending = state.timestampPending;
						s.timestamp = state.timestamp;
						state.context.setState(s);
						s.start();
						break;

					default:
						break;
				}
			}
		}
	}

	public void removeObserver(BookContextObserver observer) {
		synchronized (observables) {
			ContextObservable observable = (ContextObservable) observables.get(bookId);
			if (observable != null) {
				try {
					observable.unregisterObserver(observer);
				} catch (IllegalStateException e) {
					e.getMessage();
				}
			}
		}
	}

	public boolean isDownloading() {
		return state != null
				&& state.getType() == BookStateType.DOWNLOAD
				&& state.isActive();
	}

	public synchronized boolean isDownloadComplete() {
		return state != null
				&& state.getType() == BookStateType.DOWNLOAD
				&& state.status == BookState.Status.COMPLETE;
	}

	public synchronized boolean isPending(BookStateType stateType) {
		return state != null
				&& state.getType() == stateType
				&& state.status == BookState.Status.PENDING;
	}

	public synchronized boolean isStoppedOrStalled() {
		return state != null
				&& (state.status.isAborted()
				|| (state.isActive() && !state.isQueued())
		);
	}

	public synchronized boolean isImporting() {
		if (state != null)
			return state.getType() == BookStateType.IMPORT
					&& state.isActive();

		return false;
	}

	public boolean isIndexing() {
		return state != null && state.getType() == BookStateType.INDEX;
	}

	/**
	 * Needs a file URL for the format. A fresh download replaces the state only when there is none, or when an
	 * import or download has aborted or stalled. Other states are left alone and nothing starts.
	 */
	public void startDownload(DocFormat type) {
		if (StringChecks.isEmpty(getFileUrl(type))) {
			return;
		}

		if (title == null && bookSeries != null) {
			title = bookSeries.getTitle();
		}
		if (state == null || isExecuting(BookStateType.IMPORT) || isExecuting(BookStateType.DOWNLOAD)) {
			setState(new DownloadState(type));
			this.format = type;
		}
		if (state.getType() == BookStateType.DOWNLOAD) {
			state.start();
		}
	}

	public boolean startImport() {
		if (StringChecks.isEmpty(path)) {
			return false;
		}

		// An import is created only when the file at path exists.
		if (state == null) {
			if (new File(path).exists()) {
				setState(new ImportState());
			}
		}

		if (state != null && state.getType() == BookStateType.IMPORT) {
			state.start();
			return true;
		}

		return false;
	}

	public void startIndex() {
		if (StringChecks.isEmpty(path)) {
			return;
		}

		if (state == null && existsInDb() && getDocFormat() == DocFormat.MBK) {
			setState(new BookIndexState());
		}

		if (state != null && state.getType() == BookStateType.INDEX) {
			state.start();
		}
	}

	/**
	 * Indexes a library book again: an index state that has ended makes way for a new one. Only
	 * a book whose MBK file is in the library is indexed.
	 */
	public void reindex() {
		File file = LibraryDataProvider.getDocumentFile(bookId, DocFormat.MBK);
		if (path == null && file.exists()) {
			path = file.getPath();
		}
		if (state != null && state.getType() == BookStateType.INDEX && !state.isActive()) {
			state = null;
		}
		startIndex();
	}

	/**
	 * Runs the current state again once it has ended.
	 */
	public void retry() {
		if (state != null && state.canRetry()) {
			state.start();
		}
	}

	/**
	 * A context the book service no longer holds (its cache was emptied since): its changes are
	 * stale.
	 */
	public boolean isDisposed() {
		BookService service = ReaderApp.getBookService();
		return service != null && service.bookCache.get(bookId) != this;
	}

	/**
	 * Whether the book's file of its format is in the library.
	 */
	public boolean isFileReady() {
		return LibraryDataProvider.getDocumentFile(bookId, getDocFormat()).exists();
	}

	/**
	 * True only when the current state has this type and has aborted, or is still active but no
	 * longer queued.
	 */
	public synchronized boolean isExecuting(BookStateType stateType) {
		return isStoppedOrStalled()
				&& state.getType() == stateType;
	}

	public synchronized boolean existsInDb() {
		LibraryDataProvider p = LibraryDataProvider.getInstance();
		boolean exists;
		try {
			exists = p.databaseHelper.<Dao<LibraryDocument, String>, LibraryDocument>getDao(LibraryDocument.class).idExists(bookId);
		} catch (SQLException e) {
			e.printStackTrace();
			exists = false;
		}
		return exists;
	}

	/**
	 * An explicit format wins. Otherwise the file extension is used: "/b/12.pdf" gives "pdf", and
	 * a name without a dot gives "". Any exception, including from a null path, yields MBK.
	 */
	public DocFormat getDocFormat() {
		if (format != null) {
			return format;
		}

		try {
			String name = new File(path).getName();
			int i = name.lastIndexOf('.');

			String ext;
			if (i == -1) {
				ext = "";
			} else {
				ext = name.substring(i + 1);
			}

			return DocFormat.fromName(ext);
		} catch (Exception e) {
			return DocFormat.MBK;
		}
	}

	/**
	 * A state bound to another context is ignored, so each state has one owner.
	 */
	public void setState(BookState state) {
		if (state.context == null || state.context == this) {
			state.context = this;
		} else {
			return;
		}
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		return o != null
				&& o instanceof BookContext
				&& ((BookContext) o).bookId.equals(this.bookId);
	}

	@Override
	public int hashCode() {
		return bookId.hashCode();
	}
}
