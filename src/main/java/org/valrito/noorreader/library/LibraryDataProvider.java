/*
 * Keeps the reader's local library catalogue in a SQLite database through ORMLite. It extracts
 * imported archives onto device storage, records their author, publisher, series and document
 * rows, and answers queries for series, documents, comments and page marks. One shared provider is
 * handed out by getInstance, which reopens the nested database helper whenever it is missing or
 * closed. Most methods then use that helper's DAOs and swallow SQL errors, returning an empty
 * list, null, false or -1. Changes are posted on the default EventBus as enum values or small
 * event objects. Before a document file is opened, the series' stored key must equal a fresh
 * encryption of the series id.
 */
package org.valrito.noorreader.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.OutlineItem;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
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
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.nbk.domain.sqliteimp.Documents;
import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.nbk.utils.NbkArchive;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.util.DateTime;

import unnamed.Author;
import unnamed.BatchInsertTask;
import unnamed.BidiClassifier;
import unnamed.ConfigMigrator;
import unnamed.CipherStore;
import unnamed.DictionaryDecoderFactory;
import unnamed.LibraryDocument;
import unnamed.DocumentIds;
import unnamed.InsufficientSpaceException;
import unnamed.NoorSyncAdapter;
import unnamed.Owner;
import unnamed.OutlineTree;
import unnamed.PageMark;
import unnamed.Publisher;
import unnamed.SeriesOwner;
import unnamed.SeriesSubject;
import unnamed.Series;
import unnamed.Shelf;
import unnamed.ShelfSeries;
import unnamed.SqliteSchemas;
import unnamed.StorageDirs;
import unnamed.StringChecks;
import unnamed.Subject;
import unnamed.SubjectCount;

public final class LibraryDataProvider {
    public enum OrderBy {
        TITLE, AUTHOR, READ_DATE, IMPORT_DATE, RATE
    }

    public Context context;
    /**
     * Replaced by ensureOpen when it is null or closed, and set to null by clearSeries. Apart from
     * getInstance, getFavoriteShelf and clearSeries, methods use it without reopening it, so they
     * expect a provider obtained through getInstance.
     */
    public LibraryDatabaseHelper databaseHelper;

    /**
     * Created lazily by getInstance with the application context. It is guarded by the class lock
     * only inside getInstance.
     */
    public static LibraryDataProvider instance;

    public enum LibraryEvent {SERIES_CLEARED, SERIES_UPDATED, SUBJECTS_UPDATED, OWNERS_UPDATED}

    public enum ResearchEvent {COMMENTS_CHANGE, PAGE_MARKS_CHANGE, MY_BOOK_CHANGE}

    public LibraryDataProvider(Context context) {
        this.context = context;
    }

    /**
     * Every call runs ensureOpen, not just the first. So a provider whose helper was closed by
     * clearSeries gets a fresh helper the next time it is fetched.
     */
    public static synchronized LibraryDataProvider getInstance() {
        if (instance == null) {
            instance = new LibraryDataProvider(ReaderApp.appContext);
        }
        instance.ensureOpen();
        return instance;
    }

    public synchronized boolean ensureOpen() {
        if (databaseHelper == null || !databaseHelper.isOpen()) {
            databaseHelper = new LibraryDatabaseHelper(context);
            try {
                // Asking for a writable database is what makes the helper run onCreate or
                // onUpgrade. Any failure is ignored, and the outcome shows only in the isOpen
                // check below.
                databaseHelper.getWritableDatabase();
            } catch (Exception ignored) {
            }
        }
        return databaseHelper != null && databaseHelper.isOpen();
    }

    /**
     * Reads the metadata from the archive and checks free space in the series' book directory. It
     * then extracts the archive there and writes author, publisher, series and document rows in
     * one transaction. The archive's DocumentInfo is returned even when the follow-up count query
     * fails.
     */
    public DocumentInfo importDocument(String fileName) throws IOException, SQLException, NBKVerificationFailException, InsufficientSpaceException {
        final NbkArchive nbkArchive = new NbkArchive(context, fileName);
        final DocumentInfo documentInfo = nbkArchive.getDocumentInfo();
        final String documentPath = bookDirectory(documentInfo.getSeriesInfo().getId()).getAbsolutePath();

        // Free space is measured on the filesystem holding the series directory, which
        // bookDirectory has just created. Example: 1000 available blocks of 4096 bytes give
        // 4,096,000 bytes. An archive of 4,096,000 bytes or larger is refused, because the test is
        // <= rather than <.
        StatFs stat = new StatFs(documentPath);
        long availableBlocksLong = stat.getAvailableBlocks();
        long blockSizeLong = stat.getBlockSize();
        long availSize = availableBlocksLong * blockSizeLong;

        long requiredSize = new File(fileName).length();
        if (availSize <= requiredSize)
            throw new InsufficientSpaceException();


        // Extraction happens before the transaction. So rows are written only for archives whose
        // files were extracted without an exception.
        nbkArchive.extractAll(documentPath);
        // The author, publisher, series and document writes commit or roll back together. A
        // SQLException from any of them aborts the import after the files are already on disk.
        final LibraryDocument document = TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable<LibraryDocument>() {
            @Override
            public LibraryDocument call() throws SQLException {
                Dao<Author, String> authorDao = databaseHelper.getDao(Author.class);
                
                Creator domAuthor = documentInfo.getMainCreator();
                Author author = new Author(domAuthor.getId(), domAuthor.getName());
                // Author and publisher rows are written on every import, while the series below is
                // rewritten only when this archive is newer.
                authorDao.createOrUpdate(author);

                Dao<Publisher, String> publisherDao = databaseHelper.getDao(Publisher.class);
                Publisher publisher = new Publisher(documentInfo.getPublisher().getId(), documentInfo.getPublisher().getName());
                publisherDao.createOrUpdate(publisher);

                Dao<Series, String> seriesDao = databaseHelper.getDao(Series.class);
                Series series = seriesDao.queryForId(documentInfo.getSeriesInfo().getId());
                Date modifiedDate = documentInfo.getModifiedDate();
                // The series row is rebuilt only when it is absent or when this archive's modified
                // date is strictly later. With an equal or older date, the stored Series,
                // including its key, is reused as the document's parent.
                if (series == null || modifiedDate.after(series.getModifiedDate())) {

                    SeriesInfo seriesInfo = documentInfo.getSeriesInfo();
                    // The stored key is the encrypted series id. getDocumentPath recomputes this
                    // value and refuses to return a path when the two differ.
                    byte[] key = CipherStore.getInstance().encryptText(seriesInfo.getId());
                    series = new Series(seriesInfo.getId(), seriesInfo.getSerialCount(),
                            seriesInfo.getTitle(TitleType.MAIN),seriesInfo.getTitle(TitleType.SHORT), seriesInfo.getLanguage(),
                            author, publisher, documentInfo.getModifiedDate(), key);
                    seriesDao.createOrUpdate(series);
                }

                Dao<LibraryDocument, String> documentDao = databaseHelper.getDao(LibraryDocument.class);
                final LibraryDocument document = new LibraryDocument(documentInfo.getId(), series, documentInfo.getSerialNo(), documentInfo.getTitle(TitleType.PART),
                        documentInfo.getSchemaVersion(), documentInfo.getDataVersion(), documentInfo.getMetadataVersion(),
                        documentInfo.getModifiedDate(), nbkArchive.getDocumentInfoXml());
                documentDao.createOrUpdate(document);

                return document;
            }
        });
        if (document != null) {
            String seriesId = document.getSeriesId();
            long bookCounts = 0;
            // An empty series id leaves bookCounts at 0, so no series event or sync follows.
            if (StringChecks.isNotEmpty(seriesId)) {
                try {
                    Dao<LibraryDocument, String> docDao = databaseHelper.getDao(LibraryDocument.class);
                    QueryBuilder<LibraryDocument, String> docQB = docDao.queryBuilder();
                    Where<LibraryDocument, String> where = docQB.where();
                    where.eq("SeriesId", seriesId);
                    bookCounts = docQB.countOf();
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }

            // A count of exactly one means this series now holds a single document. That is the
            // case for the first volume of a new series, and also when that sole volume is
            // imported again. The series is then announced with ADD, and both subject and owner
            // syncs are requested.
            if (bookCounts == 1) {
                EventBus.getDefault().post(new SeriesChangeEvent(document.getSeries(), EventChange.ADD));

                SeriesInfo sInfo = documentInfo.getSeriesInfo();
                Timestamp today = new Timestamp(DateTime.now().getTime());
                Configuration config = Configuration.getInstance();
                // Each timestamp is stored as Gson JSON of the current time before its matching
                // sync request is made.
                config.setConfigValue(ConfigKey.SERIES_SUBJECT_TIMESTAMP, new Gson().toJson(today));
                NoorSyncAdapter.requestSync(16, null);

                Timestamp todayNew = new Timestamp(DateTime.now().getTime());
                config.setConfigValue(ConfigKey.SERIES_OWNER_TIMESTAMP, new Gson().toJson(todayNew));
                NoorSyncAdapter.requestSync(32, null);
            }
        }

        return documentInfo;
    }

    /**
     * Builds one series query from the filter's entries. It can then narrow the result in memory
     * by a title or author phrase. A null filter returns every series unsorted, and any exception
     * yields an empty list.
     */
    public List<Series> getSeries(LibraryFilter libraryFilter) {
        try {
            QueryBuilder<Series, ?> seriesQB = databaseHelper.getDao(Series.class).queryBuilder();

            QueryBuilder<Author, ?> authorQB = null;
            QueryBuilder<LibraryDocument, ?> documentQB = null;
            if (libraryFilter != null) {
                for (LibraryFilter.Filter filter : libraryFilter.filters.keySet()) {
                    switch (filter) {
                        case SHELF:
                            // Joins through ShelfSeries. distinct drops the duplicate series rows
                            // the join can produce.
                            int shelfId = (Integer) libraryFilter.getFilter(filter);
                            QueryBuilder<ShelfSeries, ?> shelfSeriesQB = databaseHelper.getDao(ShelfSeries.class).queryBuilder();
                            shelfSeriesQB.where().eq("ShelfId", shelfId);
                            seriesQB.join(shelfSeriesQB).distinct();
                            break;
                        case OWNER:
                            String ownerId = (String) libraryFilter.getFilter(filter);
                            List<SeriesOwner> seriesOwners = databaseHelper.getDao(SeriesOwner.class).queryForEq("OwnerId", ownerId);
                            // Series ids for the owner are gathered in Java and passed to the
                            // query as an IN list on Id.
                            List<String> seriesIds = new ArrayList<String>(seriesOwners.size());
                            for (SeriesOwner seriesOwner : seriesOwners) {
                                seriesIds.add(seriesOwner.getSeriesId());
                            }
                            seriesQB.where().in("Id", seriesIds);
                            break;
                        case SUBJECT:
                            String subjectId = (String) libraryFilter.getFilter(filter);
                            List<SeriesSubject> seriesSubjects = databaseHelper.getDao(SeriesSubject.class).queryForEq("SubjectId", subjectId);
                            seriesIds = new ArrayList<String>(seriesSubjects.size());
                            for (SeriesSubject seriesSubject : seriesSubjects) {
                                seriesIds.add(seriesSubject.getSeriesId());
                            }
                            seriesQB.where().in("Id", seriesIds);
                            break;
                        case ORDER_BY:
                            LibraryFilter.OrderBy order = (LibraryFilter.OrderBy) libraryFilter.getFilter(filter);
                            switch (order) {
                                case TITLE:
                                    seriesQB.orderBy("Title", true);
                                    break;
                                case AUTHOR:
                                    // The author join is added only once, so the sort column
                                    // belongs to the same joined builder on every pass.
                                    if (authorQB == null) {
                                        authorQB = databaseHelper.getDao(Author.class).queryBuilder();
                                        seriesQB.join(authorQB);
                                    }
                                    authorQB.orderBy("Name", true);
                                    break;
                                case IMPORT_DATE:
                                    if (documentQB == null) {
                                        documentQB = databaseHelper.getDao(LibraryDocument.class).queryBuilder();
                                        seriesQB.join(documentQB).distinct();
                                    }
                                    // The raw subquery keeps, for each series, only the document
                                    // with the newest ImportDate. The join therefore yields one
                                    // row per series, ordered newest import first.
                                    documentQB.where().raw("Document.id = (Select Id from Document where Series.Id = SeriesId ORDER BY ImportDate DESC limit 1)");
                                    documentQB.orderBy("ImportDate", false);
                                    break;
                                case READ_DATE:
                                    if (documentQB == null) {
                                        documentQB = databaseHelper.getDao(LibraryDocument.class).queryBuilder();
                                        seriesQB.join(documentQB).distinct();
                                    }
                                    // Same pattern as the import-date case, keyed on LastReadDate,
                                    // so the most recently read series comes first.
                                    documentQB.where().raw("Document.id = (Select Id from Document where Series.Id = SeriesId ORDER BY LastReadDate DESC limit 1)");
                                    documentQB.orderBy("LastReadDate", false);
                                    break;
                            }
                            break;
                    }
                }
                List<Series> result = null;

                long t2 = System.currentTimeMillis();

                // Phrase filters run after the SQL query. A series is kept when
                // BidiClassifier.indexOf finds the phrase in its title, called with false as its
                // third argument.
                String subjectToFilter = (String) libraryFilter.getFilter(LibraryFilter.Filter.SEARCH_PHRASE_SUBJECT);
                if (!StringChecks.isEmpty(subjectToFilter)) {
                    List<Series> series = seriesQB.query();

                    result = new ArrayList<Series>();

                    for (Series s : series) {
                        String title = s.getTitle();
                        if (BidiClassifier.indexOf(title, subjectToFilter, false) >= 0) {
                            result.add(s);
                        }
                    }
                    long t3 = System.currentTimeMillis();
                    String.valueOf(t3 - t2);
                }

                // The author phrase is matched against every stored author's name. Then each
                // series from a fresh run of the same query is kept when its author is among those
                // matches. Matches are appended to the list the title pass may already have
                // filled.
                String authorToFilter = (String) libraryFilter.getFilter(LibraryFilter.Filter.SEARCH_PHRASE_AUTHOR);
                if (!StringChecks.isEmpty(authorToFilter)) {
                    List<Author> selectedAuthors = new ArrayList<Author>();
                    try {
                        Dao<Author, String> authorDao = databaseHelper.getDao(Author.class);
                        List<Author> authors = authorDao.queryForAll();
                        for (Author author : authors) {
                            String title = author.getName();
                            if (BidiClassifier.indexOf(title, authorToFilter, false) >= 0) {
                                selectedAuthors.add(author);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    List<Series> series = seriesQB.query();
                    if (result == null) {
                        result = new ArrayList<Series>();
                    }
                    for (Series s : series) {
                        if (selectedAuthors.contains(s.getAuthor())) {
                            result.add(s);
                        }
                    }
                    long t3 = System.currentTimeMillis();
                    String.valueOf(t3 - t2);
                }

                // When neither phrase is set, result stays null and control falls through to the
                // plain query.
                if (result != null) {
                    return result;
                }
            }

            return seriesQB.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public int countSeries() {
        try {
            // The long count is narrowed to int. 0 is returned on error as well as for an empty
            // table.
            return (int) databaseHelper.getDao(Series.class).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<Series> getSeriesOnShelf(int shelfId) {
        try {
            QueryBuilder<Series, ?> seriesQB = databaseHelper.getDao(Series.class).queryBuilder();
            QueryBuilder<ShelfSeries, ?> shelfSeries = databaseHelper.getDao(ShelfSeries.class).queryBuilder();
            // ShelfId is compared with the Shelf loaded by getShelf, not with the integer itself.
            // When no shelf has that id, the comparison value is null.
            shelfSeries.where().eq("ShelfId", getShelf(shelfId));
            return seriesQB.join(shelfSeries).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Returns the book's comments oldest first by CreateTime and skips soft-deleted ones whose
     * Status is REMOVE. An error yields an empty list.
     */
    public List<Comment> getComments(String bookId) {
        try {
            QueryBuilder<Comment, ?> builder = databaseHelper.getDao(Comment.class).queryBuilder();
            Where<Comment, ?> where = builder.orderBy("CreateTime", true).where();
            where.eq("VolumeID", bookId);
            where.and();
            where.ne("Status", EventChange.REMOVE);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<Comment>();
        }
    }

    /**
     * Collects the ids of every document in the series, then fetches comments for all of them in
     * one IN query. Unlike getComments, an error returns null.
     */
    public List<Comment> getCommentsInSeries(String seriesId) {
        try {
            ArrayList<String> books = getDocumentIds(seriesId);
            QueryBuilder<Comment, ?> builder = databaseHelper.getDao(Comment.class).queryBuilder();
            Where<Comment, ?> where = builder.orderBy("CreateTime", true).where();
            where.in("VolumeID", books);
            where.and();
            where.ne("Status", EventChange.REMOVE);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Series getSeries(String seriesId) {
        try {
            Dao<Series, String> seriesDao = databaseHelper.getDao(Series.class);
            return seriesDao.queryForId(seriesId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves subject links to series ids first, then loads those series by id. An error returns
     * null rather than an empty list.
     */
    public List<Series> getSeriesBySubject(String subject) {
        try {
            List<SeriesSubject> seriesSubjects = databaseHelper.getDao(SeriesSubject.class).queryForEq("SubjectId", subject);
            List<String> seriesIds = new ArrayList<String>(seriesSubjects.size());
            for (SeriesSubject seriesSubject : seriesSubjects) {
                seriesIds.add(seriesSubject.getSeriesId());
            }
            Dao<Series, String> seriesDao = databaseHelper.getDao(Series.class);
            QueryBuilder<Series, String> seriesQB = seriesDao.queryBuilder();
            seriesQB.where().in("Id", seriesIds);
            return seriesDao.query(seriesQB.prepare());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<LibraryDocument> getAllDocuments() {
        try {
            Dao<LibraryDocument, String> documentDao = databaseHelper.getDao(LibraryDocument.class);
            return documentDao.queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public List<LibraryDocument> getDocumentsInSeries(String seriesId) {
        // A null or empty id gives an empty list without touching the database. Otherwise
        // documents come back ordered by serialNo ascending.
        if (StringChecks.isNotEmpty(seriesId)) {
            try {
                QueryBuilder<LibraryDocument, ?> docQB = databaseHelper.getDao(LibraryDocument.class).queryBuilder();
                docQB.orderBy("serialNo", true);
                Where<LibraryDocument, ?> where = docQB.where();
                where.eq("SeriesId", seriesId);
                return docQB.query();
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return Collections.emptyList();
    }

    public ArrayList<String> getAllDocumentIds() {
        List<LibraryDocument> volumes = getAllDocuments();
        ArrayList<String> result = new ArrayList<String>(volumes.size());
        for (LibraryDocument volume : volumes) {
            result.add(volume.getId());
        }
        return result;
    }

	/**
	 * Selects documents whose Flags hold every bit of the mask. Example: mask 6 matches Flags 6 or
	 * 7 but not 2, since 2 & 6 = 2, which differs from 6. A mask of 0 matches every document. An
	 * error gives an empty list.
	 */
	public ArrayList<String> getDocumentIdsWithFlags(int bitmask) {
        List<LibraryDocument> documents = Collections.emptyList();
        try {
            QueryBuilder<LibraryDocument, ?> docQB = databaseHelper.getDao(LibraryDocument.class).queryBuilder();
            docQB.where().raw("(Flags & " + String.valueOf(bitmask) + ") = " + String.valueOf(bitmask));
            documents = docQB.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ArrayList<String> result = new ArrayList<String>(documents.size());
        for (LibraryDocument volume : documents) {
            result.add(volume.getId());
        }
        return result;
    }

    public ArrayList<String> getDocumentIds(String seriesId) {
        List<LibraryDocument> volumes = getDocumentsInSeries(seriesId);
        ArrayList<String> result = new ArrayList<String>(volumes.size());
        for (LibraryDocument volume : volumes) {
            result.add(volume.getId());
        }
        return result;
    }

    /**
     * bookId is passed to getDocumentIds, which treats it as a series id. So marks for all
     * documents of that series are returned, sorted by volume, section and page, with REMOVE marks
     * left out.
     */
    public List<PageMark> getPageMarks(String bookId) {
        ArrayList<String> documentIds = getDocumentIds(bookId);
        try {
            QueryBuilder<PageMark, ?> builder = databaseHelper.getDao(PageMark.class).queryBuilder();
            Where<PageMark, ?> where = builder.orderBy("VolumeID", true)
                    .orderBy("SectionNumber", true)
                    .orderBy("PageNumber", true).where();
            where.in("VolumeID", documentIds);
            where.and();
            where.ne("Status", EventChange.REMOVE);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Matches the volume and page number, plus either the section title or the section number. The
     * first hit is returned whatever its Status, so soft-deleted marks are found too. Any
     * exception gives null.
     */
    public PageMark findPageMark(String bookId, int section, String currentSection, String pageNo) {
        try {
            QueryBuilder<PageMark, ?> builder = databaseHelper.getDao(PageMark.class).queryBuilder();
            Where where = builder.where();
            where.and(where.eq("VolumeID", bookId)
                    , where.eq("PageNumber", pageNo)
                    , where.or(where.eq("SectionTitle", currentSection), where.eq("SectionNumber", section)));
            return builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LibraryDocument getDocument(String id) {
        LibraryDocument document = null;
        try {
            Dao<LibraryDocument, String> documentDao = databaseHelper.getDao(LibraryDocument.class);
            document = documentDao.queryForId(id);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return document;
    }

	/**
	 * SeriesSubject is cleared before Subject and refilled after it. The event is posted and true
	 * is returned only after both batch inserts succeed. Any exception returns false.
	 */
	public boolean replaceSubjects(List<Subject> subjects, List<SeriesSubject> seriesSubjects) {
        boolean result = false;
        try {
            TableUtils.clearTable(databaseHelper.getConnectionSource(), SeriesSubject.class);
            TableUtils.clearTable(databaseHelper.getConnectionSource(), Subject.class);

            Dao<Subject, Integer> subjectDao = databaseHelper.getDao(Subject.class);
            BatchInsertTask insertTask = new BatchInsertTask(subjects, subjectDao);
            subjectDao.callBatchTasks(insertTask);

            Dao<SeriesSubject, Integer> seriesSubjectDao = databaseHelper.getDao(SeriesSubject.class);
            BatchInsertTask batchSaver = new BatchInsertTask(seriesSubjects, seriesSubjectDao);
            seriesSubjectDao.callBatchTasks(batchSaver);

            EventBus.getDefault().post(LibraryEvent.SUBJECTS_UPDATED);

            result = true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates a new mark, or revives the one findPageMark returns by setting its status back to
     * ADD. A revived mark keeps its old text. Returns the mark's id, or -1 on any exception.
     */
    public int addPageMark(String bookId, int section, String currentSection, String pageNo, String text) {
        try {
            Dao<PageMark, Integer> dao = databaseHelper.getDao(PageMark.class);
            PageMark mark = findPageMark(bookId, section, currentSection, pageNo);
            if (mark == null) {
                mark = new PageMark(bookId, section, currentSection, pageNo, text, EventChange.ADD);
                dao.create(mark);
            } else {
                mark.setStatus(EventChange.ADD);
            }
            dao.createOrUpdate(mark);
            EventBus.getDefault().post(ResearchEvent.PAGE_MARKS_CHANGE);
            return mark.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * This is a soft delete: the row stays, with Status REMOVE and a fresh ModifiedTime, so
     * queries filtering on Status hide it. PAGE_MARKS_CHANGE is posted only when fromColor is
     * true.
     */
    public void removePageMark(int markId, boolean fromColor) {
        try {
            Dao<PageMark, Integer> dao = databaseHelper.getDao(PageMark.class);
            UpdateBuilder<PageMark, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().idEq(markId);
            updateBuilder.updateColumnValue("Status", EventChange.REMOVE);
            updateBuilder.updateColumnValue("ModifiedTime", DateTime.now());
            updateBuilder.update();
            if (fromColor)
                EventBus.getDefault().post(ResearchEvent.PAGE_MARKS_CHANGE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getPageMarkId(String bookId, int section, String currentSection, String pageNo) {
        PageMark mark = findPageMark(bookId, section, currentSection, pageNo);
        // A mark found with Status REMOVE counts as absent and gives -1, as does no match.
        return mark != null && mark.getStatus() != EventChange.REMOVE ? mark.getId() : -1;
    }

    /**
     * Hard delete of every mark in the listed volumes, whatever their status. Returns false only
     * on a SQLException.
     */
    public boolean deletePageMarksByVolumes(List<String> volumeList) {
        try {
            DeleteBuilder deleteBuilder = databaseHelper.getDao(PageMark.class).deleteBuilder();
            deleteBuilder.where().in("VolumeID", volumeList);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Falls back to the ".valrito.jpg" cover when the plain ".jpg" one is missing.
    public static String getCoverUri(String guid) {
        // A null or empty guid returns null. Otherwise a file URI is returned even when neither
        // image exists. bookDirectory also creates the series folder as a side effect.
        if (!StringChecks.isEmpty(guid)) {
            File rightCoverImage = new File(bookDirectory(guid).getAbsolutePath() + File.separator + guid + ".jpg");
            File wrongCoverImage = new File(bookDirectory(guid).getAbsolutePath() + File.separator + guid + ".valrito.jpg");
            if (!rightCoverImage.exists()) {
                rightCoverImage = wrongCoverImage;
            }
            return Uri.fromFile(rightCoverImage).toString();
        }
        return null;
    }

    /**
     * Looks for the shelf titled FAVORITE_BOOK and creates one from new Shelf(0) when none is
     * found. Unlike most methods, it calls ensureOpen itself. Returns null when both the lookup
     * and the creation fail.
     */
    public Shelf getFavoriteShelf() {
        Shelf favoriteShelf = null;
        ensureOpen();
        try {
            favoriteShelf = databaseHelper.getDao(Shelf.class).queryBuilder()
                    .where().eq("Title", "FAVORITE_BOOK")
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (favoriteShelf == null) {
            try {
                favoriteShelf = databaseHelper.getDao(Shelf.class).createIfNotExists(new Shelf(0));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteShelf;
    }

    public Shelf getShelf(int id) {
        Shelf shelf = null;
        try {
            Dao<Shelf, Integer> shelfDao = databaseHelper.getDao(Shelf.class);
            shelf = shelfDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return shelf;
    }

    /**
     * shelf must be non-null, because its id is read outside the try. Returns true when at least
     * one link row pairs that shelf id with the series.
     */
    public boolean isSeriesOnShelf(Shelf shelf, Series series) {
        int shelfId = shelf.getId();
        try {
            Dao<ShelfSeries, Integer> shelfSeriesDao = databaseHelper.getDao(ShelfSeries.class);
            long count = shelfSeriesDao.queryBuilder()
                    .where()
                    .eq("ShelfId", shelfId)
                    .and()
                    .eq("SeriesId", series)
                    .countOf();
            return count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The path is the series' book directory plus the document id, with .db for MBK and .pdf for
     * any other format. The series id comes from DocumentIds.getSeriesId, not from the database.
     */
    public static File getDocumentFile(String documentId, DocFormat fileExtension) {
        String seriesId = DocumentIds.getSeriesId(documentId);
        return new File(bookDirectory(seriesId).getAbsolutePath() + File.separator + documentId +
                (fileExtension == DocFormat.MBK ? ".db":".pdf"));
    }

    /**
     * Three checks run in order: a library row must exist (else IllegalArgumentException), the
     * file must exist (else FileNotFoundException), and the series key must match (else
     * IllegalAccessException). Only then is the path returned.
     */
    public String getDocumentPath(String documentId, DocFormat fileExtension) throws FileNotFoundException, IllegalAccessException {
        LibraryDocument document = getDocument(documentId);
        if(document == null){
            throw new IllegalArgumentException("no document was found in library correspond to document id: "+documentId);
        }
        File documentFile = getDocumentFile(document.getId(), fileExtension);
        if (!documentFile.exists()) {
            throw new FileNotFoundException("document source file was not found:" + documentFile.getPath());
        }
        String seriesId = DocumentIds.getSeriesId(documentId);
        // The match holds because importDocument and the version-3 upgrade both store exactly this
        // encryption as the key. Arrays.equals compares the bytes.
        if (!Arrays.equals(getSeries(seriesId).getKey(), CipherStore.getInstance().encryptText(seriesId))) {
            throw new IllegalAccessException("document source file was corrupted:" + documentFile.getPath());
        }
        return documentFile.getPath();
    }

    /**
     * Going through getDocumentPath applies the same existence and key checks before the MBK file
     * is opened.
     */
    public Document openMbkDocument(String documentId) throws FileNotFoundException, IllegalAccessException {
        String documentPath = getDocumentPath(documentId, DocFormat.MBK);
        return Documents.createDocument(context, documentPath, DictionaryDecoderFactory.getInstance());
    }

    /**
     * Picks the series' document with the latest ModifiedDate and returns its DocumentInfo. A SQL
     * error returns null.
     */
    public DocumentInfo getLatestDocumentInfo(Series series) {
        DocumentInfo info = null;
        try {
            Dao<LibraryDocument, String> documentContentDao = databaseHelper.getDao(LibraryDocument.class);
            LibraryDocument document = documentContentDao.queryBuilder().orderBy("ModifiedDate", false)
                    .where().eq("SeriesId", series)
                    .queryForFirst();
            info = document.getDocumentInfo();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Created on first use, so every caller, including getCoverUri and getDocumentFile, can leave
     * an empty series folder behind.
     */
    public static File bookDirectory(String guid) {
        File file = StorageDirs.getDirectory("books");
        File directory = new File(file.getAbsolutePath() + File.separator + guid);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Uses the unfiltered getSeries, so the ids are unsorted, and the list is empty on error.
     */
    public ArrayList<String> getSeriesIds() {
        List<Series> series = getSeries((LibraryFilter) null);
        ArrayList<String> result = new ArrayList<String>(series.size());
        for (Series s : series) {
            result.add(s.getSeriesId());
        }
        return result;
    }

    /**
     * Stores the read date and the position from the page's top part title and number. It
     * increments the read count and posts SeriesUpdateEvent. An unknown bookId does nothing, and
     * any exception is printed and swallowed.
     */
    public void updateLastRead(String bookId, Date lastReadDate, Page page) {
        Dao<LibraryDocument, String> documentDao;
        try {
            documentDao = databaseHelper.getDao(LibraryDocument.class);
            final LibraryDocument document = documentDao.queryForId(bookId);

            if (document != null) {
                document.setLastReadDate(lastReadDate);
                document.setLastReadPosition(page.getTopPart().getTitle(), page.getNumber());
                int readCount = document.getReadCount();
                document.setReadCount(readCount + 1);
                documentDao.createOrUpdate(document);

                EventBus.getDefault().post(new SeriesUpdateEvent(document.getSeries()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For PBK, opens the PDF with MuPDF, supplying a password derived from the document id only
     * when the file needs one. It returns null when the file cannot be opened or authenticated.
     * For MBK, returns the opened document's TOC. Other formats return null.
     */
    public TocNode getTableOfContents(DocumentInfo documentInfo, DocFormat fileExtension) throws FileNotFoundException, IllegalAccessException {
        switch (fileExtension) {
            case PBK:
                OutlineTree.SeriesOutline.OutlineNode rootNode = null;
                String documentPath = getDocumentPath(documentInfo.getId(), fileExtension);
                OutlineItem outlineItem = OutlineTree.rootItem;
                try {
                    MuPDFCore core = MuPDFCore.openDocument(context, documentPath, null, null);
                    // getDocumentPath is called before this try, so its key and file checks throw
                    // to the caller instead of being caught here.
                    if (core != null && (!core.needsPassword()
                            || core.authenticatePassword(CipherStore.getInstance().codec.derivePdfPassword(documentInfo.getId())))) {
                        OutlineTree.SeriesOutline outline = new OutlineTree.SeriesOutline(documentInfo, core.getOutline());
                        rootNode = outline.new OutlineNode(0, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return rootNode;
            case MBK:
                return openMbkDocument(documentInfo.getId()).getTOC();
        }
        return null;
    }

    /**
     * Opens library.db in the root storage directory at schema version 16. An existing file with a
     * lower version goes through onUpgrade when first opened.
     */
    public final class LibraryDatabaseHelper extends OrmLiteSqliteOpenHelper {

        public LibraryDatabaseHelper(Context context) {
            super(context, StorageDirs.getDirectory("") + File.separator + "library.db", null, 16);
        }

        @Override
        public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, Author.class);
                TableUtils.createTableIfNotExists(connectionSource, Publisher.class);
                TableUtils.createTableIfNotExists(connectionSource, Series.class);
                TableUtils.createTableIfNotExists(connectionSource, LibraryDocument.class);
                TableUtils.createTableIfNotExists(connectionSource, Shelf.class);
                TableUtils.createTableIfNotExists(connectionSource, ShelfSeries.class);
                TableUtils.createTableIfNotExists(connectionSource, Subject.class);
                TableUtils.createTableIfNotExists(connectionSource, SeriesSubject.class);
                TableUtils.createTableIfNotExists(connectionSource, PageMark.class);
                TableUtils.createTableIfNotExists(connectionSource, Owner.class);
                TableUtils.createTableIfNotExists(connectionSource, SeriesOwner.class);
                TableUtils.createTableIfNotExists(connectionSource, Comment.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // Applies only to version 3. It rebuilds Series with Key and Ownership columns,
                // copies the old columns across, and recreates both title indexes. _Series_old is
                // left in the database.
                if (oldVersion == 3) {
                    db.beginTransaction();

                    String sql;

                    sql = "ALTER TABLE \"main\".\"Series\" RENAME TO \"_Series_old\";";
                    db.execSQL(sql);

                    sql = "DROP INDEX \"main\".\"Series_ShortTitle_idx\";";
                    db.execSQL(sql);

                    sql = "DROP INDEX \"main\".\"Series_Title_idx\";";
                    db.execSQL(sql);

                    sql = "CREATE TABLE \"main\".\"Series\" (\"AuthorId\"  VARCHAR NOT NULL,\"Id\"  VARCHAR,\"Language\"  VARCHAR NOT NULL,\"ModifiedDate\"  VARCHAR NOT NULL,\"PublisherId\"  VARCHAR NOT NULL,\"Title\"  VARCHAR NOT NULL,\"ShortTitle\"  VARCHAR NOT NULL,\"SerialCount\"  INTEGER NOT NULL,\"Key\"  BLOB,\"Ownership\"  BLOB,PRIMARY KEY (\"Id\" ASC));";
                    db.execSQL(sql);

                    sql = "INSERT INTO \"main\".\"Series\" (\"AuthorId\", \"Id\", \"Language\", \"ModifiedDate\", \"PublisherId\", \"Title\", \"ShortTitle\", \"SerialCount\") SELECT \"AuthorId\", \"Id\", \"Language\", \"ModifiedDate\", \"PublisherId\", \"Title\", \"ShortTitle\", \"SerialCount\" FROM \"_Series_old\";";
                    db.execSQL(sql);

                    sql = "CREATE INDEX \"main\".\"Series_ShortTitle_idx\" ON \"Series\" (\"ShortTitle\" ASC);";
                    db.execSQL(sql);

                    sql = "CREATE INDEX \"main\".\"Series_Title_idx\" ON \"Series\" (\"Title\" ASC);";
                    db.execSQL(sql);

                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // The copy left Key empty on every row. So after the commit, each series is
                    // given its encrypted series id as a key, which getDocumentPath checks.
                    Dao<Series, String> seriesDao = getDao(Series.class);
                    List<Series> series = seriesDao.queryForAll();
                    for (Series s : series) {
                        s.setKey(CipherStore.getInstance().encryptText(s.getSeriesId()));
                        seriesDao.createOrUpdate(s);
                    }
                }
                // The link tables are dropped so onCreate recreates them with the current layout.
                // Their rows are not carried over.
                if (oldVersion < 13) {
                    TableUtils.dropTable(connectionSource, SeriesSubject.class, true);
                    TableUtils.dropTable(connectionSource, SeriesOwner.class, true);
                }
                // This must run after the drops and before the ALTER steps below, which expect
                // Document and Comment to exist.
                onCreate(db);
                if (oldVersion < 11) {
                    // Each later step checks first, so a column or index that already exists is
                    // left alone, whichever version the database started from.
                    if (!SqliteSchemas.tableHasColumn(db, "Document", "Flags")) {
                        String sql = "ALTER TABLE Document ADD COLUMN Flags INTEGER DEFAULT 0;";
                        db.execSQL(sql);
                    }
                }

                if (oldVersion < 12) {
                    if (!SqliteSchemas.tableHasColumn(db, "Comment", "SectionNumber")) {
                        String sql = "ALTER TABLE Comment ADD COLUMN SectionNumber INTEGER DEFAULT 0;";
                        db.execSQL(sql);
                    }
                }

                if (oldVersion < 14) {
                    if (!SqliteSchemas.indexExists(db, "Subject", "Subject_Name_idx")) {
                        String sql = "CREATE INDEX Subject_Name_idx ON Subject (\"Name\" ASC);";
                        db.execSQL(sql);
                    }
                    if (!SqliteSchemas.indexExists(db, "Owner", "Owner_Name_idx")) {
                        String sql = "CREATE INDEX Owner_Name_idx ON Owner (\"Name\" ASC);";
                        db.execSQL(sql);
                    }
                }

                if (oldVersion < 15) {
                    if (!SqliteSchemas.tableHasColumn(db, "Comment", "Story")) {
                        // The new Story column defaults to MainText's ordinal, so existing
                        // comments count as main text.
                        String sql = "ALTER TABLE Comment ADD COLUMN Story INTEGER DEFAULT " + Story.MainText.ordinal() + ";";
                        db.execSQL(sql);
                    }
                }

                if (oldVersion < 16) {
                    // Adds the Ownership column only when the version-3 rebuild or an earlier run
                    // has not already created it.
                    if (!SqliteSchemas.tableHasColumn(db, "Series", "Ownership")) {
                        String sql = "ALTER TABLE Series ADD COLUMN Ownership BLOB;";
                        db.execSQL(sql);
                    }

                    Dao<Series, String> seriesDao = getDao(Series.class);
                    List<Series> series = seriesDao.queryForAll();
                    for (Series s : series) {
                        s.setOwnership(Ownership.PURCHASED);
                    }

                    ConfigMigrator.applyOwnership(null);
                }

                // Sync timestamps start at upgrade time. Page-mark and comment times are stored as
                // Timestamp values. Series subject and owner times are stored as Gson JSON, the
                // same form importDocument writes.
                if (oldVersion < 13) {
                    Configuration config = Configuration.getInstance();
                    Timestamp initialTimestamp = new Timestamp(DateTime.now().getTime());
                    config.setConfigValue(ConfigKey.PAGE_MARK_SYNC_TIME, initialTimestamp);
                    config.setConfigValue(ConfigKey.COMMENT_SYNC_TIME, initialTimestamp);
                    config.setConfigValue(ConfigKey.SERIES_SUBJECT_TIMESTAMP, new Gson().toJson(initialTimestamp));
                    config.setConfigValue(ConfigKey.SERIES_OWNER_TIMESTAMP, new Gson().toJson(initialTimestamp));

                    NoorSyncAdapter.requestSync(119, null);
                }

            } catch (Exception e) {
                // Any failure aborts the upgrade with a RuntimeException.
                throw new RuntimeException(e);
            }
        }

        /**
         * Deletes every row from the same twelve tables onCreate creates, but keeps the tables.
         * Any failure becomes a RuntimeException.
         */
        public void clearAllTables() {
            try {
                ConnectionSource connectionSource = getConnectionSource();
                TableUtils.clearTable(connectionSource, Author.class);
                TableUtils.clearTable(connectionSource, Publisher.class);
                TableUtils.clearTable(connectionSource, Series.class);
                TableUtils.clearTable(connectionSource, LibraryDocument.class);
                TableUtils.clearTable(connectionSource, Shelf.class);
                TableUtils.clearTable(connectionSource, ShelfSeries.class);
                TableUtils.clearTable(connectionSource, Subject.class);
                TableUtils.clearTable(connectionSource, SeriesSubject.class);
                TableUtils.clearTable(connectionSource, PageMark.class);
                TableUtils.clearTable(connectionSource, Owner.class);
                TableUtils.clearTable(connectionSource, SeriesOwner.class);
                TableUtils.clearTable(connectionSource, Comment.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static final class ShelfSeriesChangeEvent {
        public Shelf shelf;
        public Series series;
        public EventChange change;

        public ShelfSeriesChangeEvent(Shelf shelf, Series series, EventChange change) {
            this.shelf = shelf;
            this.series = series;
            this.change = change;
        }
    }

    /**
     * importDocument posts this with ADD when a series reaches its first document.
     */
    public static final class SeriesChangeEvent {
        public Series series;
        public EventChange change;

        public SeriesChangeEvent(Series series, EventChange change) {
            Bundle bundle = Bundle.EMPTY;
            this.series = series;
            this.change = change;
        }
    }

    /**
     * This is an inner class, so each instance holds a reference to the provider that built it.
     * updateLastRead posts it after saving a read position.
     */
    public final class SeriesUpdateEvent {
        public Series series;

        public SeriesUpdateEvent(Series series) {
            this.series = series;
        }
    }

    /**
     * Empties every table, closes the helper and drops it, then posts SERIES_CLEARED. The next
     * getInstance call reopens a helper. Methods called directly on this provider before then find
     * databaseHelper null.
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void clearSeries() {
        if (ensureOpen()) {
            databaseHelper.clearAllTables();
            databaseHelper.close();
        }
        this.databaseHelper = null;
        EventBus.getDefault().post(LibraryEvent.SERIES_CLEARED);
    }

    /**
     * Soft delete: the comment is saved with Status REMOVE through createOrUpdate, so a comment
     * not yet stored is inserted already removed. COMMENTS_CHANGE is posted only when fromColor is
     * true.
     */
    public boolean removeComment(Comment comment, boolean fromColor) {
        boolean success = false;
        try {
            Dao<Comment, Integer> dao = databaseHelper.getDao(Comment.class);
            comment.setStatus(EventChange.REMOVE);
            dao.createOrUpdate(comment);
            success = true;
            if (fromColor)
                EventBus.getDefault().post(ResearchEvent.COMMENTS_CHANGE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Inserts or updates the comment and posts COMMENTS_CHANGE. Returns the same object on
     * success, or null on any exception.
     */
    public Comment saveComment(Comment comment) {
        try {
            Dao<Comment, Integer> dao = databaseHelper.getDao(Comment.class);
            dao.createOrUpdate(comment);
            EventBus.getDefault().post(ResearchEvent.COMMENTS_CHANGE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return comment;
    }

    /**
     * Clears the mask bits on every document row, since no WHERE clause is set. Example: mask 4
     * gives ~4 = -5, so Flags 7 becomes 7 & -5 = 3.
     */
    public void clearDocumentFlags(int bitmask) {
        try {
            Dao<LibraryDocument, String> dao = databaseHelper.getDao(LibraryDocument.class);
            UpdateBuilder<LibraryDocument, String> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnExpression("Flags", "(Flags & " + String.valueOf(~bitmask) + ")");
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts series per subject through an inner join, so subjects without series are left out.
     * Rows are ordered by subject name. The ${...} placeholders are replaced with table and column
     * names before the query runs. Returns null on error.
     */
    public List<SubjectCount> getSubjectCounts() {
        List<SubjectCount> list = null;
        try {
            databaseHelper.getDao(SeriesSubject.class);
            Dao<Subject, String> dao = databaseHelper.getDao(Subject.class);
            GenericRawResults<SubjectCount> results = dao.queryRaw(
                    ("SELECT ${Subject}.${SubjectId}, ${Subject}.${SubjectName}, COUNT(${SeriesSubject}.${SSubjectId}) FROM ${Subject} " +
                    				"JOIN ${SeriesSubject} ON(${Subject}.${SubjectId} == " +
                    				"${SeriesSubject}.${SSubjectId}) " +
                    				"GROUP BY ${Subject}.${SubjectId}, ${Subject}.${SubjectName} " +
                    				"ORDER BY ${Subject}.${SubjectName}").replaceAll("\\$\\{Subject\\}", "Subject")
                            .replaceAll("\\$\\{SeriesSubject\\}", "SeriesSubject")
                            .replaceAll("\\$\\{SubjectId\\}", "Id")
                            .replaceAll("\\$\\{SubjectName\\}", "Name")
                            .replaceAll("\\$\\{SSubjectId\\}", "SubjectId"),
                    new DataType[] {DataType.STRING, DataType.STRING, DataType.INTEGER},
                    new SubjectCountRowMapper()
            );
            list = results.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }
}
