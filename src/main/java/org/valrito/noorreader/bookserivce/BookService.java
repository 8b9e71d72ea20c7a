/*
 * Keeps one state record per book (title, path, state type, status, error, approval flag,
 * timestamp, document format and encrypted ownership) in the SQLite table BookState, and serves it
 * as cached BookContext objects. Opening the database lazily through openDatabase creates the
 * helper and starts an IndexThread that restarts or converts the index states of stored books.
 * Every context that is read or created gets the shared listener, which writes it back through
 * writeBook and, depending on state type and status, posts messages, library events, download
 * notifications or deletes the book. Static helpers attach store listeners to a series' volumes,
 * delete a book's files and records, and drive one progress notification with id 551. Cache and
 * database access mostly synchronize on the service instance.
 */
package org.valrito.noorreader.bookserivce;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.sqliteimp.Documents;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppNotification;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.app.ObservableListHolder;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.util.DateTime;

import unnamed.BigTextNotificationStyle;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.BookStateListener;
import unnamed.ActivityDatabase;
import unnamed.CipherStore;
import unnamed.ConfigMigrator;
import unnamed.LibraryDocument;
import unnamed.DocumentIds;
import unnamed.DownloadManager;
import unnamed.DownloadProgress;
import unnamed.NoorSyncAdapter;
import unnamed.NotificationBuilder;
import unnamed.NotificationBuilderCompat;
import unnamed.RemoteBinderBase;
import unnamed.ResultCursorList;
import unnamed.Series;
import unnamed.SqliteSchemas;
import unnamed.StorageDirs;

public class BookService extends Service {

    /**
     * Posted on the default EventBus; onBind posts BIND each time a client binds.
     */
    public enum BookServiceEvent {
        BIND, UNBIND,
    }

    /**
     * Thread that run for indexing all unindexed books
     */
    public final class IndexThread extends Thread {
        /**
         * Checked once per book in run, so a stop takes effect between books, never in the middle
         * of one; closeDatabase sets it.
         */
        public boolean stopRequested = false;

        @Override
        public final void run() {
            BookCursor storedBooks;
            // The thread is started from inside openDatabase, which holds the service lock, so
            // this call waits until that first open returns and then sees the database already
            // open.
            if (openDatabase()) {
                // Selects every stored row, newest UNAPPROVED_TIME first, so the most recent books
                // are restarted before older ones.
                String sql = "SELECT * FROM BookState" + " WHERE " + TableColumn.ID + " IS NOT NULL" + " ORDER BY " + TableColumn.UNAPPROVED_TIME.name() + " DESC";
                Cursor cursor = databaseHelper.getWritableDatabase().rawQuery(sql, null);
                storedBooks = new BookCursor(cursor);
            } else {
                // With no database the loop works over an empty list built on a null cursor.
                storedBooks = new BookCursor(null);
            }
            if (storedBooks.size() > 0) {
                // The index is initialized and committed once, under the indexer's own lock,
                // before any per-book state is re-run.
                Indexer i = Indexer.getInstance();
                synchronized (i) {
                    try {
                        i.initIndex();
                        i.index.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Iterating goes through BookCursor.fromCursor, so a book that is already cached
                // is handled through its existing context rather than a fresh copy.
                for (BookContext context : storedBooks) {
                    if (stopRequested) {
                        break;
                    }
                    // Rows that fail to read, or whose state is a download or import state, are
                    // skipped.
                    if (context == null || context.state == null || !(context.state instanceof BookIndexState))
                        continue;

                    BookIndexState state = (BookIndexState) context.state;
                    state.requireContext();
                    // Only active states not already queued are touched, so work in progress is
                    // not started twice.
                    if (state.isActive() && !state.isQueued()) {
                        //for books in file format other than MBK, if file is present in external storage,
                        // no need to index the document
                        if (state.getType() == BookStateType.INDEX && state.context.getDocFormat() != DocFormat.MBK && state.context.isFileReady()) {
                            // The index state is replaced by a completed import state that carries
                            // over the approval flag and timestamp, so the stored APPROVED and
                            // UNAPPROVED_TIME values stay the same.
                            ImportState newState = new ImportState();
                            newState.timestampPending = state.timestampPending;
                            newState.timestamp = state.timestamp;
                            newState.status = BookState.Status.COMPLETE;
                            state.context.setState(newState);
                        } else {
                            // Otherwise the index work is restarted from scratch: cancel whatever
                            // is running, reset to PENDING, then execute again.
                            state.cancel();
                            state.setStatus(BookState.Status.PENDING);
                            state.execute();
                        }
                    }
                }
            }
            // The cursor is closed only after the whole loop, because the list reads its rows
            // lazily from it.
            try {
                if (storedBooks.cursor != null)
                    storedBooks.cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cursor like list accessor to book-context
     */
    public final class BookCursor extends ResultCursorList<BookContext> {
        /**
         * Rows become contexts one at a time as the list is read, so the wrapped cursor must stay
         * open while the caller iterates.
         */
        public BookCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public final BookContext fromCursor(Cursor cursor) {
            // Columns are read by enum ordinal, which works because SELECT * returns them in table
            // order and the table order matches TableColumn.
            String id = cursor.getString(TableColumn.ID.ordinal());
            // Lookup and readBook run under the service lock, like getBookContext, so an id that
            // is already cached always yields the same context object.
            synchronized (BookService.this) {
                BookContext context = bookCache.get(id);
                if (context != null) {
                    return context;
                }
                return readBook(cursor);
            }
        }

    }

    /**
     * Service binder
     */
    public final class LocalBinder extends RemoteBinderBase.ServiceBinder {
        @Override
        public final Object getService() {
            // Local clients get the service object itself and call its methods directly.
            return BookService.this;
        }
    }

    /**
     * Declaration order is the column order: readBook and fromCursor use ordinal() as the column
     * index, while writeBook uses name() as the key, so reordering or inserting a constant breaks
     * reads.
     */
    public enum TableColumn {
        ID, TITLE, URI, STATE, STATUS, ERROR_TYPE, APPROVED, UNAPPROVED_TIME, FLAGS, DOC_FORMAT, OWNERSHIP
    }

    /**
     * ID is the primary key, so the replace in writeBook overwrites the one existing row for a
     * book instead of adding a second.
     */
    public static String createTableSql =
            "CREATE TABLE IF NOT EXISTS " + "BookState" + "(" + TableColumn.ID + " TEXT NOT NULL, " + TableColumn.TITLE + " TEXT NOT NULL, " + TableColumn.URI + " TEXT, " + TableColumn.STATE + " INTEGER, "
                    + TableColumn.STATUS + " INTEGER, " + TableColumn.ERROR_TYPE + " INTEGER, " + TableColumn.APPROVED + " INTEGER, " + TableColumn.UNAPPROVED_TIME + " LONG, " + TableColumn.FLAGS + "  INTEGER DEFAULT 0, "
                    + TableColumn.DOC_FORMAT + " INTEGER DEFAULT 0, " + TableColumn.OWNERSHIP + "  BLOB, " + "PRIMARY KEY (" + TableColumn.ID + " ASC)" + ")";

    /**
     * onUpgrade uses this to decide which columns older files lack; versions below 5 lack
     * DOC_FORMAT, and versions below 6 lack OWNERSHIP.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Database helper to create database
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * True from construction and false after close, so isDatabaseOpen treats a closed helper
         * as gone and openDatabase builds a new one.
         */
        public boolean isOpen = true;

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public final synchronized void close() {
            super.close();
            isOpen = false;
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Failures are rethrown unchecked, so opening the database fails outright rather than
            // going on without a table.
            try {
                db.execSQL(createTableSql);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {

                // CREATE TABLE IF NOT EXISTS makes a missing table first; then missing columns are
                // appended. A version 4 file gets DOC_FORMAT then OWNERSHIP, in enum order, and a
                // version 5 file gets only OWNERSHIP.
                onCreate(db);

                // The column check avoids a duplicate-column error when onCreate has just made the
                // table with every column.
                if (oldVersion < 5 && !SqliteSchemas.tableHasColumn(db, "BookState", TableColumn.DOC_FORMAT.name())) {
                    db.execSQL("ALTER TABLE BookState ADD COLUMN " + TableColumn.DOC_FORMAT.name() + " INTEGER DEFAULT 0;");
                }
                if (oldVersion < 6 && !SqliteSchemas.tableHasColumn(db, "BookState", TableColumn.OWNERSHIP.name())) {
                    db.execSQL("ALTER TABLE BookState ADD COLUMN " + TableColumn.OWNERSHIP.name() + " BLOB;");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Listener that respond to individual book-context changes
     */
    public BookContextObserver listener = new BookContextObserver() {
        @Override
        public void onChange(BookContext context, Change type) {
            // Any non-null change persists the context; a null change skips the write but still
            // runs the notification logic below.
            if (type != null) {
                BookService.this.writeBook(context);
            }
            // All reactions below need a state with a type; a context whose state was cleared (see
            // deleteBook) only gets the write above.
            if (context.state != null && context.state.getType() != null) {
                // Refreshes the progress notification for a download that has stopped being
                // pending, or for any stopped or stalled context, but never for an approval-only
                // change.
                if (type != Change.APPROVE_CHANGE && (context.state.getType() == BookStateType.DOWNLOAD && !context.isPending(BookStateType.DOWNLOAD) || context.isStoppedOrStalled())) {
                    BookService.updateDownloadNotification(BookService.this, DownloadManager.getInstance().getSummary(), context.title);
                }
                // A download moving to PENDING through a state change means it has just joined the
                // queue.
                if (context.state.status == BookState.Status.PENDING && context.state.getType() == BookStateType.DOWNLOAD && type == Change.STATE_CHANGE) {
                    ObservableListHolder.getInstance().postMessage(context.bookId, getBaseContext().getString(R.string.added_to_download_list), AppNotification.AppNotificationType.ADD_TO_DOWNLOAD_QUEUE);
                }
                // A failure removes the shared download notification, id 551.
                if (context.state.status == BookState.Status.FAIL && notificationManager != null) {
                    notificationManager.cancel(551);
                }
                //add book and notify complete state
                if (context.state.status == BookState.Status.COMPLETE && context.state.getType() == BookStateType.IMPORT && type != Change.APPROVE_CHANGE) {
                    // Marks the series with the imported book's ownership, announces it as added
                    // on the EventBus, records an ADD activity and posts the completion message,
                    // in that order.
                    final LibraryDataProvider libraryDataProvider = LibraryDataProvider.getInstance();
                    final String seriesId = DocumentIds.getSeriesId(context.bookId);
                    final Series series = libraryDataProvider.getSeries(seriesId);
                    series.setOwnership(context.ownership);

                    EventBus.getDefault().post(new LibraryDataProvider.SeriesChangeEvent(series, EventChange.ADD));

                    ActivityDatabase.getInstance().recordOwnership(Activity.ADD, context.bookId, context.ownership);

                    ObservableListHolder.getInstance().postMessage(context.bookId, getBaseContext().getString(R.string.book_import_complete), AppNotification.AppNotificationType.IMPORT_COMPLETE);

                    ConfigMigrator.applyOwnership(Ownership.UNKNOWN);

                } else if (context.state.status == BookState.Status.COMPLETE && context.state.getType() == BookStateType.DOWNLOAD) {
                    // Setting progress to max makes the summary read as finished, so the
                    // notification update below takes its completed form.
                    DownloadProgress successfulDownload = DownloadManager.getInstance().getSummary();
                    successfulDownload.progress = successfulDownload.max;
                    BookService.updateDownloadNotification(BookService.this, successfulDownload, context.title);
                }
                else if (context.state.status == BookState.Status.FAIL && context.state.getType() == BookStateType.DOWNLOAD && type != Change.APPROVE_CHANGE) {
                    ObservableListHolder.getInstance().postMessage(context.bookId,
                            getBaseContext().getString(R.string.book_download_error), AppNotification.AppNotificationType.DOWNLOAD_ERROR);

                }
                //book import has failed, remove it
                else if (context.state.status == BookState.Status.FAIL && context.state.getType() == BookStateType.IMPORT) {
                    // The error message is posted only for real state changes, but the failed book
                    // is deleted either way; false keeps the context's fields and observers
                    // intact.
                    if (type != Change.APPROVE_CHANGE) {
                        ObservableListHolder.getInstance().postMessage(context.bookId,
                                getBaseContext().getString(R.string.book_import_error), AppNotification.AppNotificationType.IMPORT_ERROR);

                        AnalyticsUtil.Error.BOOK_IMPORT.name();
                        context.state.errorType.getMessage();
                    }
                    deleteBook(context.bookId, false);

                }

                else if (context.state.status == BookState.Status.FAIL && context.state.getType() == BookStateType.INDEX && type != Change.APPROVE_CHANGE) {
                    AnalyticsUtil.Error.BOOK_INDEX.name();
                    context.state.errorType.getMessage();
                }

                // Stopping clears the notification; the exception is ignored because
                // notificationManager is still null until the first download notification is
                // built.
                if (context.state.status == BookState.Status.STOP) {
                    try {
                        notificationManager.cancel(551);
                    } catch (Exception e) {
                        //ignoring
                    }
                }

            }

        }
    };

    /**
     * Null until the first openDatabase, and replaced by a new helper after each close.
     */
    public DatabaseHelper databaseHelper;

    /**
     * At most one index thread is kept; a new one starts on the first open after closeDatabase
     * drops this reference.
     */
    public IndexThread indexThread;

    public final LocalBinder binder = new LocalBinder();

    /**
     * Both stay null until updateDownloadNotification first runs with a non-zero max.
     */
    public NotificationManager notificationManager;
    public NotificationBuilder notificationBuilder;
    /**
     * Last progress actually posted; updateDownloadNotification compares against it to skip
     * unchanged updates.
     */
    public final DownloadProgress downloadProgress = new DownloadProgress();
    /**
     * Maps book id to its single live context; guarded by the service lock and emptied by
     * closeDatabase.
     */
    public final HashMap<String, BookContext> bookCache = new HashMap<>();

    /**
     * The older store screens' listeners of a series' volumes, each with the contexts and observers
     * it was registered through.
     */
    private static final HashMap<BookStateListener, List<Object[]>> stateListeners = new HashMap<>();

    /**
     * Tells the listener of every change of the series' volumes (1 to volumeCount).
     */
    public static synchronized void registerListener(int seriesId, int volumeCount, final BookStateListener listener) {
        // Each volume number from 1 to volumeCount is looked up by the source name built from the
        // series id and number; a volumeCount of 3 gives at most three observers.
        List<Object[]> observers = new ArrayList<>();
        for (int volume = 1; volume <= volumeCount; volume++) {
            BookContext context = ReaderApp.getBookService().getBookContext(
                    BookFiles.getSourceName(String.valueOf(seriesId), volume));
            if (context == null)
                continue;
            BookContextObserver observer = new BookContextObserver() {
                @Override
                public void onChange(BookContext context, Change change) {
                    // Only STATE_CHANGE keeps its meaning; every other change, null included, is
                    // reported as CONTENT_CHANGE.
                    listener.onBookStateChanged(new BookDownload(context), change == Change.STATE_CHANGE
                            ? BookStateListener.BookStateChange.STATE_CHANGE : BookStateListener.BookStateChange.CONTENT_CHANGE);
                }
            };
            context.addObserver(observer);
            // The pair keeps the exact context and observer, so unregistering detaches the same
            // instance that was added.
            observers.add(new Object[]{context, observer});
        }
        stateListeners.put(listener, observers);
    }

    public static synchronized void unregisterListener(int seriesId, int volumeCount, BookStateListener listener) {
        // Lookup is by listener alone; a listener that was never registered leaves nothing to
        // remove.
        List<Object[]> observers = stateListeners.remove(listener);
        if (observers != null)
            for (Object[] observer : observers)
                ((BookContext) observer[0]).removeObserver((BookContextObserver) observer[1]);
    }

    /**
     * Cancels the book's running state, drops it from the search index, deletes its library
     * record, files, page marks and comments, and removes the series when it was the last volume;
     * any exception is printed and ends the library cleanup.
     */
    public static void deleteBook(String bookId, boolean notifyListenerRemoved) {
        BookContext bc = ReaderApp.getBookService().getBookContext(bookId);
        if (bc != null) {
            BookState state = bc.state;
            if (state != null) {
                state.cancel();
            }
        }
        IndexManager indexManager = IndexManager.getInstance();
        // Cancelling the task and removing the document under the manager's lock keeps a queued
        // index task from re-adding the book in between.
        synchronized (indexManager) {
            indexManager.cancelTask(bookId);
            Indexer i = Indexer.getInstance();
            i.removeDocument(bookId);
        }

        LibraryDataProvider libraryDataProvider = LibraryDataProvider.getInstance();
        try {
            Dao<LibraryDocument, String> documentDao = libraryDataProvider.databaseHelper.getDao(LibraryDocument.class);
            LibraryDocument document = documentDao.queryForId(bookId);
            if (document != null) {
                Series series = document.getSeries();
                // Both format files are closed before the files and folders below are deleted.
                Documents.closeDocument(LibraryDataProvider.getDocumentFile(bookId, DocFormat.MBK).getPath());
                Documents.closeDocument(LibraryDataProvider.getDocumentFile(bookId, DocFormat.PBK).getPath());

                documentDao.deleteById(bookId);
                StorageDirs.delete(new File(LibraryDataProvider.bookDirectory(series.getSeriesId()).getAbsolutePath() + File.separator + bookId));
                StorageDirs.delete(LibraryDataProvider.getDocumentFile(bookId, DocFormat.MBK));
                StorageDirs.delete(LibraryDataProvider.getDocumentFile(bookId, DocFormat.PBK));
                documentDao.deleteById(bookId);
                libraryDataProvider.deletePageMarksByVolumes(Arrays.asList(bookId));
                List<String> volumeIds = Arrays.asList(bookId);
                // A failed comment delete is only printed and does not stop the series check
                // below.
                try {
                    DeleteBuilder commentDeleteBuilder = libraryDataProvider.databaseHelper.getDao(Comment.class).deleteBuilder();
                    commentDeleteBuilder.where().in("VolumeID", volumeIds);
                    commentDeleteBuilder.delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                List<LibraryDocument> documentsInSeries = libraryDataProvider.getDocumentsInSeries(series.getSeriesId());
                // An empty list means this was the series' last volume, so the series row and its
                // folder go too.
                if (documentsInSeries.size() == 0) {
                    Dao<Series, String> seriesDao = libraryDataProvider.databaseHelper.getDao(Series.class);
                    seriesDao.deleteById(series.getSeriesId());
                    StorageDirs.delete(LibraryDataProvider.bookDirectory(series.getSeriesId()));

                    EventBus.getDefault().post(new LibraryDataProvider.SeriesChangeEvent(series, EventChange.REMOVE));
                    // Each timestamp is stored as Gson JSON of the current time before its sync
                    // request is made.
                    Configuration.getInstance().setConfigValue(ConfigKey.SERIES_SUBJECT_TIMESTAMP, new Gson().toJson(new Timestamp(DateTime.now().getTime())));
                    NoorSyncAdapter.requestSync(16, null);

                    Configuration.getInstance().setConfigValue(ConfigKey.SERIES_OWNER_TIMESTAMP, new Gson().toJson(new Timestamp(DateTime.now().getTime())));
                    NoorSyncAdapter.requestSync(32, null);

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        // Clearing the state and notifying CONTENT_CHANGE makes the shared listener call
        // writeBook, which with a null state deletes the BookState row.
        if (bc != null && notifyListenerRemoved) {
            bc.title = null;
            bc.path = null;
            bc.state = null;
            bc.format = null;
            bc.notifyObservers(BookContextObserver.Change.CONTENT_CHANGE);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Runs on service creation, so the first start opens the database and queues reindexing
        // before any client binds.
        indexExistingBooks();

    }

    /**
     * Index existing book open
     */
    public final void indexExistingBooks() {
        // A one-time pass: the flag is written only after the loop finishes, so an exception in
        // the middle leaves it unset and the pass runs again on the next creation.
        boolean isAlreadyHandled = Configuration.getInstance().preferences.getBoolean(ConfigKey.SEARCH_INDEX_HANDLED.getKey(), false);
        if (isAlreadyHandled)
            return;
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        for (LibraryDocument d : provider.getAllDocuments()) {
            String id = d.getId();
            // getBookContext opens the database on first use, which also starts the index thread.
            BookContext context = getBookContext(id);
            context.title = d.getTitle();
            context.reindex();
        }
        Configuration.getInstance().setConfigValue(ConfigKey.SEARCH_INDEX_HANDLED, true);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The event goes out before the binder is returned.
        EventBus.getDefault().post(BookServiceEvent.BIND);
        return binder;
    }

    /**
     * Does nothing while max is 0; otherwise it builds the notification on first use and reposts
     * id 551 only when something visible has changed.
     */
    public static void updateDownloadNotification(BookService bookService, DownloadProgress progress, String message) {
        if (progress.max != 0) {
            String channelId = bookService.getString(R.string.app_name);

            // First-call setup: the channel id is the app name, the bar starts at 0 of 100, and
            // tapping opens NotificationActivity in a new task.
            if (bookService.notificationBuilder == null) {
                bookService.notificationManager = (NotificationManager) bookService.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

                Intent mainIntent = new Intent(bookService, NotificationActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                bookService.notificationBuilder = new NotificationBuilder(bookService.getBaseContext(), channelId);
                bookService.notificationBuilder.notification.icon = R.mipmap.ic_launcher_mono;
                bookService.notificationBuilder.progressMax = 100;
                bookService.notificationBuilder.progress = 0;
                bookService.notificationBuilder.progressIndeterminate = false;
                bookService.notificationBuilder.contentIntent = PendingIntent.getActivity(bookService, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification n = new NotificationBuilderCompat(bookService.notificationBuilder).build();

                n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    n.flags |= PendingIntent.FLAG_IMMUTABLE;
                }

                // notification channels are required from Android O
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
                    mChannel.setImportance(importance);
                    mChannel.setDescription("");
                    bookService.notificationManager.createNotificationChannel(mChannel);
                }
            }
            // The notification is posted again only when the active flag or the whole-percent value
            // changes, so callbacks that do not move the percentage cause no update.
            if (bookService.downloadProgress.active != progress.active || bookService.downloadProgress.getPercent() != progress.getPercent()) {
                // At 100 percent the calling thread pauses 500 ms, then the notification switches
                // to the completed title with the book's message and zeroed progress fields.
                if (progress.getPercent() == 100) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                    Intent mainIntent = new Intent(bookService, NotificationActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bookService.notificationBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(bookService.getBaseContext().getString(R.string.book_download_complete));
                    bookService.notificationBuilder.contentText = NotificationBuilder.limitCharSequenceLength(message);
                    bookService.notificationBuilder.channelId = channelId;
                    BigTextNotificationStyle style = new BigTextNotificationStyle();
                    style.bigText = NotificationBuilder.limitCharSequenceLength(message);
                    bookService.notificationBuilder.setStyle(style);
                    bookService.notificationBuilder.progressMax = 0;
                    bookService.notificationBuilder.progress = 0;
                    bookService.notificationBuilder.progressIndeterminate = false;
                    bookService.notificationBuilder.contentIntent = PendingIntent.getActivity(bookService, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                } else {
                    // One task shows the percent as the title; with more, the title counts the
                    // other queued tasks and the text ends in the percent. Three tasks at 40
                    // percent give the count "2" and text ending in "40%".
                    int queueLength = DownloadManager.getInstance().tasks.size();
                    if (queueLength == 1) {
                        message = bookService.getBaseContext().getString(R.string.book_download, message);
                    } else {
                        message = bookService.getBaseContext().getString(R.string.book_download, message) + " " + progress.getPercent() + "%";
                    }

                    bookService.notificationBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(queueLength == 1 ? progress.getPercent() + "%" : bookService.getBaseContext().getString(R.string.book_queue_count, String.valueOf(queueLength - 1)));
                    bookService.notificationBuilder.contentText = NotificationBuilder.limitCharSequenceLength(message);
                    bookService.notificationBuilder.channelId = channelId;
                    BigTextNotificationStyle style = new BigTextNotificationStyle();
                    style.bigText = NotificationBuilder.limitCharSequenceLength(message);
                    bookService.notificationBuilder.setStyle(style);
                    bookService.notificationBuilder.progressMax = progress.max;
                    bookService.notificationBuilder.progress = progress.progress;
                    bookService.notificationBuilder.progressIndeterminate = false;
                }
                Notification n = new NotificationBuilderCompat(bookService.notificationBuilder).build();

                // The posted notification is dismissible and cancels itself when tapped.
                n.flags &= ~Notification.FLAG_NO_CLEAR;
                n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

                bookService.notificationManager.notify(551, n);
                // The snapshot is stored after posting, so the next call compares against what the
                // user was shown.
                bookService.downloadProgress.progress = progress.progress;
                bookService.downloadProgress.max = progress.max;
                bookService.downloadProgress.active = progress.active;

                // Complete or active progress gets ticker text and is posted a second time under
                // the same id.
                if (progress.getPercent() == 100 || progress.active) {

                    n.tickerText = bookService.getBaseContext().getString(R.string.download_need_attention);
                    bookService.notificationManager.notify(551, n);
                }
            }
        }
        String.valueOf(progress.getPercent());
    }

    public final synchronized void clearBookStates() {
        // Deletes every row, then closes the database, which also stops the index thread and
        // empties the cache; the close runs even when the open failed.
        if (openDatabase()) {
            // clear-out all prior book state data which persists
            // across app sessions
            try {
                databaseHelper.getWritableDatabase().delete("BookState", null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        closeDatabase();
    }

    public final synchronized void closeDatabase() {
        // The thread is only told to stop; it finishes its current book while the reference is
        // dropped so the next open starts a new thread.
        if (isDatabaseOpen()) {
            if (indexThread != null) {
                indexThread.stopRequested = true;
                indexThread = null;
            }

            databaseHelper.close();
        }
        // Later lookups re-read rows into new context objects; older instances stay with whoever
        // holds them but no longer match the cache.
        bookCache.clear();
    }

    /**
     * Checks the cache first, then the stored row, and otherwise caches a new empty context with
     * the listener; returns null only when nothing is cached and the database cannot open.
     */
    public final synchronized BookContext getBookContext(String id) {
        BookContext context = bookCache.get(id);
        if (context == null) {
            if (openDatabase()) {
                SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
                Cursor cursor = sqliteDatabase.query("BookState", null, TableColumn.ID.name() + "=?", new String[]{id}, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        context = readBook(cursor);
                    }
                    cursor.close();
                }
                if (context == null) {
                    // The new context is not written until its listener gets a non-null change.
                    context = new BookContext(id);
                    bookCache.put(id, context);
                    context.addObserver(listener);
                }
            }
        }
        return context;
    }

    /**
     * Returns stored index states that are stopped or failed; the ordinals are passed as strings
     * to match the integers writeBook stores. The caller iterates and must close the cursor.
     */
    public final BookCursor queryUnfinishedBooks() {
        BookCursor cursorList;
        if (openDatabase()) {
            SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
            Cursor cursor = sqliteDatabase.query("BookState", null,
                    new StringBuilder()
                            .append(TableColumn.STATE.name())
                            .append("=? AND (").append(TableColumn.STATUS.name())
                            .append("=? OR ")
                            .append(TableColumn.STATUS.name())
                            .append("=? )")
                            .toString(), new String[]{
                            new StringBuilder().append(BookStateType.INDEX.ordinal()).toString(),
                            new StringBuilder().append(BookState.Status.STOP.ordinal()).toString(),
                            new StringBuilder().append(BookState.Status.FAIL.ordinal()).toString()
                    }, null, null, null, null);
            cursorList = new BookCursor(cursor);
        } else {
            cursorList = new BookCursor(null);
        }
        return cursorList;
    }

    /**
     * Returns rows whose APPROVED value is 0, newest UNAPPROVED_TIME first; the caller closes the
     * cursor.
     */
    public final BookCursor queryUnapprovedBooks() {
        BookCursor cursor;
        if (openDatabase()) {
            SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
            Cursor rawCursor = sqliteDatabase.rawQuery("SELECT * FROM BookState" + " WHERE " + TableColumn.APPROVED + "=0" + " ORDER BY " + TableColumn.UNAPPROVED_TIME.name() + " DESC", null);
            cursor = new BookCursor(rawCursor);
        } else {
            cursor = new BookCursor(null);
        }
        return cursor;
    }

    public final synchronized boolean isDatabaseOpen() {
        return databaseHelper != null && databaseHelper.isOpen;
    }

    /**
     * Turns one row into a cached context with the shared listener; an out-of-range ordinal or a
     * decrypt failure throws and yields null, and that row is not cached.
     */
    public final synchronized BookContext readBook(Cursor cursor) {
        BookContext context = null;
        if (cursor != null) {
            try {
                String id = cursor.getString(TableColumn.ID.ordinal());
                String title = cursor.getString(TableColumn.TITLE.ordinal());
                String uri = cursor.getString(TableColumn.URI.ordinal());
                BookStateType type = BookStateType.values()[cursor.getInt(TableColumn.STATE.ordinal())];
                BookState.Status status = BookState.Status.values()[cursor.getInt(TableColumn.STATUS.ordinal())];
                ErrorType errorType = ErrorType.values()[cursor.getInt(TableColumn.ERROR_TYPE.ordinal())];
                boolean approved = cursor.getInt(TableColumn.APPROVED.ordinal()) != 0;
                Date timestamp = new Date(cursor.getLong(TableColumn.UNAPPROVED_TIME.ordinal()));
                DocFormat docFormat = DocFormat.values()[cursor.getInt(TableColumn.DOC_FORMAT.ordinal())];

                BookState state = BookState.create(docFormat, type, status, errorType, approved, timestamp);

                String seriesId = DocumentIds.getSeriesId(id);
                // Decrypted with the series id taken from the book id, the same key writeBook uses
                // to encrypt.
                Ownership ownership = (Ownership) CipherStore.getInstance().decryptObject(cursor.getBlob(TableColumn.OWNERSHIP.ordinal()), seriesId);

                context = new BookContext(id);
                context.title = title;
                context.path = uri;
                context.ownership = ownership;
                context.setState(state);
                // This replaces any cached entry for the id, so callers check the cache before
                // reading a row.
                bookCache.put(id, context);
                context.addObserver(listener);
            } catch (Exception e) {
                context = null;
            }
        }
        return context;
    }

    /**
     * The file BookState.db sits in the StorageDirs base directory; the helper sets isOpen when
     * constructed, so the check at the end reports true once a helper exists.
     */
    public final synchronized boolean openDatabase() {
        if (!isDatabaseOpen()) {
            String filename = StorageDirs.getDirectory("") + File.separator + "BookState.db";
            databaseHelper = new DatabaseHelper(getBaseContext(), filename);

            if (indexThread == null) {
                indexThread = new IndexThread();
                indexThread.start();
            }
        }
        return isDatabaseOpen();
    }

    synchronized void writeBook(BookContext context) {
        // Called by the shared listener for each non-null change; nothing is written when the
        // database cannot open.
        if (context != null && openDatabase()) {
            SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TableColumn.ID.name(), context.bookId);
            values.put(TableColumn.TITLE.name(), context.title);
            values.put(TableColumn.URI.name(), context.path);
            values.put(TableColumn.OWNERSHIP.name(), CipherStore.getInstance().encryptObject(context.ownership, DocumentIds.getSeriesId(context.bookId)));
            if (context.state != null) {
                BookState state = context.state;
                values.put(TableColumn.STATE.name(), state.getType().ordinal());
                values.put(TableColumn.STATUS.name(), state.status.ordinal());
                values.put(TableColumn.ERROR_TYPE.name(), state.errorType.ordinal());
                // APPROVED takes the state's timestampPending value, which readBook reads back as
                // non-zero for approved.
                values.put(TableColumn.APPROVED.name(), state.timestampPending);
                values.put(TableColumn.UNAPPROVED_TIME.name(), state.timestamp.getTime());
                // Only download states carry a format; REPLACE rewrites the whole row, so other
                // states leave DOC_FORMAT at its default of 0.
                if (state.getType() == BookStateType.DOWNLOAD) {
                    values.put(TableColumn.DOC_FORMAT.name(), ((DownloadState) state).format.ordinal());
                }
                sqliteDatabase.replace("BookState", null, values);
            } else
                sqliteDatabase.delete("BookState", TableColumn.ID + "=?", new String[]{context.bookId});
        }
    }

}
