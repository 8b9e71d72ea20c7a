/*
 * Keeps the reader's library in a local SQLite database through ORMLite. It imports book files
 * into per-series folders, finds, checks and opens them on disk, and deletes them together with
 * their series folders. It also manages shelves and favorites, page marks, comments, subject and
 * owner counts. A single instance is reached through getInstance, which calls open on every
 * access, and every DAO call goes through the shared dbHelper, so the helper must be open before
 * any other method runs. Changes are announced on the default EventBus, and imports and
 * whole-series removals also refresh StatisticsCache and close the search Indexer.
 */
package org.valrito.noorreader.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.valrito.coding;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.nbk.domain.sqliteimp.Documents;
import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.search.service.Indexer;

import unnamed.Author;
import unnamed.BookFiles;
import unnamed.BookReader;
import unnamed.CipherStore;
import unnamed.DictionaryDecoderFactory;
import unnamed.LibraryDocument;
import unnamed.InsufficientSpaceException;
import unnamed.Owner;
import unnamed.OwnerCount;
import unnamed.Page;
import unnamed.PageMark;
import unnamed.Publisher;
import unnamed.Series;
import unnamed.SeriesOwner;
import unnamed.SeriesSubject;
import unnamed.Shelf;
import unnamed.ShelfSeries;
import unnamed.StatisticsCache;
import unnamed.StorageDirs;
import unnamed.Subject;
import unnamed.SubjectCount;

public class LibraryService {

    /**
     * Sort keys accepted by listSeries.
     */
    public static enum OrderBy {
        TITLE, AUTHOR, READ_DATE, IMPORT_DATE, RATE
    }

    /**
     * Posted as plain EventBus events: replaceSubjects posts SUBJECTS_UPDATED and replaceOwners
     * posts OWNERS_UPDATED after their tables are refilled.
     */
    public enum LibraryEvent {
        SERIES_CLEARED, SUBJECTS_UPDATED, OWNERS_UPDATED,
    }
    /**
     * Null until open runs and again after close; every DAO lookup in this class dereferences it,
     * so calls made while it is null throw NullPointerException.
     */
    private DatabaseHelper dbHelper;
    private Context context;

    /**
     * Shared instance, created lazily inside the synchronized getInstance.
     */
    private static LibraryService instance;

    private LibraryService(Context context) {

        this.context = context;
    }

    /**
     * Built once from ReaderApp.appContext. Because open runs on each call, an instance whose
     * helper was closed through close gets a fresh helper the next time it is fetched.
     */
    public static synchronized LibraryService getInstance() {
        if (instance == null) {
            instance = new LibraryService(ReaderApp.appContext);
        }

        instance.open();
        return instance;
    }

    private boolean isOpen() {
        return dbHelper != null && dbHelper.isOpen();
    }

    /**
     * Constructing the helper does not touch the file; getWritableDatabase forces the database to
     * be created or upgraded now, so DatabaseHelper.onCreate or onUpgrade runs here rather than on
     * the first query. Returns whether the helper reports open afterwards.
     */
    public synchronized boolean open() {
        if (!isOpen()) {
            dbHelper = new DatabaseHelper(context);
            dbHelper.getWritableDatabase();
        }
        return isOpen();
    }

    /**
     * dbHelper is nulled even if it was already closed, so any later DAO call needs open or
     * getInstance first.
     */
    public synchronized void close() {
        if (isOpen()) {
            dbHelper.close();
        }
        dbHelper = null;
    }

    /**
     * The buffer is sized from available(). An IOException while reading is passed on.
     */
    private byte[] readPublicKey() throws IOException {
        InputStream keyIs = context.getResources().openRawResource(R.raw.valrito_pub);
        byte[] keyBuffer = new byte[0];
        try {
            keyBuffer = new byte[keyIs.available()];
            keyIs.read(keyBuffer);
        } finally {
            // A failure while closing is only printed, so a key that was read is still returned.
            try {
                keyIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return keyBuffer;
    }

    // document manipulation
    public void importDocument(String source) throws IOException, SQLException, InsufficientSpaceException, NBKVerificationFailException {
        // The import is refused unless free space on external storage is strictly greater than the
        // source file's length; e.g. a 50 MB file with exactly 50 MB free throws
        // InsufficientSpaceException before anything is read.
        if(getAvailableStorageSize() <= new File(source).length()){
            throw new InsufficientSpaceException("Disk is full");
        }
        // The reader is built with the bundled public key bytes from readPublicKey; its info and
        // output directory are set up before the database transaction starts.
        final BookReader bookReader
                = new BookReader(source, readPublicKey());

        //step 1: read information from document
        final DocumentInfo info = bookReader.readInfo();

        // step 2: determine destination directory to book
        bookReader.setOutputDirectory(getSeriesDirectory(info.getSeriesInfo().getId()));


        // step 3: register the document in the library within a transaction

        final LibraryDocument document = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<LibraryDocument>() {
            @Override
            public LibraryDocument call() throws SQLException {

                // step 4: save data in database
                Dao<Author, String> authorDao = dbHelper.getDao(Author.class);
                // Author and publisher rows are upserted on every import, so names from the most
                // recently imported file replace the stored ones.
                Creator author = info.getMainCreator();
                Author newAuthor = new Author(author.getId(), author.getName());
                authorDao.createOrUpdate(newAuthor);

                Dao<Publisher, String> publisherDao = dbHelper.getDao(Publisher.class);
                Publisher newPublisher = new Publisher(info.getPublisher().getId(), info.getPublisher().getName());
                publisherDao.createOrUpdate(newPublisher);

                Dao<Series, String> seriesDao = dbHelper.getDao(Series.class);
                // The series row is rewritten only when it does not exist yet or the file's
                // modified date is later than the stored one; an older or equal date leaves the
                // existing row and its key as they are.
                Series series = seriesDao.queryForId(info.getSeriesInfo().getId());
                Date modifiedDate = info.getModifiedDate();

                if (series == null || modifiedDate.after(series.getModifiedDate())) {
                    SeriesInfo metadata
                            = info.getSeriesInfo();
                    // The key stored with the series is the CipherStore encryption of the series
                    // id; getDocumentPath later recomputes this value and compares it byte for
                    // byte.
                    byte[] key =
                            CipherStore.getInstance()
                                    .encryptText(metadata.getId());

                    series = new Series(metadata.getId(), metadata.getSerialCount(), metadata.getTitle(TitleType.MAIN), metadata.getTitle(TitleType.SHORT), metadata.getLanguage(), newAuthor, newPublisher, info.getModifiedDate(), key);
                    seriesDao.createOrUpdate(series);
                }


                // The document row is upserted, so importing a document id that is already in the
                // library replaces its stored row with these values.
                Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
                String documentId = info.getId();
                LibraryDocument document = new LibraryDocument(
                        documentId, series, info.getSerialNo(), info.getTitle(TitleType.PART),
                        info.getSchemaVersion(), info.getDataVersion(), info.getMetadataVersion(),
                        info.getModifiedDate(), 0, bookReader.getChecksum(), null
                );
                documentDao.createOrUpdate(document);

                // Returning normally lets TransactionManager commit the author, publisher, series
                // and document writes together; an SQLException from any of them rolls all of them
                // back and propagates out of importDocument.
                return document;
            }
        });


        // Events are posted only after the transaction has committed. A SeriesChangeEvent ADD is
        // sent only when this document is the series' only one (count of 1), so importing a second
        // volume of the same series posts just the DocumentChangeEvent.
        if (document != null) {

            EventBus eventBus = EventBus.getDefault();
            if (countDocumentsInSeries(document.getSeries().getSeriesId()) ==1){
                eventBus.post(new SeriesChangeEvent(document.getSeries(), EventChange.ADD));
            }
            eventBus.post(new DocumentChangeEvent(document, EventChange.ADD));
            StatisticsCache.refresh();
            Indexer.closeIndex();
        }
    }

    /**
     * Resolves the file through getDocumentPath, so its lookup, existence and key checks run
     * before Documents opens the file with the shared DictionaryDecoderFactory; their exceptions
     * reach the caller.
     */
    public synchronized Document openDocument(String identifier) throws FileNotFoundException, IllegalAccessException {
        String path = getDocumentPath(identifier, true);
        Document.DecoderFactory keys = DictionaryDecoderFactory.getInstance();
        return Documents.createDocument(context, path, keys);
    }


    /**
     * Builds <series directory>/<identifier>.db and checks it in order: IllegalArgumentException
     * for an id not in the library, FileNotFoundException when the file is missing,
     * IllegalAccessException when the series key does not match. Each check throws before the next
     * runs.
     */
    public synchronized String getDocumentPath(String identifier, boolean validate)
            throws FileNotFoundException, IllegalAccessException {

        LibraryDocument document = findDocument(identifier);

        if (document == null)
            throw new IllegalArgumentException("no document was found in library correspond to document id: " + identifier);

        String path =
                getSeriesDirectory(document.getSeries().getSeriesId())
                        + File.separator + identifier + ".db";

        if (!new File(path).exists())
            throw new FileNotFoundException("document source file was not found:" + path);

        // The series is looked up by BookFiles.getSourceName(identifier), not through the
        // document's series field; its stored key must equal a fresh encryption of that name for
        // the path to be returned.
        String sourceName = BookFiles.getSourceName(identifier);
        if (!Arrays.equals(findSeries(sourceName).getKey(), CipherStore.getInstance().encryptText(sourceName))) {
            throw new IllegalAccessException("document source file was corrupted:" + path);
        }

        return path;
    }

    /**
     * Free bytes on external storage: available blocks times block size, both widened to long
     * before multiplying so the product does not overflow int; e.g. 1,000,000 blocks of 4096 bytes
     * gives 4,096,000,000.
     */
    public static long getAvailableStorageSize(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        int availableBlocks = stat.getAvailableBlocks();
        return ((long)stat.getBlockSize() * (long)availableBlocks) ;
    }

    /**
     * Returns the absolute path of <books directory>/<seriesId>, creating the folder and any
     * missing parents first. Because of this, read-only callers such as the cover lookups can also
     * create an empty series folder.
     */
    private String getSeriesDirectory(String seriesId) {
        Configuration config = Configuration.getInstance();
        File directory = new File(config.getDirectory("books") + File.separator + seriesId);


        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory.getAbsolutePath();
    }

    /**
     * False both when the id is absent and when the query throws.
     */
    public boolean hasDocument(String id) {
        boolean result = false;
        try {
            Dao<LibraryDocument, String> bookDao = dbHelper.getDao(LibraryDocument.class);
            result = bookDao.idExists(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null when no row has this id or the query fails.
     */
    public LibraryDocument findDocument(String id) {
        LibraryDocument book = null;
        try {
            Dao<LibraryDocument, String> bookDao = dbHelper.getDao(LibraryDocument.class);
            book = bookDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return book;
    }

    /**
     * The empty immutable list stays in place if the query fails; otherwise the DAO's list of all
     * document rows is returned.
     */
    public List<LibraryDocument> getAllDocuments() {
        List<LibraryDocument> books = Collections.emptyList();

        try {
            Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
            books = documentDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return books;
    }

    /**
     * Ids come in the same order as getAllDocuments returns the rows.
     */
    public List<String> getAllDocumentIds() {
        List<LibraryDocument> documents = getAllDocuments();
        List<String> ids = new ArrayList<>(documents.size());

        for (LibraryDocument document : documents) {
            ids.add(document.getId());
        }

        return ids;
    }

    /**
     * Picks the series' document with the latest ModifiedDate (descending order, first row).
     * Comparing SeriesId with the Series object matches on that series' id, as ORMLite does for
     * foreign fields.
     */
    public DocumentInfo getLatestBookInfo(Series series) {
        DocumentInfo info = null;
        try {
            Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
            LibraryDocument document = documentDao.queryBuilder()
                    .orderBy("ModifiedDate", false).where().eq("SeriesId", series).queryForFirst();
            info = document.getDocumentInfo();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Ordered by serialNo ascending. An unknown series id or a failed query gives the empty
     * immutable list.
     */
    public List<LibraryDocument> getDocumentsInSeries(String seriesId) {
        List<LibraryDocument> documents = Collections.emptyList();
        Series series = findSeries(seriesId);
        if (series != null) {
            try {
                Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
                QueryBuilder<LibraryDocument, String> queryBuilder = documentDao.queryBuilder();
                queryBuilder.orderBy("serialNo", true);
                documents = queryBuilder.where().eq("SeriesId", series).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return documents;
    }

    /**
     * Ids keep the serialNo order of getDocumentsInSeries, and the list is empty for an unknown
     * series.
     */
    public List<String> getDocumentIdsInSeries(String seriesId) {
        List<LibraryDocument> documents = getDocumentsInSeries(seriesId);
        List<String> ids = new ArrayList<>(documents.size());

        for (LibraryDocument document : documents) {
            ids.add(document.getId());
        }

        return ids;
    }

    /**
     * Counts rows without loading them; 0 for an unknown series id or a failed query.
     * importDocument uses it to detect a series' first document, and isIncomplete compares it with
     * the expected volume count.
     */
    public long countDocumentsInSeries(String seriesId) {
        long count = 0;
        Series series = findSeries(seriesId);
        if (series != null) {
            try {
                Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
                QueryBuilder<LibraryDocument, String> queryBuilder = documentDao.queryBuilder();
                count = queryBuilder.where().eq("SeriesId", series).countOf();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Null when the id is unknown or the query fails.
     */
    public Series findSeries(String id) {
        Series series = null;
        try {
            Dao<Series, String> seriesDao = dbHelper.getDao(Series.class);
            series = seriesDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return series;
    }

    /**
     * Prefers <id>.jpg and falls back to <id>.valrito.jpg. The fallback URI is returned even when
     * that file does not exist either. A null series gives null.
     */
    public String getSeriesCoverUri(Series series) {
        String uri = null;
        if (series != null) {
            File file = new File(getSeriesDirectory(series.getSeriesId()) + File.separator + series.getSeriesId() + ".jpg");
            if (!file.exists()) {
                file = new File(getSeriesDirectory(series.getSeriesId()) + File.separator + series.getSeriesId() + ".valrito" + ".jpg");
            }
            uri = Uri.fromFile(file).toString();
        }
        return uri;
    }

    /**
     * Chooses the file exactly as getSeriesCoverUri does but returns its absolute path; e.g.
     * series 12 with no 12.jpg gives <books>/12/12.valrito.jpg whether or not that file exists.
     */
    public String getSeriesCoverPath(Series series) {
        String path = null;
        if (series != null) {
            File file = new File(getSeriesDirectory(series.getSeriesId()) + File.separator + series.getSeriesId() + ".jpg");
            if (!file.exists()) {
                file = new File(getSeriesDirectory(series.getSeriesId()) + File.separator + series.getSeriesId() + ".valrito" + ".jpg");
            }
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * TITLE sorts by Title ascending. AUTHOR joins Author and sorts by its Name. IMPORT_DATE and
     * READ_DATE join the documents and sort newest first, with distinct so a series that has
     * several documents is listed once. Returns null if the query fails.
     */
    public List<Series> listSeries(LibraryService.OrderBy orderBy) {
        List<Series> seriesList = null;
        try {

            Dao<Series, String> seriesDao = dbHelper.getDao(Series.class);
            QueryBuilder<Series, String> queryBuilder = seriesDao.queryBuilder();

            QueryBuilder<?, ?> joinQueryBuilder = null;
            switch (orderBy) {
                case TITLE:
                    queryBuilder.orderBy("Title", true);
                    break;
                case AUTHOR:
                    joinQueryBuilder = dbHelper.getDao(Author.class).queryBuilder();
                    joinQueryBuilder.orderBy("Name", true);
                    queryBuilder.join(joinQueryBuilder);
                    break;
                case IMPORT_DATE:
                    joinQueryBuilder = dbHelper.getDao(LibraryDocument.class).queryBuilder();
                    joinQueryBuilder.orderBy("ImportDate", false);
                    queryBuilder.join(joinQueryBuilder).distinct();
                    break;
                case READ_DATE:
                    joinQueryBuilder = dbHelper.getDao(LibraryDocument.class).queryBuilder();
                    joinQueryBuilder.orderBy("LastReadDate", false);
                    queryBuilder.join(joinQueryBuilder).distinct();
                    break;
            }

            seriesList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return seriesList;
    }

    /**
     * Deletes every document of the series from the library.
     */
    public synchronized void removeBook(int seriesId) {
        // The int id is turned into the string form used as the series key. Each deleteDocument
        // call may also remove the series row and folder once the last of its documents is gone.
        for (String id : getDocumentIdsInSeries(String.valueOf(seriesId)))
            deleteDocument(id);
    }

    /**
     * Returns true when the document existed and every step completed; false for an unknown id or
     * if any step threw. The steps are not run in a transaction, so steps done before a failure
     * are not undone.
     */
    public synchronized boolean deleteDocument(String id) {
        try {
            Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
            LibraryDocument document = documentDao.queryForId(id);
            if (document != null) {
                // The series is captured before the row is deleted because it is needed afterwards
                // to build the folder paths and to test whether the series has become empty.
                Series series = document.getSeries();

                // close document
                String documentPath = getDocumentPath(id, false);
                // The path comes from getDocumentPath, whose existence and key checks throw when
                // the file is missing or the series key differs; the broad catch then returns
                // false before any row or file has been removed.
                Documents.closeDocument(documentPath);

                // delete document from database
                documentDao.deleteById(id);

                // remove files from disk
                StorageDirs.delete(
                        new File(getSeriesDirectory(series.getSeriesId()) + File.separator + id));
                // Removes the .db file itself after the per-document folder <series>/<id> has been
                // removed.
                StorageDirs.delete(new File(documentPath));
                documentDao.deleteById(id);

                // One REMOVE event is posted for every deleted document, before the check for an
                // empty series.
                EventBus.getDefault().post(new DocumentChangeEvent(document, EventChange.REMOVE));

                // check the series is empty
                if (getDocumentsInSeries(series.getSeriesId()).size() == 0) {

                    // Reached only when no documents remain in the series: its row and its whole
                    // folder, covers included, are deleted and a SeriesChangeEvent REMOVE follows.
                    Dao<Series, String> seriesDao = dbHelper.getDao(Series.class);

                    // delete series from database
                    seriesDao.deleteById(series.getSeriesId());

                    // remove files from disk
                    StorageDirs.delete(new File(getSeriesDirectory(series.getSeriesId())));

                    // notify series changed for listeners
                    EventBus.getDefault().post(new SeriesChangeEvent(series, EventChange.REMOVE));

                    // Statistics and the search index are refreshed only when a whole series goes,
                    // not after each single document.
                    StatisticsCache.refresh();
                    Indexer.closeIndex();
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the read date, the page's topmost section title and page number, and raises the read
     * count by one per call, e.g. from 2 to 3. False for an unknown id or for any exception thrown
     * while reading the page or writing the row.
     */
    public boolean updateReadProgress(String id, Date date, Page page) {
        boolean result = false;
        try {
            Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
            LibraryDocument document = documentDao.queryForId(id);
            if (document != null) {
                document.setLastReadDate(date);
                document.setLastReadPosition(page.getTopmostSection().getTitle(), page.getNumber());
                document.setReadCount(document.getReadCount() + 1);
                documentDao.createOrUpdate(document);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Newest LastReadDate first, at most maxItemCount rows; unread documents are not filtered out
     * here. Null if the query fails.
     */
    public List<LibraryDocument> getRecentDocuments(int maxItemCount) {
        List<LibraryDocument> documents = null;

        try {
            Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
            QueryBuilder<LibraryDocument, String> queryBuilder = documentDao.queryBuilder();
            queryBuilder.orderBy("LastReadDate", false).limit((long) maxItemCount);
            documents = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return documents;
    }

    /**
     * A null series throws IllegalArgumentException rather than returning null. With includeUnread
     * false, rows whose LastReadDate equals LibraryDocument.getUnreadDate() are excluded, so the
     * result is null when nothing in the series has been read yet.
     */
    public LibraryDocument findLastReadDocument(Series series, boolean includeUnread) {
        LibraryDocument document = null;
        if (series != null) {
            try {
                Dao<LibraryDocument, String> documentDao = dbHelper.getDao(LibraryDocument.class);
                QueryBuilder<LibraryDocument, String> queryBuilder = documentDao.queryBuilder();
                Where<LibraryDocument, String> where = queryBuilder.where();
                where.eq("SeriesId", series);
                if (!includeUnread) {
                    where.and().ne("LastReadDate", LibraryDocument.getUnreadDate());
                }
                queryBuilder.orderBy("LastReadDate", false);
                document = queryBuilder.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("the series parameter can not be null!");
        }
        return document;
    }

    // shelf
    public void createShelf(String title) {
        // Errors are only printed, so callers cannot tell whether the shelf was created. Titles
        // are not checked for uniqueness here; findShelfByTitle returns the first match.
        try {
            Dao<Shelf, Integer> shelfDao = dbHelper.getDao(Shelf.class);
            shelfDao.create(new Shelf(title));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the shelf by id, then counts ShelfSeries rows that match both the shelf and the
     * series; any count above zero is true, and a failed query is false.
     */
    public boolean isSeriesOnShelf(int shelfId, Series series) {
        boolean result = false;
        try {
            Dao<ShelfSeries, String> shelfSeriesDao = dbHelper.getDao(ShelfSeries.class);
            long count = shelfSeriesDao.queryBuilder()
                    .where().eq("ShelfId", findShelf(shelfId)).and()
                    .eq("SeriesId", series).countOf();
            result = count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Joins Series with the ShelfSeries rows filtered to this shelf, so only series linked to it
     * are returned; the empty immutable list remains if the query fails.
     */
    public List<Series> listSeriesOnShelf(int shelfId) {
        List<Series> series = Collections.emptyList();
        try {
            Dao<Series, String> seriesDao = dbHelper.getDao(Series.class);
            QueryBuilder<Series, String> queryBuilder = seriesDao.queryBuilder();
            QueryBuilder<ShelfSeries, ?> rightQueryBuilder = dbHelper.getDao(ShelfSeries.class).queryBuilder();
            rightQueryBuilder.where().eq("ShelfId", findShelf(shelfId));

            series = queryBuilder.join(rightQueryBuilder).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return series;
    }

    /**
     * Duplicate checking is left to callers such as addToFavorites, which test isSeriesOnShelf
     * first. The ADD event is posted only after the link row has been created.
     */
    @SuppressWarnings("unchecked")
    public void addSeriesToShelf(int shelfId, Series series) {
        try {
            Dao<ShelfSeries, String> shelfSeriesDao = dbHelper.getDao(ShelfSeries.class);

            Shelf shelf = findShelf(shelfId);
            shelfSeriesDao.create(new ShelfSeries(shelf, series));

            EventBus.getDefault().post(new ShelfSeriesChangeEvent(shelf, series, EventChange.ADD));
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes every link row for this shelf and series pair, then posts REMOVE whether or not a
     * row matched.
     */
    public void removeSeriesFromShelf(int shelfId, Series series) {
        try {
            Dao<ShelfSeries, String> shelfSeriesDao = dbHelper.getDao(ShelfSeries.class);
            DeleteBuilder<ShelfSeries, String> deleteBuilder = shelfSeriesDao.deleteBuilder();
            Shelf shelf = findShelf(shelfId);
            deleteBuilder.where().eq("ShelfId", shelf).and()
                    .eq("SeriesId", series);
            deleteBuilder.delete();

            EventBus.getDefault().post(new ShelfSeriesChangeEvent(shelf, series, EventChange.REMOVE));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * First shelf whose title matches exactly, or null when none exists or the query fails.
     */
    public Shelf findShelfByTitle(String title) {
        try {
            Dao<Shelf, Integer> shelfDao = dbHelper.getDao(Shelf.class);
            List<Shelf> shelves = shelfDao.queryBuilder().where().eq("Title", title).query();
            if (shelves != null && shelves.size() != 0) {
                return shelves.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Shelf findShelf(int id) {
        Shelf shelf = null;
        try {
            Dao<Shelf, Integer> shelfDao = dbHelper.getDao(Shelf.class);
            shelf = shelfDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return shelf;
    }


    /**
     * Delegates to the id-based overload using the shelf's id.
     */
    public boolean isSeriesOnShelf(Shelf shelf, Series series) {
        return isSeriesOnShelf(shelf.getId(), series);
    }

    /**
     * The favorites shelf is the one titled with the FAVORITE_BOOK page name. Nothing here creates
     * it, so that shelf must already exist for getId to succeed.
     */
    public void addToFavorites(Series series) {
        Shelf favorite = getFavoriteShelf();
        if (!isSeriesOnShelf(favorite, series)) {
            addSeriesToShelf(favorite.getId(), series);
        }
    }

    public void removeFromFavorites(Series series) {
        Shelf favorite = getFavoriteShelf();
        if (isSeriesOnShelf(favorite, series)) {
            removeSeriesFromShelf(favorite.getId(), series);
        }
    }

    /**
     * Looks the series up by id first, so a favorite can be removed without a Series object in
     * hand.
     */
    public void removeFavoriteById(String id) {
        Shelf favorite = getFavoriteShelf();
        Series series = findSeries(id);
        if (isSeriesOnShelf(favorite, series)) {
            removeSeriesFromShelf(favorite.getId(), series);
        }
    }

    /**
     * The shelf title is the enum constant's name, so renaming FAVORITE_BOOK changes which shelf
     * is found.
     */
    public Shelf getFavoriteShelf() {
        return findShelfByTitle(LibraryActivity.LibraryPage.FAVORITE_BOOK.name());
    }

    // page
    public int findPageId(String volume, int section, String page) {
        // Returns the mark's id only when a mark exists and is not flagged REMOVE; soft-deleted
        // marks and misses both give -1.
        PageMark pageRecord = findPage(volume, section, page);
        return (pageRecord != null && pageRecord.getStatus() != EventChange.REMOVE) ? pageRecord.getId() : -1;
    }

    /**
     * Selects marks whose VolumeID is one of the series' document ids, skipping marks flagged
     * REMOVE, sorted by volume, then section, then page. The empty immutable list remains on
     * error.
     */
    public List<PageMark> getPagesInSeries(String seriesId) {
        List<PageMark> result = Collections.emptyList();
        List<String> documentIds = getDocumentIdsInSeries(seriesId);
        try {
            Dao<PageMark, Integer> pageDao = dbHelper.getDao(PageMark.class);
            QueryBuilder<PageMark, Integer> queryBuilder = pageDao.queryBuilder()
                    .orderBy("VolumeID", true)
                    .orderBy("SectionNumber", true)
                    .orderBy("PageNumber", true);
            List<PageMark> pageRecords = queryBuilder.where().
                    in("VolumeID", documentIds).
                    and().
                    ne("Status", EventChange.REMOVE).query();
            result = pageRecords;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Matches volume, section and page exactly, including marks flagged REMOVE. With no match,
     * get(0) throws IndexOutOfBoundsException, which the broad catch prints before null is
     * returned, and findPageId and savePage read that null as a miss.
     */
    private PageMark findPage(String volume, int section, String page) {
        PageMark pageRecord = null;

        try {
            Dao<PageMark, Integer> pageDao = dbHelper.getDao(PageMark.class);
            @SuppressWarnings("unchecked")
            List<PageMark> pages = pageDao.queryBuilder().where().
                    eq("VolumeID", volume).and().
                    eq("SectionNumber", section).and().
                    eq("PageNumber", page).query();
            pageRecord = pages.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // current page
        return pageRecord;
    }

    /**
     * Every status other than NONE counts as pending, so both ADD and REMOVE marks are returned.
     */
    public List<PageMark> getPendingPages() {
        List<PageMark> result = Collections.emptyList();
        try {
            Dao<PageMark, Integer> pageDao = dbHelper.getDao(PageMark.class);
            @SuppressWarnings("unchecked")
            List<PageMark> pendingPages =
                    pageDao.queryBuilder().where().ne("Status", EventChange.NONE).query();
            result = pendingPages;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A new mark is created with status ADD. An existing mark, even one flagged REMOVE, is set
     * back to ADD with a fresh modified time. Returns the mark's id, or -1 on any exception.
     */
    public int savePage(String volume, int section, String sectionName,
                        String page, String pageName) {
        int pageId = -1;
        try {
            Dao<PageMark, Integer> pageDao = dbHelper.getDao(PageMark.class);
            @SuppressWarnings("unchecked")
            PageMark pageRecord = findPage(volume, section, page);
            if (pageRecord == null) {
                pageRecord = new PageMark(volume, section, sectionName, page, pageName, new Date(), EventChange.ADD);
                pageDao.create(pageRecord);
            } else {
                pageRecord.setStatus(EventChange.ADD);
                pageRecord.setModifiedTime(new Date());
            }
            // For an existing mark this writes the changed status and time back to its row.
            pageDao.createOrUpdate(pageRecord);
            pageId = pageRecord.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageId;
    }

    /**
     * All upserts run inside one callBatchTasks call; true only if the whole batch finished
     * without an exception.
     */
    public boolean savePages(final List<PageMark> pages) {
        boolean result = false;
        try {
            final Dao<PageMark, Integer> pageDao = dbHelper.getDao(PageMark.class);
            pageDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (PageMark pageRecord : pages) {
                        pageDao.createOrUpdate(pageRecord);
                    }
                    return null;
                }
            });
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets Status and ModifiedTime on every mark that matches the condition. update returns a row
     * count, so count >= 0 is true whenever nothing threw, including when zero rows matched.
     */
    private boolean updatePages(CombinationalCondition<PageMark, Integer> condition, EventChange event) {
        boolean result = false;
        try {
            Dao<PageMark, Integer> pageDao = dbHelper.getDao(PageMark.class);
            UpdateBuilder<PageMark, Integer> updateBuilder = pageDao.updateBuilder();
            condition.setWhere(updateBuilder.where());
            condition.applyConditions();

            updateBuilder.updateColumnValue("Status", event);
            updateBuilder.updateColumnValue("ModifiedTime", new Date());
            int count = updateBuilder.update();
            result = count >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves every mark from currentEvent to newEvent, e.g. ADD to NONE, stamping each with the
     * current time.
     */
    public boolean updatePagesStatus(EventChange currentEvent, EventChange newEvent) {
        CombinationalCondition<PageMark, Integer> condition = new CombinationalCondition<>(CombinationalCondition.Operator.and);

        condition.addCondition(new Condition<PageMark, Object>("Status", currentEvent, Condition.Type.eq));
        return updatePages(condition, newEvent);
    }

    /**
     * Hard-deletes every mark with the given status, e.g. REMOVE marks left behind by deletePage.
     */
    public boolean deletePagesByStatus(EventChange event) {
        CombinationalCondition<PageMark, Integer> condition = new CombinationalCondition<>(CombinationalCondition.Operator.and);

        condition.addCondition(new Condition<PageMark, Object>("Status", event, Condition.Type.eq));
        return deletePages(condition);
    }

    /**
     * As in updatePages, a count of zero still gives true; only an exception gives false.
     */
    private boolean deletePages(CombinationalCondition<PageMark, Integer> condition) {
        boolean result = false;
        try {
            Dao<PageMark, Integer> pageDao = dbHelper.getDao(PageMark.class);
            DeleteBuilder<PageMark, Integer> deleteBuilder = pageDao.deleteBuilder();
            condition.setWhere(deleteBuilder.where());
            condition.applyConditions();

            int count = deleteBuilder.delete();
            result = count >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Hard-deletes every mark whose VolumeID is in the list.
     */
    public boolean deletePagesByVolume(List<String> volumes) {
        CombinationalCondition<PageMark, Integer> condition = new CombinationalCondition<>(CombinationalCondition.Operator.and);

        condition.addCondition(new Condition<PageMark, Object>("VolumeID", volumes, Condition.Type.in));
        return deletePages(condition);
    }

    /**
     * Soft delete: the mark is flagged REMOVE with a new time instead of being removed. The ne
     * condition leaves an already removed mark and its time untouched, and
     * deletePagesByStatus(REMOVE) can later purge such rows.
     */
    public boolean deletePage(int id) {
        CombinationalCondition<PageMark, Integer> condition = new CombinationalCondition<>(CombinationalCondition.Operator.and);

        condition.addCondition(new Condition<PageMark, Object>("Id", id, Condition.Type.eq));
        condition.addCondition(new Condition<PageMark, Object>("Status", EventChange.REMOVE, Condition.Type.ne));

        return updatePages(condition, EventChange.REMOVE);
    }

    // comment
    public List<Comment> getComments(String seriesId) {
        // Comments of every document in the series, oldest TimeCreated first; null if the query
        // fails.
        List<Comment> comments = null;

        try {
            List<String> ids = getDocumentIdsInSeries(seriesId);
            QueryBuilder<Comment, ?> queryBuilder =
                    dbHelper.getDao(Comment.class).queryBuilder().orderBy("TimeCreated", true);
            comments = queryBuilder.where().in("DocumentId", ids).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return comments;
    }

    /**
     * True only when a row with the comment's id was updated.
     */
    public boolean updateComment(Comment comment) {
        boolean result = false;
        try {
            Dao<Comment, String> commentDao = dbHelper.getDao(Comment.class);
            int count = commentDao.update(comment);
            result = count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when a matching row was deleted.
     */
    public boolean deleteComment(Comment comment) {
        boolean result = false;
        try {
            Dao<Comment, String> commentDao = dbHelper.getDao(Comment.class);
            int count = commentDao.delete(comment);
            result = count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the full list from querySubjectCounts.
     */
    public List<SubjectCount> getSubjects(int limit, int offset) {
        return querySubjectCounts();
    }

    /**
     * Returns the full list from queryOwnerCounts.
     */
    public List<OwnerCount> getOwners(int limit, int offset) {
        return queryOwnerCounts();
    }

    /**
     * Two steps: collect SeriesId values from the SeriesSubject rows of this subject, then fetch
     * the Series whose Id is in that list. Null if either query fails.
     */
    public List<Series> listSeriesBySubject(String subjectId) {
        List<Series> series = null;
        try {
            Dao<SeriesSubject, String> seriesSubjectDao = dbHelper.getDao(SeriesSubject.class);
            List<SeriesSubject> subjects = seriesSubjectDao.queryForEq("SubjectId", subjectId);
            List<String> seriesIds = new ArrayList<>(subjects.size());
            for (SeriesSubject subject : subjects) {
                seriesIds.add(subject.getSeriesId());
            }
            Dao<Series, String> seriesInfoDao = dbHelper.getDao(Series.class);
            QueryBuilder<Series, String> queryBuilder = seriesInfoDao.queryBuilder();
            queryBuilder.where().in("Id", seriesIds);
            series = seriesInfoDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return series;
    }

    /**
     * Works like listSeriesBySubject, except one leading zero is stripped from each linked series
     * id before matching; e.g. "0123" becomes "123" and "00123" becomes "0123".
     */
    public List<Series> listSeriesByOwner(String ownerId) {
        List<Series> series = null;
        try {
            Dao<SeriesOwner, String> seriesOwnerDao = dbHelper.getDao(SeriesOwner.class);
            List<SeriesOwner> owners = seriesOwnerDao.queryForEq("OwnerId", ownerId);
            List<String> seriesIds = new ArrayList<>(owners.size());
            for (SeriesOwner owner : owners) {
                String seriesId = owner.getSeriesId();
                if (seriesId.startsWith("0")) {
                    seriesId = seriesId.substring(1, seriesId.length());
                }
                seriesIds.add(seriesId);
            }
            Dao<Series, String> seriesInfoDao = dbHelper.getDao(Series.class);
            QueryBuilder<Series, String> queryBuilder = seriesInfoDao.queryBuilder();
            queryBuilder.where().in("Id", seriesIds);
            series = seriesInfoDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return series;
    }

    /**
     * Clears both tables, inserts all subjects and then all links in two batches, and posts
     * SUBJECTS_UPDATED only if every step succeeded. Rows are added with create, so a duplicate id
     * in the input throws, stops that batch and skips the event.
     */
    public void replaceSubjects(final List<Subject> subjects, final List<SeriesSubject> seriesSubjects) {
        try {
            TableUtils.clearTable(dbHelper.getConnectionSource(), Subject.class);
            TableUtils.clearTable(dbHelper.getConnectionSource(), SeriesSubject.class);

            final Dao<Subject, String> subjectDao = dbHelper.getDao(Subject.class);
            subjectDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Subject subject : subjects) {
                        subjectDao.create(subject);
                    }
                    return null;
                }
            });

            final Dao<SeriesSubject, String> seriesSubjectDao = dbHelper.getDao(SeriesSubject.class);
            seriesSubjectDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (SeriesSubject seriesSubject : seriesSubjects) {
                        seriesSubjectDao.create(seriesSubject);
                    }
                    return null;
                }
            });

            EventBus.getDefault().post(LibraryEvent.SUBJECTS_UPDATED);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as replaceSubjects for owners and their series links; OWNERS_UPDATED is posted
     * only after both batches finish.
     */
    public void replaceOwners(final List<Owner> owners, final List<SeriesOwner> seriesOwners) {
        try {
            TableUtils.clearTable(dbHelper.getConnectionSource(), Owner.class);
            TableUtils.clearTable(dbHelper.getConnectionSource(), SeriesOwner.class);

            final Dao<Owner, String> ownerDao = dbHelper.getDao(Owner.class);
            ownerDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Owner owner : owners) {
                        ownerDao.create(owner);
                    }
                    return null;
                }
            });

            final Dao<SeriesOwner, String> seriesOwnerDao = dbHelper.getDao(SeriesOwner.class);
            seriesOwnerDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (SeriesOwner seriesOwner : seriesOwners) {
                        seriesOwnerDao.create(seriesOwner);
                    }
                    return null;
                }
            });

            EventBus.getDefault().post(LibraryEvent.OWNERS_UPDATED);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts, for each subject, how many SeriesSubject rows point to it. The inner join leaves out
     * subjects with no links. The mapper casts the three columns declared STRING, STRING and
     * INTEGER. Null if the query fails.
     */
    @SuppressWarnings("unchecked")
    public List<SubjectCount> querySubjectCounts() {
        List<SubjectCount> subjects = null;
        try {
            Dao<SeriesSubject, String> seriesSubjectDao = dbHelper.getDao(SeriesSubject.class);
            Dao<Subject, String> subjectDao = dbHelper.getDao(Subject.class);
            String query = "SELECT ${Subject}.${SubjectId}, ${Subject}.${SubjectName}, COUNT(${SeriesSubject}.${SSubjectId}) " +
                    "FROM ${Subject} JOIN ${SeriesSubject} ON(${Subject}.${SubjectId} == ${SeriesSubject}.${SSubjectId}) " +
                    "GROUP BY ${Subject}.${SubjectId}, ${Subject}.${SubjectName}";
            // After substitution: SELECT Subject.Id, Subject.Name, COUNT(SeriesSubject.SubjectId)
            // FROM Subject JOIN SeriesSubject ON(Subject.Id == SeriesSubject.SubjectId) GROUP BY
            // Subject.Id, Subject.Name. No placeholder text contains another, so the replacement
            // order does not matter.
            query = query.replaceAll("\\$\\{Subject\\}", "Subject")
                    .replaceAll("\\$\\{SeriesSubject\\}", "SeriesSubject")
                    .replaceAll("\\$\\{SubjectId\\}", "Id")
                    .replaceAll("\\$\\{SubjectName\\}", "Name")
                    .replaceAll("\\$\\{SSubjectId\\}", "SubjectId");
            GenericRawResults<SubjectCount> results = subjectDao.queryRaw(query, new DataType[]{DataType.STRING, DataType.STRING, DataType.INTEGER}, new RawRowObjectMapper<SubjectCount>() {
                @Override
                public SubjectCount mapRow(String[] columnNames, DataType[] types, Object[] resultColumns) {
                    return new SubjectCount((String) resultColumns[0], (String) resultColumns[1], (Integer) resultColumns[2]);
                }
            });

            subjects = results.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subjects;
    }

    /**
     * Counts, for each owner, how many SeriesOwner rows point to it; owners without links are
     * absent and the result is null on error.
     */
    public List<OwnerCount> queryOwnerCounts() {
        List<OwnerCount> owners = null;
        try {
            Dao<SeriesOwner, String> seriesOwnerDao = dbHelper.getDao(SeriesOwner.class);
            Dao<Owner, String> ownerDao = dbHelper.getDao(Owner.class);
            String query = "SELECT ${Owner}.${OwnerId}, ${Owner}.${OwnerName}, COUNT(${SeriesOwner}.${SOwnerId}) " +
                    "FROM ${Owner} JOIN ${SeriesOwner} ON(${Owner}.${OwnerId} == ${SeriesOwner}.${SOwnerId}) " +
                    "GROUP BY ${Owner}.${OwnerId}, ${Owner}.${OwnerName}";
            // After substitution: SELECT Owner.Id, Owner.Name, COUNT(SeriesOwner.OwnerId) FROM
            // Owner JOIN SeriesOwner ON(Owner.Id == SeriesOwner.OwnerId) GROUP BY Owner.Id,
            // Owner.Name.
            query = query.replaceAll("\\$\\{Owner\\}", "Owner")
                    .replaceAll("\\$\\{SeriesOwner\\}", "SeriesOwner")
                    .replaceAll("\\$\\{OwnerId\\}", "Id")
                    .replaceAll("\\$\\{OwnerName\\}", "Name")
                    .replaceAll("\\$\\{SOwnerId\\}", "OwnerId");
            GenericRawResults<OwnerCount> results = ownerDao.queryRaw(query, new DataType[]{DataType.STRING, DataType.STRING, DataType.INTEGER}, new RawRowObjectMapper<OwnerCount>() {
                @Override
                public OwnerCount mapRow(String[] columnNames, DataType[] types, Object[] resultColumns) {
                    return new OwnerCount((String) resultColumns[0], (String) resultColumns[1], (Integer) resultColumns[2]);
                }
            });

            owners = results.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return owners;
    }

    // library path manipulation
    public String getLibraryDbPath() {
        // The same path DatabaseHelper opens.
        return getLibraryFilePath("library.db");
    }

    /**
     * Joins the configured storage directory and the file name with the platform separator.
     */
    public String getLibraryFilePath(String file) {
        Configuration config = Configuration.getInstance();
        return config.getStorageDirectory() + File.separator + file;
    }

    /**
     * Single-volume series: incomplete when the source name of volume 1 is not in the library.
     * Multi-volume: incomplete when the stored count differs from serialCount, e.g. 3 of 5
     * volumes. A serialCount of 0 or below gives false.
     */
    public boolean isIncomplete(String seriesId, int serialCount){
        return (serialCount == 1 && !LibraryService.getInstance().hasDocument(BookFiles.getSourceName(seriesId, 1)))
                || (serialCount  > 1 && LibraryService.getInstance().countDocumentsInSeries(seriesId) != serialCount);
    }

    /**
     * Opens schema version 10 at getLibraryFilePath("library.db"), so the file lives in
     * Configuration's storage directory rather than the app's default database folder.
     */
    class DatabaseHelper extends OrmLiteSqliteOpenHelper {

        private DatabaseHelper(Context context) {
            super(context, getLibraryFilePath("library.db"), null, 10);
        }

        /**
         * createTableIfNotExists lets this run again on an existing database, which onUpgrade
         * relies on to add tables missing from older schemas. Failures are rethrown unchecked, so
         * opening the database fails.
         */
        @Override
        public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
            try {
                Log.i(DatabaseHelper.class.getName(), "onCreate");
                TableUtils.createTableIfNotExists(cs, Author.class);
                TableUtils.createTableIfNotExists(cs, Series.class);
                TableUtils.createTableIfNotExists(cs, LibraryDocument.class);
                TableUtils.createTableIfNotExists(cs, Publisher.class);
                TableUtils.createTableIfNotExists(cs, Shelf.class);
                TableUtils.createTableIfNotExists(cs, ShelfSeries.class);
                TableUtils.createTableIfNotExists(cs, Subject.class);
                TableUtils.createTableIfNotExists(cs, SeriesSubject.class);
                TableUtils.createTableIfNotExists(cs, PageMark.class);
                TableUtils.createTableIfNotExists(cs, Owner.class);
                TableUtils.createTableIfNotExists(cs, SeriesOwner.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "create library database was failed", e);
                throw new RuntimeException(e);
            }
        }

        /**
         * No table is dropped here; every upgrade ends with onCreate adding whatever tables are
         * missing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                Log.i(DatabaseHelper.class.getName(), "onUpgrade");
                // This branch runs only for an upgrade from version 3. It rebuilds Series with a
                // nullable Key BLOB column. The old table is renamed before its indexes are
                // dropped, so the index names are free when they are recreated on the new table.
                // Copied rows get no key here.
                if (oldVersion == 3) {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE \"main\".\"Series\" RENAME TO \"_Series_old\";");
                    database.execSQL("DROP INDEX \"main\".\"Series_ShortTitle_idx\";");
                    database.execSQL("DROP INDEX \"main\".\"Series_Title_idx\";");
                    database.execSQL("CREATE TABLE \"main\".\"Series\" (\"AuthorId\"  VARCHAR NOT NULL,\"Id\"  VARCHAR,\"Language\"  VARCHAR NOT NULL,\"ModifiedDate\"  VARCHAR NOT NULL,\"PublisherId\"  VARCHAR NOT NULL,\"Title\"  VARCHAR NOT NULL,\"ShortTitle\"  VARCHAR NOT NULL,\"SerialCount\"  INTEGER NOT NULL,\"Key\"  BLOB,\"Ownership\"  BLOB,PRIMARY KEY (\"Id\" ASC));");
                    database.execSQL("INSERT INTO \"main\".\"Series\" (\"AuthorId\", \"Id\", \"Language\", \"ModifiedDate\", \"PublisherId\", \"Title\", \"ShortTitle\", \"SerialCount\") SELECT \"AuthorId\", \"Id\", \"Language\", \"ModifiedDate\", \"PublisherId\", \"Title\", \"ShortTitle\", \"SerialCount\" FROM \"_Series_old\";");
                    database.execSQL("CREATE INDEX \"main\".\"Series_ShortTitle_idx\" ON \"Series\" (\"ShortTitle\" ASC);");
                    database.execSQL("CREATE INDEX \"main\".\"Series_Title_idx\" ON \"Series\" (\"Title\" ASC);");
                    // Marking success before endTransaction commits the rename, copy and reindex
                    // together; the key rewrite below runs after that commit.
                    database.setTransactionSuccessful();
                    database.endTransaction();

                    // Each copied series gets the key importDocument would store, the encryption
                    // of its own id, so getDocumentPath's key check passes for books imported
                    // before the upgrade.
                    Dao<Series, String> seriesDao = getDao(Series.class);
                    List<Series> seriesList = seriesDao.queryForAll();
                    for (Series series : seriesList) {

                        series.setKey(CipherStore.getInstance().encryptText(series.getSeriesId()));
                        seriesDao.createOrUpdate(series);
                    }


                }
                // Runs for every old version, creating tables introduced since that version.
                onCreate(database);

            } catch (Exception e) {
                Log.e(DatabaseHelper.class.getName(), "upgrade library databases was failed", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Posted by addSeriesToShelf (ADD) and removeSeriesFromShelf (REMOVE).
     */
    public static class ShelfSeriesChangeEvent {
        private Shelf shelf;
        private Series series;
        private EventChange change;

        public ShelfSeriesChangeEvent(Shelf shelf, Series series, EventChange change) {
            this.shelf = shelf;
            this.series = series;
            this.change = change;
        }

        public Shelf getShelf() {
            return shelf;
        }

        public Series getSeries() {
            return series;
        }

        public EventChange getChange() {
            return change;
        }
    }

    /**
     * Posted by importDocument as ADD for the first document of a series and by deleteDocument as
     * REMOVE when its last document goes.
     */
    public static class SeriesChangeEvent {
        private Series series;
        private EventChange change;
        private Bundle extras;

        public SeriesChangeEvent(Series series, EventChange change) {
            // The two-argument form fills extras with Bundle.EMPTY.
            this(series, change, Bundle.EMPTY);
        }

        public SeriesChangeEvent(Series series, EventChange change, Bundle extras) {
            this.series = series;
            this.change = change;
            this.extras = extras;
        }

        public Series getSeries() {
            return series;
        }

        public EventChange getChange() {
            return change;
        }
    }

    /**
     * Posted once for each imported document (ADD) and each deleted document (REMOVE).
     */
    public static class DocumentChangeEvent {
        private LibraryDocument document;
        private EventChange change;

        public DocumentChangeEvent(LibraryDocument document, EventChange change) {
            this.document = document;
            this.change = change;
        }
    }
}
