/*
 * Keeps the download and import state of each book in a SQLite table and an in-memory cache, and
 * turns state changes into notifications. getBook returns the cached book, or else rebuilds it
 * from its table row, or else creates a new one; each book it builds gets stateListener attached.
 * That listener saves the book on a change, refreshes the progress notification, and shows
 * per-book messages or alerts registered observers, depending on status and state. The database
 * opens lazily on first use, and close drops both the connection and the cache, so the next query
 * reopens it.
 */
package org.valrito.bookserivce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.valrito.noorreader.AppNotification;
import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.NotificationActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.log.Activity;

import unnamed.ActivityLogger;
import unnamed.AppNotifier;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.BookStateListener;
import unnamed.CursorCollection;
import unnamed.DownloadErrorType;
import unnamed.DownloadFlag;
import unnamed.DownloadInfo;
import unnamed.DownloadProgress;
import unnamed.DownloadProgressSum;
import unnamed.DownloadQueue;
import unnamed.IndexManager;
import unnamed.ServiceBinding;

public class BookService extends Service {
	/**
	 * Columns must stay in the same order as the BookColumn constants, because readBook reads each
	 * value by the constant's ordinal. The primary key on ID lets saveBook's replace overwrite a
	 * book's earlier row.
	 */
	private static String createTableSql = "CREATE TABLE IF NOT EXISTS BookState("
			+ BookColumn.ID + " TEXT NOT NULL, "
			+ BookColumn.TITLE + " TEXT NOT NULL, "
			+ BookColumn.URI + " TEXT, "
			+ BookColumn.STATE + " INTEGER, "
			+ BookColumn.STATUS + " INTEGER, "
			+ BookColumn.ERROR_TYPE + " INTEGER, "
			+ BookColumn.APPROVED + " INTEGER, "
			+ BookColumn.UNAPPROVED_TIME + " LONG, "
			+ BookColumn.FLAGS + " INTEGER, "
			+ " PRIMARY KEY (" + BookColumn.ID + " ASC))";
	/**
	 * map of books
	 */
	private HashMap<String, BookDownload> books;

	/**
	 * Null until openDatabase first runs, and null again after close.
	 */
	public SQLiteDatabase database;

	/**
	 * Handed out by onBind so that in-process clients can reach this service, either through
	 * getService or through the generic getObject.
	 */
	public class LocalBinder extends ServiceBinding.ObjectBinder {
		public BookService getService() {
			return BookService.this;
		}

		@Override
		public Object getObject() {
			return getService();
		}
	}

	/**
	 * Built by the first updateNotification call and then reused, so each later update edits the
	 * same object and its RemoteViews.
	 */
	private Notification notification;

	private NotificationManager notificationManager;
	/**
	 * Last notified download progress
	 */
	private final DownloadProgressSum downloadProgress = new DownloadProgressSum();

	/**
	 * Binder that is returned in onBind function
	 */
	private final IBinder binder = new LocalBinder();

	/**
	 * Observers registered here are told only when a book's download or import reaches the START
	 * status.
	 */
	private DataSetObservable dataObservable = new DataSetObservable();

	/**
	 * Iterating this yields BookDownload objects. Each row goes through getBook, which prefers the
	 * cached instance, so a book already in use keeps its listeners and live state.
	 */
	public class BookCursor extends CursorCollection {
		public BookCursor(Cursor cursor) {
			super(cursor);
		}

		/**
		 * get book from cursor.
		 * @param cursor That points to a book
		 * @return BookDownload class reference
		 */
		public BookDownload getBook(Cursor cursor) {
			// Reads the id by the BookColumn ordinal, so the cursor must return columns in table
			// order, as SELECT * does.
			String id = cursor.getString(BookColumn.ID.ordinal());
			// The lock is held across readBook because readBook inserts into the same map.
			synchronized (books) {
				BookDownload book = books.get(id);
				if (book == null)
					book = readBook(cursor);
				return book;
			}
		}

		@Override
		public Object readItem(Cursor cursor) {
			return getBook(cursor);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// The cache must exist before restoreStates runs, since reading rows puts each rebuilt
		// book into it.
		books = new HashMap<String, BookDownload>();

		restoreStates();
	}

	private boolean isDatabaseOpen() {
		return database != null && database.isOpen();
	}

	/**
	 * open book service database
	 *
	 * @return if true database is ready otherwise false
	 */
	private boolean openDatabase() {
		if (!isDatabaseOpen()) {
			// The file lives in the configured data directory. The table statement runs on each
			// fresh open and does nothing when the table already exists.
			database = SQLiteDatabase.openOrCreateDatabase(Configuration.getInstance().getDataDir() + File.separator
					+ "BookState.db", null);
			try {
				database.execSQL(createTableSql);
			} catch (SQLiteException e) {
				// A failed table statement is only printed; the result still reports only whether
				// the connection is open.
				e.printStackTrace();

			}
		}
		return isDatabaseOpen();
	}

	/**
	 * close the book manager service
	 */
	public synchronized void close() {
		if (isDatabaseOpen())
			database.close();
		// Clearing the field lets the next openDatabase call open a new connection.
		database = null;

		// Cached books are dropped too, so later lookups rebuild them from the table.
		books.clear();
	}

	/**
	 * restore all saved downloading or stopped books
	 */
	private void restoreStates() {
		// Rows come newest unapproved time first. Reading each one also caches the book and
		// attaches stateListener before its info is restored.
		BookCursor bookCursor = queryAllBooks();
		if (bookCursor != null) {
			if (bookCursor.size() > 0) {
				for (Iterator iterator = bookCursor.iterator(); iterator.hasNext();) {
					BookDownload bookDownload = (BookDownload) iterator.next();
					DownloadInfo info = bookDownload.getInfo();
					if (info != null)
						info.restore();
				}
			}
			bookCursor.close();
		}
	}

	/**
	 * Cancels the book's info whenever it has one. removeDocument also deletes the library
	 * document and its search index, and removeFromQueue also resets, releases and uncaches the
	 * book. stateListener calls this with removeFromQueue false after a failed import.
	 */
	public synchronized void removeBook(String id, boolean removeDocument, boolean removeFromQueue) {
		BookDownload book = ReaderApp.getBookService().getBook(id);
		if (book != null) {
			DownloadInfo info = book.getInfo();
			if (info != null)
				info.cancel();
		}
		if (removeDocument) {
			LibraryService.getInstance().deleteDocument(id);
			IndexManager.getInstance().removeIndex(id);
		}

		if (book != null && removeFromQueue) {
			book.reset();
			book.release();

			synchronized (books) {
				books.remove(book.getId());
			}
		}
	}

	/**
	 * save book state to database
	 *
	 * @param book book to save
	 */
	private void saveBook(BookDownload book) {
		// Does nothing when the database cannot be opened. A book with info is written with
		// replace, which overwrites the row with the same ID; a book without info has its row
		// deleted.
		if (book != null && openDatabase()) {
			ContentValues cv = new ContentValues();
			cv.put(BookColumn.ID.name(), book.getId());
			cv.put(BookColumn.TITLE.name(), book.getTitle());
			cv.put(BookColumn.URI.name(), book.getUri());

			DownloadInfo info = book.getInfo();
			if (info != null) {
				cv.put(BookColumn.STATE.name(), info.getState().ordinal());
				cv.put(BookColumn.STATUS.name(), info.getStatus().ordinal());
				cv.put(BookColumn.ERROR_TYPE.name(), info.getErrorType().ordinal());
				// A boolean goes in here; readBook turns it back by testing the stored integer for
				// non-zero.
				cv.put(BookColumn.APPROVED.name(), info.isApproved());
				// Stored as milliseconds since the epoch, which is also the sort key of the queued
				// and unapproved queries.
				cv.put(BookColumn.UNAPPROVED_TIME.name(), info.getUnapprovedTime().getTime());
				database.replace("BookState", null, cv);
			} else
				database.delete("BookState", BookColumn.ID + "=?", new String[] { book.getId() });
		}
	}

	/**
	 * query and find the book with specified bookId
	 *
	 * @param bookId Book id
	 * @return the cached, stored or newly created book, or null if the database can not be opened
	 */
	public BookDownload getBook(String bookId) {
		synchronized (books) {
			BookDownload book = books.get(bookId);
			if (book == null) {
				if (openDatabase()) {
					Cursor cursor = database.query("BookState", null, BookColumn.ID.name() + "=?", new String[] { bookId }, null,
							null, null, null);
					if (cursor != null) {
						if (cursor.moveToNext())
							book = readBook(cursor);
						cursor.close();
					}

					// A book that is not in the table is created and cached, but nothing is
					// written until its first state change arrives with a non-null change. When
					// the database cannot be opened, no book is created and null is returned.
					if (book == null) {
						book = new BookDownload(bookId);
						books.put(bookId, book);
						book.addListener(stateListener);
					}
				}
			}
			return book;
		}
	}

	/**
	 * create a book from table record that cursor points to it
	 *
	 * @param cursor Database cursor that is used to extract result record
	 * @return created book or null if errors occurs at create book.
	 */
	private BookDownload readBook(Cursor cursor) {
		if (cursor != null) {
			try {
				String id = cursor.getString(BookColumn.ID.ordinal());
				String title = cursor.getString(BookColumn.TITLE.ordinal());
				String url = cursor.getString(BookColumn.URI.ordinal());
				// Enum values are rebuilt from stored ordinals, so reordering the DownloadFlag,
				// Status or DownloadErrorType constants would change what saved rows mean. An
				// ordinal out of range throws, and the catch below turns that into a null result.
				DownloadFlag state = DownloadFlag.values()[cursor.getInt(BookColumn.STATE.ordinal())];
				DownloadInfo.Status status = DownloadInfo.Status.values()[cursor.getInt(BookColumn.STATUS.ordinal())];
				DownloadErrorType errorType = DownloadErrorType.values()[cursor.getInt(BookColumn.ERROR_TYPE.ordinal())];
				boolean approved = cursor.getInt(BookColumn.APPROVED.ordinal()) != 0 ? true : false;
				java.util.Date unapprovedTime = new Date(cursor.getLong(BookColumn.UNAPPROVED_TIME.ordinal()));

				// create book
				BookDownload book = new BookDownload(id).setTitle(title).setUri(url);

				// create book info.
				DownloadInfo.create(book, state, status, errorType, approved, unapprovedTime);
				// Both callers hold the lock on books while this runs.
				books.put(id, book);
				book.addListener(stateListener);
				return book;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * query and get all queued books
	 *
	 * @return book cursor
	 */
	private BookCursor queryAllBooks() {
		Cursor cursor = null;
		if (openDatabase()) {
			// Newest unapproved time first.
			String query = "SELECT * FROM BookState ORDER BY " + BookColumn.UNAPPROVED_TIME.name() + " DESC";
			cursor = database.rawQuery(query, null);
		}
		// When the database cannot be opened, the wrapper holds a null cursor rather than being
		// null itself.
		return new BookCursor(cursor);
	}

	/**
	 * query for all books whose indexing is stopped or failed.
	 *
	 * @return cursor that is iterated books.
	 */
	public synchronized BookCursor queryPendingBooks() {
		Cursor cursor = null;
		// Matches rows in the INDEX state whose status is STOP or FAIL; the ordinals are bound as
		// strings.
		if (openDatabase())
			cursor = database.query("BookState", null,
					BookColumn.STATE.name() + "=? AND (" + BookColumn.STATUS.name() + "=? OR " + BookColumn.STATUS.name() + "=? )",
					new String[] { "" + DownloadFlag.INDEX.ordinal(), DownloadInfo.Status.STOP.ordinal() + "", DownloadInfo.Status.FAIL.ordinal() + "" }, null,
					null, null, null);
		return new BookCursor(cursor);
	}

	/**
	 * Restart all books whose indexing is stopped or failed
	 */
	public synchronized void restartUnfinished() {
		BookCursor bookCursor = queryPendingBooks();
		if (bookCursor != null) {
			if (bookCursor.size() > 0) {
				for (Iterator iterator = bookCursor.iterator(); iterator.hasNext();) {
					BookDownload bookDownload = (BookDownload) iterator.next();
					// Reading each book through the cursor also caches it and attaches
					// stateListener before the restart.
					bookDownload.restart();
				}
			}
			bookCursor.close();
		}
	}

	/**
	 * query for all unapproved download/import process
	 *
	 * @return cursor that iterates in unapproved download/import processes
	 */
	public synchronized BookCursor queryUnapproved() {
		Cursor cursor = null;
		if (openDatabase()) {
			// Selects rows whose APPROVED value is 0, newest unapproved time first.
			String query = "SELECT * FROM BookState WHERE " + BookColumn.APPROVED + "=0 ORDER BY "
					+ BookColumn.UNAPPROVED_TIME.name() + " DESC";
			cursor = database.rawQuery(query, null);
		}
		return new BookCursor(cursor);
	}

	/**
	 * pause all unapproved downloading
	 */
	public synchronized void suspendUnapproved() {
		BookCursor bookCursor = queryUnapproved();
		if (bookCursor != null) {
			if (bookCursor.size() > 0) {
				for (Iterator iterator = bookCursor.iterator(); iterator.hasNext();) {
					BookDownload bookDownload = (BookDownload) iterator.next();
					DownloadInfo info = bookDownload.getInfo();
					// Books without info are skipped.
					if (info != null)
						info.suspend();
				}
			}
			bookCursor.close();
		}
	}

	public void registerObserver(DataSetObserver observer) {
		dataObservable.registerObserver(observer);
	}

	public void unregisterObserver(DataSetObserver observer) {
		dataObservable.unregisterObserver(observer);
	}

	/**
	 * update download notification
	 *
	 * @param dp Progress of download
	 */
	private void updateNotification(DownloadProgress dp) {
		// First call only: builds the notification, its custom layout with an empty progress bar
		// out of 100, and an intent that opens NotificationActivity in a new task.
		if (notification == null) {
			notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.ic_launcher_small, getBaseContext().getString(R.string.book_download),
					System.currentTimeMillis());
			notification.contentView = new RemoteViews(getBaseContext().getPackageName(), R.layout.download_progress);
			notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);
			notification.contentView.setTextViewText(R.id.status_text, notification.tickerText);
			notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);

			/* reacts on the notification */
			Intent notificationIntent = new Intent(this, NotificationActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		}

		// update progress if changed
		if (downloadProgress.isRunning() != dp.isRunning() || downloadProgress.getPercent() != dp.getPercent()) {
			// Reached only when the running flag or the percent differs from the last notified
			// sum, so repeated reports with the same percent post nothing.
			notification.when = System.currentTimeMillis();
			notification.contentView.setProgressBar(R.id.status_progress, dp.getMax(), dp.getProgress(), false);

			// Example: progress 40 of 200 while running makes the notification impossible to
			// clear. At 0, at 200, or once stopped, it becomes clearable and cancels itself when
			// tapped.
			if (dp.getProgress() != 0 && dp.getProgress() != dp.getMax() && dp.isRunning())
				notification.flags |= Notification.FLAG_NO_CLEAR;
			else {
				notification.flags &= ~Notification.FLAG_NO_CLEAR;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			notification.contentView.setTextViewText(R.id.status_text, notification.tickerText);
			notification.contentView.setViewVisibility(R.id.status_progress, View.VISIBLE);
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

			// Both posts use the same id, so the second one replaces the first.
			notificationManager.notify(551, notification);

			// Saved before the final check so that the next call compares against this report.
			downloadProgress.set(dp);
			// At 100 percent or when stopped, the text switches to the attention message and the
			// bar is hidden.
			if (dp.getPercent() == 100 || !dp.isRunning()) {
				notification.contentView.setTextViewText(R.id.status_text, ReaderApp.getContext().getResources()
						.getString(R.string.download_need_attention));
				notification.contentView.setViewVisibility(R.id.status_progress, View.GONE);
				notificationManager.notify(551, notification);
			}
		}
	}

	/**
	 * retrieve book download state changes
	 */
	private BookStateListener stateListener = new BookStateListener() {
		@Override
		public void onStateChanged(BookDownload book, BookStateChange change) {
			// A null change is not written to the table, but the notification steps below still
			// run.
			if (change != null)
				saveBook(book);

			DownloadInfo info = book.getInfo();
			// The total queue progress is posted again unless this is an approval change, and only
			// when the book is pending or its info is in the DOWNLOAD state while the book lacks
			// the DOWNLOAD flag.
			if (change != BookStateChange.APPROVE_CHANGE
					&& ((info != null && info.getState() == DownloadFlag.DOWNLOAD && !book.hasFlag(DownloadFlag.DOWNLOAD)) || book.isPending()))
				updateNotification(DownloadQueue.getInstance().getTotalProgress());

			// A book without info has nothing more to report.
			if (info == null)
				return;

			switch (info.getStatus()) {
				case PENDING:
					// The id's hash code is passed as the key for each per-book message.
					if (info.getState() == DownloadFlag.DOWNLOAD && change == BookStateChange.STATE_CHANGE)
						AppNotifier.getInstance().show(book.getId().hashCode(),
								getBaseContext().getString(R.string.added_to_download_list) + ": " + book.getTitle(),
								AppNotification.AppNotificationType.ADD_TO_DOWNLOAD_QUEUE);
					break;
				case COMPLETE:
					// A completed import logs an ADD activity for the book before showing its
					// message; approval changes are skipped.
					if (info.getState() == DownloadFlag.IMPORT && change != BookStateChange.APPROVE_CHANGE) {
						ActivityLogger stat = new ActivityLogger();
						stat.log(Activity.ADD, book.getId());
						AppNotifier.getInstance().show(book.getId().hashCode(), getBaseContext().getString(R.string.book_import_complete) + ": " + book.getTitle(),
								AppNotification.AppNotificationType.IMPORT_COMPLETE);
					}
					break;
				case FAIL:
					if (info.getState() == DownloadFlag.DOWNLOAD) {
						if (change != BookStateChange.APPROVE_CHANGE)
							AppNotifier.getInstance().show(book.getId().hashCode(),
									getBaseContext().getString(R.string.book_download_error) + ": " + book.getTitle(),
									AppNotification.AppNotificationType.DOWNLOAD_ERROR);
					} else if (info.getState() == DownloadFlag.IMPORT) {
						if (change != BookStateChange.APPROVE_CHANGE)
							AppNotifier.getInstance().show(book.getId().hashCode(),
									getBaseContext().getString(R.string.book_import_error) + ": " + book.getTitle(),
									AppNotification.AppNotificationType.IMPORT_ERROR);
						// A failed import deletes its document and index but leaves the book
						// cached, because removeFromQueue is false.
						removeBook(book.getId(), true, false);
					}

					break;
				case START:
					// Only starts of downloads or imports reach observers registered through
					// registerObserver.
					if (info.getState() == DownloadFlag.DOWNLOAD || info.getState() == DownloadFlag.IMPORT)
						dataObservable.notifyChanged();
					break;
			}
		}
	};

	/**
	 * Retrieve the download progress of the specified book.
	 *
	 * @param bookId      Unique book id
	 * @param volumeCount Volume count of books
	 * @return DownloadProgress progress of specified book.
	 */
	public DownloadProgress getDownloadProgress(String bookId, int volumeCount) {
		// Volumes are numbered from 1, so a volumeCount of 3 looks up the volume ids for 1, 2 and
		// 3. Only running progress of volumes in progress is added, and a count of zero or less
		// gives an empty sum.
		DownloadProgressSum dp = new DownloadProgressSum();
		for (int i = 1; i <= volumeCount; i++) {
			BookDownload book = getBook(BookFiles.getVolumeId(bookId, i));
			if (book.isInProgress()) {
				DownloadProgress bdp = DownloadQueue.getInstance().getProgress(book.getKey());
				if (bdp.isRunning())
					dp.add(bdp);
			}
		}
		return dp;
	}

	/**
	 * Register and listen to specified book id.
	 *
	 * @param bookId      Book id
	 * @param volumeCount Count of volumes
	 * @param listener    Listener that receives book event changes
	 */
	public static void addListener(String bookId, int volumeCount, BookStateListener listener) {
		// Looks up each volume from 1 to volumeCount through the service returned by
		// ReaderApp.getBookService and attaches the listener to it.
		for (int i = 1; i <= volumeCount; i++) {
			BookDownload book = ReaderApp.getBookService().getBook(BookFiles.getVolumeId(bookId, i));
			book.addListener(listener);
		}
	}

	/**
	 * unregister listener
	 *
	 * @param bookId      Book id
	 * @param volumeCount Count of book volumes
	 * @param listener    Listener that unregister
	 */
	public static void removeListener(String bookId, int volumeCount, BookStateListener listener) {
		// Walks the same volume ids as addListener.
		for (int i = 1; i <= volumeCount; i++) {
			BookDownload book = ReaderApp.getBookService().getBook(BookFiles.getVolumeId(bookId, i));
			book.removeListener(listener);
		}
	}

	/**
	 * column list of book state table
	 */
	enum BookColumn {
		/**
		 * This order must match the CREATE TABLE columns, since the ordinals double as cursor
		 * column indexes.
		 */
		ID,
		TITLE,
		URI,
		STATE,
		STATUS,
		ERROR_TYPE,
		APPROVED,
		UNAPPROVED_TIME,
		FLAGS
	}
}
