/*
 * Bound Android service that keeps a per-document BookContext cache backed by a BookState table in
 * its own SQLite file, plus series info stored through ORMLite. Contexts are looked up in the
 * cache first, then read from the table, and otherwise created fresh; each gets a
 * BookStateObserver, and writeContextRow upserts a row keyed by document id. At creation it
 * restarts every stored state that is active, and queries for pending-index, unapproved and all
 * rows return cursor-backed lists. Series-level helpers walk documents 1 through the book's
 * document count, and a single progress notification is redrawn only when activity or percent
 * changes.
 */
package org.valrito.noorreader;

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
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.valrito.bookserivce.BookContext;
import org.valrito.bookserivce.BookContextObserver;
import org.valrito.bookserivce.BookSeriesInfo;
import org.valrito.bookserivce.BookState;
import org.valrito.bookserivce.BookStateType;
import org.valrito.bookserivce.DownloadManager;
import org.valrito.bookserivce.ErrorType;
import org.valrito.bookserivce.IndexManager;
import org.valrito.bookserivce.ProgressCollector;
import org.valrito.bookserivce.Progressive;
import org.valrito.noorreader.activity.NotificationActivity;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

import unnamed.AppSettings;
import unnamed.Book;
import unnamed.BookContextCursorList;
import unnamed.BookIdUtil;
import unnamed.BookSeriesBuilder;
import unnamed.BookStateColumn;
import unnamed.BookStateObserver;
import unnamed.DatabaseHelper;
import unnamed.FileContentReader;
import unnamed.LocalBinder;

public class BookService extends Service {


    /**
     * One fixed id, so every notify call replaces the same status-bar notification instead of
     * adding a new one.
     */
    private static final int NOTIFICATION_ID = 551;

    /**
     * Column order here must match the BookStateColumn order, because readContext reads all-column
     * rows by enum ordinal; NDID as primary key lets replace() overwrite the row for an id.
     */
    private static String createTableSql = "CREATE TABLE IF NOT EXISTS BookState(" + BookStateColumn.NDID + " TEXT NOT NULL, "
            + BookStateColumn.URI + " TEXT, " + BookStateColumn.STATE + " INTEGER, " + BookStateColumn.STATUS
            + " INTEGER, " + BookStateColumn.ERROR_TYPE + " INTEGER," + BookStateColumn.APPROVED + " INTEGER,"
            + BookStateColumn.UNAPPROVED_TIME + " LONG, PRIMARY KEY (" + BookStateColumn.NDID
            + " ASC))";
    /**
     * Snapshot of the progress last shown in the notification, used to skip redraws when nothing
     * visible changed.
     */
    private final ProgressCollector progressCollector = new ProgressCollector();
    private final IBinder binder = new LocalBinder(this);
    public SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Cache of contexts by document id; getOrCreateContext and removeBook lock on the map itself
     * before touching it.
     */
    private HashMap<String, BookContext> bookContexts;
    /**
     * Observers registered through registerObserver2 and handed out by getObservable.
     */
    private DataSetObservable contextObservable = new DataSetObservable();
    private NotificationManager notificationManager;
    private Notification downloadNotification;


    /**
     * Static bridges that give other classes holding a service instance access to its private
     * members and methods.
     */
    public static DataSetObservable getObservable(BookService srv) {
        return srv.contextObservable;
    }

    public static BookContext loadContextFromCursor(BookService srv, Cursor c) {
        return srv.readContext(c);
    }

    public static void persistContext(BookService srv, BookContext context) {
        srv.writeContextRow(context);
    }

    public static void showProgressNotification(BookService srv, Progressive current) {
        srv.updateProgressNotification(current);
    }

    public static HashMap getBookContexts(BookService srv) {
        return srv.bookContexts;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        dbHelper = new DatabaseHelper(this, getBaseContext(), null);
        // The map must exist before restartActiveStates runs, because decoding rows puts each
        // context into it.
        bookContexts = new HashMap<String, BookContext>();
        restartActiveStates();
    }

    /**
     * Opens the state database under the app data directory when it is unset or closed, and runs
     * the CREATE TABLE IF NOT EXISTS on every call so the table exists before a query. SQLite
     * errors are printed and not rethrown; the result only reports whether a database object is
     * held.
     */
    private boolean openDatabase() {
        try {
            String databasePath = AppSettings.getInstance().getDataDirectory() + File.separator + "BookState.db";
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            }
            database.execSQL(createTableSql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return (database != null);
    }

    /**
     * Restarts work that was stored as active: each such state is cancelled and then has its
     * action run again, with rows taken newest unapproved time first.
     */
    private void restartActiveStates() {
        List<BookContext> allContexts = queryAllContexts();
        if (allContexts != null) {
            int size = allContexts.size();
            if (size > 0) {
                for (BookContext context : allContexts) {
                    BookState currentState = context.getCurrentState();
                    if (currentState != null && currentState.isActive()) {
                        currentState.cancel();
                        currentState.doAction();
                    }
                }
            }
        }
    }



    /**
     * Document numbers run from 1 to getDocumentCount inclusive; each one's context is fetched or
     * created, then removed like a single book.
     */
    public void removeSeries(Book book, boolean keepOnDb) {
        for (int i = 1; i <= book.getDocumentCount(); i++) {
            BookContext bookContext = NoorReaderApp.getBookService().getOrCreateContext(BookIdUtil.toDocumentId(book, i));
            removeBook(bookContext, keepOnDb);
        }
    }

    public void removeBook(BookContext bookContext, boolean keepOnDb) {
        // Holds the context's monitor for the whole removal, so other code synchronized on the
        // same context waits until it finishes.
        synchronized (bookContext) {
            BookState currentState = bookContext.getCurrentState();
            if (currentState != null) {
                currentState.cancel();
            }
            SQLiteLibraryService.getInstance().deleteDocument(bookContext.getId());
            IndexManager.getInstance().delete(bookContext.getId());
            // Only with keepOnDb false is the context dropped from the cache, its observers removed
            // and its row deleted. Otherwise the stored state survives the content deletion.
            if (!keepOnDb) {
                bookContext.unregisterAll();
                synchronized (bookContexts) {
                    bookContexts.remove(bookContext.getId());
                }
                database.delete("BookState", BookStateColumn.NDID + "=?", new String[]{bookContext.getId()});
            }
        }
    }

    /**
     * Upserts one row per context id, and with no current state every state column is written as
     * NULL. Enums are stored by ordinal, the approval flag as a boolean that readContext reads
     * back as nonzero, and the unapproved time in epoch milliseconds; reordering any of these
     * enums would change what stored rows decode to.
     */
    private void writeContextRow(BookContext context) {
        if (context != null) {
            if (openDatabase()) {
                ContentValues values = new ContentValues();
                values.put(BookStateColumn.NDID.name(), context.getId());
                values.put(BookStateColumn.URI.name(), context.getUri());
                BookState currentState = context.getCurrentState();
                if (currentState != null) {
                    values.put(BookStateColumn.STATE.name(), currentState.getStateType().ordinal());
                    values.put(BookStateColumn.STATUS.name(), currentState.getStatus().ordinal());
                    values.put(BookStateColumn.ERROR_TYPE.name(), currentState.getError().ordinal());
                    values.put(BookStateColumn.APPROVED.name(), currentState.isApproved());
                    values.put(BookStateColumn.UNAPPROVED_TIME.name(), currentState.getUnapprovedTime().getTime());
                } else {
                    values.putNull(BookStateColumn.STATE.name());
                    values.putNull(BookStateColumn.STATUS.name());
                    values.putNull(BookStateColumn.ERROR_TYPE.name());
                    values.putNull(BookStateColumn.APPROVED.name());
                    values.putNull(BookStateColumn.UNAPPROVED_TIME.name());
                }
                database.replace("BookState", null, values);
            }
        }
    }

    /**
     * Lookup goes cache, then table, then a fresh context, all under the map lock so two callers
     * cannot both create one for the same id. The result is never null.
     */
    public BookContext getOrCreateContext(String contextId) {
        BookContext context = null;
        synchronized (bookContexts) {
            context = (BookContext) bookContexts.get(contextId);
            if (context == null) {
                if (openDatabase()) {
                    Cursor cursor = database.query("BookState", null, BookStateColumn.NDID.name() + "=?",
                            new String[]{contextId}, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        // readContext already caches the context and registers its observer, so
                        // only the fresh-context branch below does that itself.
                        context = readContext(cursor);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Reached when no row exists, the database cannot open, or the row fails to
                // decode; the new context has no state and is not written to the table here.
                if (context == null) {
                    context = new BookContext(contextId);
                    bookContexts.put(contextId, context);
                    context.registerObserver(new BookStateObserver(this, context));
                }
            }
        }
        return context;
    }

    /**
     * Decodes the row at the cursor's current position, builds the context and its state through
     * BookState.createFrom, caches it and attaches a BookStateObserver. Any exception, such as an
     * ordinal outside an enum's range, makes it return null.
     */
    private BookContext readContext(Cursor cursor) {
        try {
            if (cursor != null) {
                String contextId = cursor.getString(BookStateColumn.NDID.ordinal());
                String uri = cursor.getString(BookStateColumn.URI.ordinal());
                // Enum values are found by stored ordinal; an out-of-range number throws and lands
                // in the catch below.
                BookStateType stateType = BookStateType.values()[cursor.getInt(BookStateColumn.STATE.ordinal())];
                BookState.Status status = BookState.Status.values()[cursor.getInt(BookStateColumn.STATUS.ordinal())];
                ErrorType errorType = ErrorType.values()[cursor.getInt(BookStateColumn.ERROR_TYPE.ordinal())];
                boolean isAprroved = cursor.getInt(BookStateColumn.APPROVED.ordinal()) != 0;
                Date unapprovedTime = new Date(cursor.getLong(BookStateColumn.UNAPPROVED_TIME.ordinal()));
                BookContext bookContext = new BookContext(contextId, uri);
                BookState.createFrom(bookContext, stateType, status, errorType, isAprroved, unapprovedTime);
                bookContexts.put(contextId, bookContext);
                bookContext.registerObserver(new BookStateObserver(this, bookContext));
                return bookContext;
            }
        } catch (Exception ex) {
            // a row that cannot be read counts as having no stored state
        }
        return null;
    }


    /**
     * All rows, newest unapproved time first; an unopened database gives an empty list instead of
     * null.
     */
    private List<BookContext> queryAllContexts() {
        if (openDatabase()) {
            String sql = "SELECT * FROM BookState ORDER BY " + BookStateColumn.UNAPPROVED_TIME.name() + " DESC";
            Cursor cursor = database.rawQuery(sql, null);
            return new BookContextCursorList(this, cursor);
        } else {
            return new ArrayList<BookContext>();
        }
    }

    /**
     * Rows in the INDEX state whose status is STOP or FAIL; ordinals are passed as strings because
     * selection arguments are strings.
     */
    public synchronized List<BookContext> getPendingIndexContexts() {
        if (openDatabase()) {
            Cursor cursor = database.query("BookState", null, BookStateColumn.STATE.name() + "=? AND (" + BookStateColumn.STATUS.name() + "=? OR " + BookStateColumn.STATUS.name() + "=? )",
                    new String[]{BookStateType.INDEX.ordinal() + "", BookState.Status.STOP.ordinal() + "", BookState.Status.FAIL.ordinal() + ""}, null, null, null, null);
            return new BookContextCursorList(this, cursor);
        } else {
            return new ArrayList<BookContext>();
        }
    }

    public synchronized BookContext getIndexedContext(String contextId) {
        BookContext context = getOrCreateContext(contextId);
        if (context != null && context.isCollapsed(BookStateType.INDEX)) {
            return context;
        }
        return null;
    }

    /**
     * Calls startIndex on every stopped or failed index context while holding the service lock.
     */
    public synchronized void resumeIndexing() {
        List<BookContext> pendingItems = getPendingIndexContexts();
        if (pendingItems != null && pendingItems.size() > 0) {
            for (BookContext bookContext : pendingItems) {
                bookContext.startIndex();
            }
        }
    }

    /**
     * Approval is stored as 0 for false, so this selects every unapproved row, newest first.
     */
    public synchronized List<BookContext> getUnapprovedContexts() {
        if (openDatabase()) {
            String sql = "SELECT * FROM BookState WHERE "
                    + BookStateColumn.APPROVED
                    + "=0 ORDER BY "
                    + BookStateColumn.UNAPPROVED_TIME.name()
                    + " DESC";
            Cursor cursor = database.rawQuery(sql, null);
            return new BookContextCursorList(this, cursor);
        } else {
            return new ArrayList<BookContext>();
        }
    }

    /**
     * Approves the current state of each unapproved row; contexts with no state are skipped.
     */
    public synchronized void approveAll() {
        List<BookContext> unapprovedContexts = getUnapprovedContexts();
        if (unapprovedContexts != null && unapprovedContexts.size() > 0) {
            for (BookContext bookContext : unapprovedContexts) {
                BookState currentState = bookContext.getCurrentState();
                if (currentState != null) {
                    currentState.approve();
                }
            }
        }
    }

    /**
     * createOrUpdate inserts or overwrites by entity id; a SQLException is printed and reported as
     * false.
     */
    public boolean saveSeriesInfo(Book seriesInfo) {
        try {
            Dao<BookSeriesInfo, String> dao = dbHelper.getDao(BookSeriesInfo.class);
            dao.createOrUpdate(new BookSeriesInfo(seriesInfo));
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Items are saved one by one; on the first SQLException the loop stops and returns false,
     * leaving earlier items stored.
     */
    public boolean saveSeriesInfos(List<Book> seriesInfos) {
        try {
            Dao<BookSeriesInfo, String> dao = dbHelper.getDao(BookSeriesInfo.class);
            for (Book seriesInfo : seriesInfos) {
                dao.createOrUpdate(new BookSeriesInfo(seriesInfo));
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The series key is the first part of the split document id. On a miss the series is built
     * from the book file at the context's uri and saved; the result is null when the file is
     * missing or on a SQLException.
     */
    public Book loadSeriesInfo(BookContext context) {
        try {
            Pair<String, Integer> urbn = BookIdUtil.splitDocumentId(context.getId());
            Dao<BookSeriesInfo, String> dao = dbHelper.getDao(BookSeriesInfo.class);
            Book seriesInfo = dao.queryForId(urbn.first);
            if (seriesInfo == null) {
                File bookFile = new File(context.getUri());
                if (bookFile.exists()) {
                    BookSeriesBuilder builder = new BookSeriesBuilder();
                    builder.load(FileContentReader.read(bookFile));
                    seriesInfo = builder.build();
                    saveSeriesInfo(seriesInfo);
                }
            }
            return seriesInfo;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }




    /**
     * These observers belong to the service's own observable, kept apart from the app-wide one in
     * NoorReaderApp.
     */
    public void registerObserver2(DataSetObserver observer) {
        contextObservable.registerObserver(observer);
    }

    public void unregisterObserver2(DataSetObserver observer) {
        contextObservable.unregisterObserver(observer);
    }



    /**
     * The notification is built once and then updated in place.
     */
    private void updateProgressNotification(Progressive progress) {
        // Built lazily on first use, with a custom RemoteViews layout showing a 0-of-100 bar and a
        // tap intent that opens NotificationActivity in a new task.
        if (downloadNotification == null) {
            notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            downloadNotification = new Notification(R.drawable.ic_launcher_small,
                    getBaseContext().getString(R.string.book_download), System.currentTimeMillis());
            downloadNotification.contentView = new RemoteViews(getBaseContext().getPackageName(), R.layout.download_progress);
            downloadNotification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);
            downloadNotification.contentView.setTextViewText(R.id.status_text, downloadNotification.tickerText);
            downloadNotification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
            Intent notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            downloadNotification.contentIntent = contentIntent;
            downloadNotification.flags = downloadNotification.flags | Notification.FLAG_ONLY_ALERT_ONCE;
        }

        // Redraws only when activity or percent differs from the last snapshot: a snapshot at 40%
        // active and new progress at 40% active posts nothing, while 41% posts again.
        if (progressCollector.isActive() != progress.isActive() || progressCollector.getPercent() != progress.getPercent()) {
            downloadNotification.when = System.currentTimeMillis();
            // The bar uses raw current and total counts, not the percent.
            downloadNotification.contentView.setProgressBar(R.id.status_progress, progress.getTotal(), progress.getCurrent(), false);
            // At zero, at completion or when inactive, the notification becomes swipeable and
            // auto-cancels on tap; mid-download, say 5 of 10 while active, it is pinned with
            // FLAG_NO_CLEAR.
            if (progress.getCurrent() == 0 || progress.getCurrent() == progress.getTotal() || !progress.isActive()) {
                downloadNotification.flags = downloadNotification.flags & ~Notification.FLAG_NO_CLEAR;
                downloadNotification.flags = downloadNotification.flags | Notification.FLAG_AUTO_CANCEL;
            } else {
                downloadNotification.flags = downloadNotification.flags | Notification.FLAG_NO_CLEAR;
            }
            downloadNotification.contentView.setTextViewText(R.id.status_text, downloadNotification.tickerText);
            downloadNotification.contentView.setViewVisibility(R.id.status_progress, View.VISIBLE);
            downloadNotification.flags = downloadNotification.flags | Notification.FLAG_ONLY_ALERT_ONCE;
            notificationManager.notify(NOTIFICATION_ID, downloadNotification);
            // Stores the shown values so the next call compares against them.
            progressCollector.reset(progress);
            // When done or stopped, a second post replaces the text with the needs-attention
            // message and hides the bar.
            if (progress.getPercent() == 100 || !progress.isActive()) {
                downloadNotification.contentView.setTextViewText(R.id.status_text, NoorReaderApp.getContext().getResources()
                        .getString(R.string.download_need_attention));
                downloadNotification.contentView.setViewVisibility(R.id.status_progress, View.GONE);
                notificationManager.notify(NOTIFICATION_ID, downloadNotification);
            }
        }
    }

    /**
     * Sums current and total over documents 1 through the count that are downloading and whose
     * download progress is active; with none, the collector comes back with nothing appended and
     * inactive.
     */
    public Progressive getSeriesProgress(Book book) {
        ProgressCollector collector = new ProgressCollector();
        for (int i = 1; i <= book.getDocumentCount(); i++) {
            BookContext bookContext = getOrCreateContext(BookIdUtil.toDocumentId(book, i));
            if (bookContext.isDownloading()) {
                Progressive progressDetails = DownloadManager.getInstance().getProgressDetails(bookContext.getUrl());
                if (progressDetails.isActive()) {
                    collector.appendProgress(progressDetails);
                }
            }
        }
        return collector;
    }

    /**
     * Goes through getOrCreateContext, so registering or unregistering creates cache entries for
     * documents that had none.
     */
    public static void registerSeriesObserver(Book book, BookContextObserver observer) {
        for (int i = 1; i <= book.getDocumentCount(); i++) {
            NoorReaderApp.getBookService().getOrCreateContext(BookIdUtil.toDocumentId(book, i)).registerObserver(observer);
        }
    }

    public static void unregisterSeriesObserver(Book book, BookContextObserver observer) {
        for (int i = 1; i <= book.getDocumentCount(); i++) {
            NoorReaderApp.getBookService().getOrCreateContext(BookIdUtil.toDocumentId(book, i)).unregisterObserver(observer);
        }
    }

    /**
     * Counts documents 1 through getDocumentCount whose context reports isImported; a book with no
     * documents gives 0.
     */
    public static int countImportedDocuments(Book book) {
        int importedCount = 0;
        for (int i = 1; i <= book.getDocumentCount(); i++) {
            if (NoorReaderApp.getBookService().getOrCreateContext(BookIdUtil.toDocumentId(book, i)).isImported()) {
                importedCount++;
            }
        }
        return importedCount;
    }



}
