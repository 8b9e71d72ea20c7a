/*
 * Keeps the reader's library in a SQLite database reached through greenDAO sessions, and imports
 * book archives into a books folder on disk. One instance is created lazily by getInstance. Its
 * constructor opens the database, installs delete triggers and seeds creator roles, and every
 * later method reads or writes through the shared mSession. Import extracts a bookInfo database
 * from the archive and records its series, then extracts the other entries into the series folder,
 * registers each as a document with its creators and renames it to <docId>.db. Deletion, lookups,
 * sorted listings, grouping, tagging and cover loading all build file paths from the same
 * books/<seriesId>/<docId> layout.
 */
package org.valrito.sqlite.libraryservice;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valrito.bookserivce.DiskFullException;
import org.valrito.noorreader.NoorReaderApp;
import org.valrito.noorreader.R;
import org.valrito.sqlite.bookinfo.BookInfo;
import org.valrito.sqlite.dom.DbDocument;

import unnamed.AppSettings;
import unnamed.Archive;
import unnamed.ArchiveEntry;
import unnamed.ArchiveException;
import unnamed.BindOptions;
import unnamed.Book;
import unnamed.DocumentIds;
import unnamed.Creator;
import org.valrito.util.DateTime;
import unnamed.Document;
import unnamed.DocumentInfo;
import unnamed.DocumentSeries;
import unnamed.FileContentReader;
import unnamed.FileHelper;
import unnamed.StorageDirs;
import unnamed.LibraryService;
import unnamed.ResultList;
import unnamed.SeriesGroup;
import unnamed.SortOrder;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;

/**
 * Implements LibraryService with greenDAO entities. LibDocumentInfo is returned as DocumentInfo,
 * LibDocumentSeries as Book and DocumentSeries, and LibDocumentLog is passed in and out as
 * BindOptions, so callers hold live entity objects.
 */
public class SQLiteLibraryService implements LibraryService {

	// instance of singleton pattern
	private static SQLiteLibraryService singletonInstance;

	/**
	 * Open helper of the library database
	 */
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Dao session
	 */
	DaoSession mSession;

	/**
	 * Context to which reader service is attached.
	 */
	private Context mContext;

	/**
	 * Name of bookshelf database
	 */
	public static String LIBRARY_DB = "library.db";

	/**
	 * Delegates to findDocumentInfo, so the result is null when no row has this id.
	 */
	public DocumentInfo getDocumentInfo(String docId) {
		return findDocumentInfo(docId);
	}

	/**
	 * Private so instances come only from getInstance; Open runs here, so a SQLException while
	 * building the helper reaches the caller of getInstance.
	 */
	private SQLiteLibraryService(Context context) {
		this.mContext = context;

		Open();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; it is bound to the
	 * application context, not to any activity.
	 */
	public static synchronized SQLiteLibraryService getInstance() {

		if (singletonInstance == null)
			singletonInstance = new SQLiteLibraryService(
					NoorReaderApp.getContext());
		return singletonInstance;
	}

	/**
	 * Streams the file in 1024-byte chunks until read reports no more bytes; FileOutputStream
	 * creates newPath or truncates an existing file there.
	 */
	public void copy(String oldPath, String newPath) throws IOException {
		InputStream oldFile = new FileInputStream(oldPath);
		OutputStream newFile = new FileOutputStream(newPath);
		int length;
		byte[] buffer = new byte[1024];
		while ((length = oldFile.read(buffer)) > 0) {
			newFile.write(buffer, 0, length);
		}
		oldFile.close();
		newFile.close();
	}

	private void Open() {
		try {
			// The database file sits in the configured database folder rather than the default app
			// database directory, so the helper receives a full path.
			String path = AppSettings.getInstance().getDatabaseFolder()
					+ File.separator + LIBRARY_DB;
			mOpenHelper = new DaoMaster.DevOpenHelper(mContext, path, null);
		} catch (SQLException e) {
			throw e;
		}
		// The triggers and role rows below are created on every open; IF NOT EXISTS keeps the
		// repeated CREATE TRIGGER statements harmless.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		DaoMaster mMaster = new DaoMaster(mOpenHelper.getWritableDatabase());
		mSession = mMaster.newSession();
		// Before a document-creator link is removed, its creator row is removed too when no link
		// from another document still points at that creator.
		String sqlScript = "CREATE TRIGGER IF NOT EXISTS trgLibDocumentCreatorDelete "
				+ "BEFORE DELETE "
				+ "ON LibDocumentCreator "
				+ "FOR EACH ROW "
				+ "BEGIN "
				+ "DELETE FROM LibCreator WHERE LibCreator.NAID = OLD.NAID AND NOT EXISTS(SELECT * FROM LibDocumentCreator WHERE LibDocumentCreator.NDID<>OLD.NDID  AND LibDocumentCreator.NAID = OLD.NAID); "
				+ "END; ";
		db.execSQL(sqlScript);
		// Removing a series removes all its documents, which then fires the document triggers
		// below.
		sqlScript = "CREATE TRIGGER IF NOT EXISTS trgLibDocumentSeriesDelete "
				+ "BEFORE DELETE "
				+ "ON LibDocumentSeries "
				+ "FOR EACH ROW "
				+ "BEGIN "
				+ "DELETE FROM LibDocumentInfo WHERE LibDocumentInfo.NDSID = OLD.NDSID ; "
				+ "END";
		db.execSQL(sqlScript);
		// Runs before the document row goes, removing its creator links, log and tag links; those
		// link deletes in turn fire the creator and tag cleanup triggers.
		sqlScript = "CREATE TRIGGER IF NOT EXISTS trgLibDocumentInfoDelete_Before "
				+ " BEFORE DELETE "
				+ "ON LibDocumentInfo "
				+ "FOR EACH ROW "
				+ "BEGIN "
				+ "DELETE FROM LibDocumentCreator WHERE LibDocumentCreator.NDID = OLD.NDID ; "
				+ "DELETE FROM LibDocumentLog WHERE LibDocumentLog.NDID = OLD.NDID ; "
				+ "DELETE FROM LibDocumentTag WHERE LibDocumentTag.NDID = OLD.NDID ; "
				+ "END";
		db.execSQL(sqlScript);
		// AFTER DELETE is needed so the NOT EXISTS check no longer sees the row being deleted; the
		// series row goes once its last document is gone.
		sqlScript = "CREATE TRIGGER IF NOT EXISTS trgLibDocumentInfoDelete_After "
				+ " AFTER DELETE "
				+ "ON LibDocumentInfo "
				+ "FOR EACH ROW "
				+ "BEGIN "
				+ "DELETE FROM LibDocumentSeries WHERE LibDocumentSeries.NDSID = OLD.NDSID AND NOT EXISTS (SELECT * FROM LibDocumentInfo WHERE LibDocumentInfo.NDSID = OLD.NDSID ); "
				+ "END";
		db.execSQL(sqlScript);
		// Drops a tag once no other document still carries it, mirroring the creator cleanup.
		sqlScript = "CREATE TRIGGER IF NOT EXISTS trgLibDocumentTagDelete "
				+ " BEFORE DELETE "
				+ "ON LibDocumentTag "
				+ "FOR EACH ROW "
				+ "BEGIN "
				+ " DELETE FROM LibTag WHERE LibTag.TagId = OLD.TagId AND NOT EXISTS(SELECT * FROM LibDocumentTag WHERE LibDocumentTag.NDID <> OLD.NDID AND LibDocumentTag.TagId = OLD.TagId); "
				+ "END ";
		db.execSQL(sqlScript);

		// Insert Default Roles
		try {
			db.execSQL("INSERT INTO LibCreatorRole (RoleName) VALUES ('author');");
			db.execSQL("INSERT INTO LibCreatorRole (RoleName) VALUES ('translator');");
			db.execSQL("INSERT INTO LibCreatorRole (RoleName) VALUES ('publisher');");
		} catch (SQLException ex) {
		}
	}

	/**
	 * Closes the helper only; the singleton and mSession stay referenced, so later calls through
	 * getInstance use a closed database.
	 */
	public void close() {
		mOpenHelper.close();
	}

	/**
	 * Returns the id of the last document imported from the archive, or an empty string when no
	 * bookInfo entry or usable series was found.
	 */
	@Override
	public String importFrom(String cbx) throws CloneNotSupportedException,
			DiskFullException, ArchiveException {
		String docId = "";
		String booksFolder = getBooksFolder();
		long cbxSize = new File(cbx).length();
		long freeSpace = FileContentReader.getFreeSpace();
		// Free space must be strictly larger than the archive; a 10 MB archive with exactly 10 MB
		// free throws DiskFullException.
		if (freeSpace <= cbxSize) {
			throw new DiskFullException("Disk is full");
		}

		Archive cbxArchive = new Archive(cbx);
		java.util.List<ArchiveEntry> entries = cbxArchive.getEntries();

		String bookInfoPath = "";
		// Every entry whose name contains bookInfo and resolves inside the books folder is
		// extracted; with several matches, the last one's path is used.
		for (ArchiveEntry entry : entries) {
			if (entry.getName().contains("bookInfo")
					&& isInsideFolder(booksFolder, entry.getName())) {
				cbxArchive.extract(entry.getName(), booksFolder);
				bookInfoPath = booksFolder + File.separator + entry.getName();
			}
		}
		if (!bookInfoPath.equals("")) {
			SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(mContext, bookInfoPath,
					null);
			try {
			SQLiteDatabase bookInfoDb = helper.getReadableDatabase();
			org.valrito.sqlite.bookinfo.DaoMaster bookInfoMaster = new org.valrito.sqlite.bookinfo.DaoMaster(
					bookInfoDb);
			org.valrito.sqlite.bookinfo.DaoSession bookInfoSession = bookInfoMaster
					.newSession();
			// greenDAO's unique() returns null for no match and throws when more than one row has
			// a non-null NDSID.
			BookInfo bookInfo = bookInfoSession
					.getBookInfoDao()
					.queryBuilder()
					.where(org.valrito.sqlite.bookinfo.BookInfoDao.Properties.NDSID.isNotNull())
					.unique();

			if (bookInfo != null) {
				Long res = null;
				// The series id becomes a folder name, so it must resolve inside the books folder
				// before the series row is written.
				if (isInsideFolder(getBooksFolder(),
						String.valueOf(bookInfo.getNDSID()))) {
					res = addDocumentSeries(bookInfo);
				}
				// res stays null when the folder check fails, which skips extracting every other
				// entry.
				if (res != null) {
					File seriesFolder = new File(getBooksFolder()
							+ File.separator + bookInfo.getNDSID()
							+ File.separator);

					if (!seriesFolder.exists()) {
						seriesFolder.mkdir();
					}
					for (int i = 0; i < entries.size(); i++) {
						ArchiveEntry entry = entries.get(i);
						// bookInfo entries are skipped here because they were already handled
						// above, and each name must stay inside the series folder.
						if (!entry.getName().contains("bookInfo")
								&& isInsideFolder(seriesFolder.getAbsolutePath(),
										entry.getName())) {
							cbxArchive.extract(entry.getName(),
									seriesFolder.getAbsolutePath());
							String path = seriesFolder.getAbsolutePath()
									+ File.separator + entry.getName();

							// Only entries for which FileHelper.isValid reports false are opened
							// as documents; other extracted entries stay in the folder under their
							// own names.
							if (!FileHelper.isValid(FileHelper.toFile(path))) {
								Document doc = DbDocument.createDocument(
										mContext, path);

								// docId is taken before insertion, so it is returned even when
								// addDocument yields null.
								docId = doc.getDocumentInfo().getId();

								Long result = addDocument(doc);
								if (result != null) {

									Iterable<Creator> creators = doc
											.getDocumentInfo().getCreators(null);
									for (Creator creator : creators) {
										addCreator(creator, docId);
									}
								}
								// Renaming to <docId>.db yields the path that getDocumentFile and
								// deleteDocument later rebuild.
								File extractedFile = new File(path);
								extractedFile.renameTo(new File(seriesFolder
										+ File.separator + docId + ".db"));
							}
						}
					}
				}
			}
			} finally {
				// Runs even when reading fails: the helper is closed first so the extracted
				// bookInfo file and its SQLite journal can be deleted.
				helper.close();
				new File(bookInfoPath).delete();
				new File(bookInfoPath + "-journal").delete();
			}
		}
		return docId;
	}

	/**
	 * Resolves both paths canonically and requires the target to lie strictly below the folder;
	 * with folder /s/books, name ../x resolves to /s/x and fails, and an empty name resolves to
	 * the folder itself and also fails. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * False for a null id; otherwise true when a document row with this NDID exists, and unique()
	 * throws if several do.
	 */
	public boolean contains(String documentID) {
		if (documentID == null)
			return false;
		else {
			Query<LibDocumentInfo> libDocumentsInfoQuery = mSession.getLibDocumentInfoDao()
					.queryBuilder()
					.where(LibDocumentInfoDao.Properties.NDID.eq(documentID))
					.build();
			LibDocumentInfo libDocumentsInfo = libDocumentsInfoQuery.unique();
			if (libDocumentsInfo != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Copies the document's metadata into a new LibDocumentInfo and writes it with
	 * insertOrReplace, so re-importing the same document overwrites its row. A fresh log row is
	 * then written for it.
	 */
	public Long addDocument(Document doc) {
		DocumentInfo docInfo = doc.getDocumentInfo();

		LibDocumentInfo libDocInfo = new LibDocumentInfo();
		
		libDocInfo.setIdentifiers(docInfo.getIdentifiers());
		libDocInfo.setDocumentType(docInfo.getDocumentType());
		libDocInfo.setLanguageDao(docInfo.getLanguage().getCode());
		libDocInfo.setSerialNo(docInfo.getSerialNo());
		libDocInfo.setOwner(docInfo.getOwner());
		libDocInfo.setEdition(docInfo.getEdition());
		libDocInfo.setTitle(docInfo.getTitle());
		libDocInfo.setViewTitle(docInfo.getViewTitle());
		libDocInfo.setPublisher(docInfo.getPublisher());
		libDocInfo.setPublishDate(docInfo.getPublishDate());
		libDocInfo.setPublishPlace(docInfo.getPublishPlace());
		libDocInfo.setKeywords(docInfo.getKeywords());
		libDocInfo.setPageCount(doc.getPageCount());
		libDocInfo.setPrintNumber(docInfo.getPrintNumber());
		libDocInfo.setFullText(doc.isFullText());
		
		Long res = mSession.getLibDocumentInfoDao().insertOrReplace(libDocInfo);
		// The log starts on page 1 with rate 0 and both dates set to the same instant;
		// getLastReadDate relies on those equal dates to treat the document as never read.
		if (res != 0) {
			LibDocumentLog libDocLog = new LibDocumentLog();
			libDocLog.setNDID(libDocInfo.getNDID());
			libDocLog.setLastReadPage(1); // DEFAULT LAST READPAGE
			libDocLog.setRate(0); // DEFAULT RATE
			Date now = DateTime.now();
			libDocLog.setLastReadDate(now);
			libDocLog.setDownloadDate(now);
			libDocLog.setReadCount(0);
			libDocLog.setDescription(null);
			mSession.getLibDocumentLogDao().insertOrReplace(libDocLog);
		}
		return res;
	}

	/**
	 * insertOrReplace keyed by the bookInfo NDSID, so importing a series again overwrites its
	 * title, count and language.
	 */
	public Long addDocumentSeries(BookInfo bookInfo) {
		LibDocumentSeries libDocSeries = new LibDocumentSeries();
		libDocSeries.setNDSID(bookInfo.getNDSID());
		libDocSeries.setTitle(bookInfo.getTitle());
		libDocSeries.setViewTitle(bookInfo.getViewTitle());
		libDocSeries.setDocumentCount(bookInfo.getDocumentCount());
		libDocSeries.setLanguageDao(bookInfo.getLanguage());
		
		return mSession.getLibDocumentSeriesDao().insertOrReplace(libDocSeries);
	}

	/**
	 * Adds the creator row only when its NAID is new, then one document link per role. The result
	 * reflects the last step: with new creator and roles [author, translator] where the translator
	 * link already exists, res ends at 0 and false is returned; with no roles it is true only if
	 * the creator was newly inserted.
	 */
	public boolean addCreator(Creator creator, String docID) {
		Long res = 0l;
		if (!isCreator(creator.getNAID())) {
			LibCreator libCreator = new LibCreator();
			libCreator.setNAID(creator.getNAID());
			libCreator.setCreatorName(creator.getName());
			libCreator.setOtherNames(creator.getOtherNames());
			libCreator.setLanguageDao(creator.getLanguage().getCode());
			
			res = mSession.getLibCreatorDao().insertOrReplace(libCreator);
		} else {
			res = 0l;
		}

		Iterable<String> roles = creator.getRoles();
		for (String role : roles) {
			LibDocumentCreator lDcreator = new LibDocumentCreator();

			lDcreator.setNDID(docID);
			lDcreator.setNAID(creator.getNAID());
			lDcreator.setRoleId(LibCreatorRole.getCreatorRoleId(role));
			lDcreator.setMain(creator.isMainAuthor());
			lDcreator.setByUser(false);
			res = addDocumentCreator(lDcreator);
		}
		return res > 0;
	}

	/**
	 * Returns 0 when a link with the same document, creator and role already exists, so duplicate
	 * links are not written.
	 */
	private Long addDocumentCreator(LibDocumentCreator lDcreator) {
		if (!isDocumentCreator(lDcreator))
			return mSession.getLibDocumentCreatorDao().insertOrReplace(lDcreator);
		else
			return 0l;
	}

	/**
	 * Reuses the tag with this exact name or creates one, then writes the document link; true when
	 * the link insert returned a positive row id.
	 */
	public boolean addDocumentTag(String docId, String tag) {
		Long tagId = isTag(tag);
		if (tagId == null) {
			tagId = addTag(tag);
		}
		LibDocumentTag lDTag = new LibDocumentTag();
		lDTag.setNDID(docId);
		lDTag.setTagId(tagId);
		
		Long res = mSession.getLibDocumentTagDao().insertOrReplace(lDTag);
		return res > 0;
	}

	/**
	 * Uses plain insert and returns the new row id, which addDocumentTag stores as the link's
	 * TagId.
	 */
	private Long addTag(String tag) {
		LibTag libTag = new LibTag();
		libTag.setTagName(tag);
		libTag.setLastUseTime(null);
		return mSession.getLibTagDao().insert(libTag);
	}

	/**
	 * The BindOptions must be a LibDocumentLog or the cast throws ClassCastException; the update
	 * matches by the entity key and the method returns true whenever no exception escapes.
	 */
	@Override
	public boolean updateDocumentLog(BindOptions bindOptions) {
		LibDocumentLog log = (LibDocumentLog) bindOptions;
		log.getNDID();
		mSession.getLibDocumentLogDao().update(log);
		return true;
	}

	/**
	 * Deletes each document of the series, combining results with &= so one failure yields false
	 * without stopping the loop; a series with no documents returns true and its row is left in
	 * place.
	 */
	@Override
	public boolean deleteDocumentSeries(String docSeriesId) {
		boolean result;
		try {
			result = true;
			List<DocumentInfo> docsInfo = getDocumentsInfo(docSeriesId);
			for (DocumentInfo documentInfo : docsInfo) {
				result &= deleteDocument(documentInfo.getId());
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	public boolean deleteDocument(String docId) {
		boolean result;
		try {
			// The series id is derived from the document id, and both the database rows and the
			// file path rely on it.
			String seriesId = DocumentIds.getSeriesId(docId);
			// This delete fires the triggers, which remove the log, creator and tag links and,
			// when no documents remain, the series row.
			mSession.getLibDocumentInfoDao().deleteByKey(docId);
			mSession.getLibDocumentLogDao().deleteByKey(docId);

			File docFile = new File(getBooksFolder() + File.separator
					+ seriesId + File.separator + docId + ".db");
			StorageDirs.delete(docFile);

			File docFolder = new File(getBooksFolder() + File.separator
					+ seriesId);
			// When the series folder is missing, listFiles returns null and the exception makes
			// the method return false after the rows were already removed.
			if (docFolder.listFiles().length == 0)
				StorageDirs.delete(docFolder);

			// Once no document remains, the series row and its folder are deleted.
			List<DocumentInfo> docInfos = getDocumentsInfo(seriesId);
			if (docInfos.size() == 0) {

				mSession.getLibDocumentSeriesDao().deleteByKey(seriesId);
				docFolder = new File(getBooksFolder() + File.separator
						+ seriesId);
				StorageDirs.delete(docFolder);
			}
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Deleting the link by key fires the trigger that drops the creator when no other document
	 * uses it.
	 */
	public boolean deleteDocumentCreator(Long NDCID) {
		boolean result;
		try {
			mSession.getLibDocumentCreatorDao().deleteByKey(NDCID);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns true whenever the tag name exists, whether or not a link row matched; delete targets
	 * the link built from this document and tag id.
	 */
	public boolean deleteDocumentTag(String docId, String tag) {
		boolean result;
		Long tagId = isTag(tag);
		if (tagId != null) {
			LibDocumentTag lDTag = new LibDocumentTag();
			lDTag.setNDID(docId);
			lDTag.setTagId(tagId);
			mSession.getLibDocumentTagDao().delete(lDTag);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the first row of getLastReadDate, which is ordered by LastReadDate ascending; when
	 * nothing has been read, the series' first document is returned, or null for an empty series.
	 */
	@Override
	public DocumentInfo getLastReadDocument(Book series) {
		if (series == null)
			throw new IllegalArgumentException("the seriesInfo parameter "
					+ "can not be null");

		// first: find the read documents of the 'series' id
		final List<LibDocumentInfo> docs = getLastReadDate(series);
		if (docs != null && docs.size() > 0)
			return docs.get(0);
		// else return the first document of the series
		else {

			List<DocumentInfo> docInfos = getInstance()
					.getDocumentSeries(series.getId()).getDocumentsInfo();
			return series != null && docInfos.size() > 0 ? docInfos.get(0)
					: null;
		}
	}

	/**
	 * queryRawCreate appends each clause to greenDAO's select of the series table aliased T. GROUP
	 * BY collapses multi-document series to one row, the inner joins drop series without a main
	 * creator or without log rows, and every ordering is ascending. Sort orders without a case
	 * return null.
	 */
	@Override
	public List<Book> getSeriesInfos(SortOrder sortOrder) {
		// instance dao of SeriesInfo
		LibDocumentSeriesDao seriesInfoDao = mSession
				.getLibDocumentSeriesDao();
		ResultList<Book> list = null;

		switch (sortOrder) {
		case TITLE:
			LazyList<LibDocumentSeries> rawDocInfos = seriesInfoDao
					.queryRawCreate(
							" GROUP BY T.NDSID\n"
									+ "ORDER BY T.Title ")
					.listLazy();
			list = new ResultList<Book>(rawDocInfos);
			break;

		case AUTHOR:
			rawDocInfos = seriesInfoDao
					.queryRawCreate(
							" INNER JOIN LibDocumentInfo on T.NDSID = LibDocumentInfo.NDSID \n"
									+ "INNER JOIN LibDocumentCreator on LibDocumentInfo.NDID = LibDocumentCreator.NDID and LibDocumentCreator.isMain > 0 \n"
									+ "INNER JOIN LibCreator on LibCreator.NAID = LibDocumentCreator.NAID\n"
									+ "GROUP BY LibDocumentInfo.NDSID\n"
									+ "ORDER BY LibCreator.CreatorName ").listLazy();
			list = new ResultList<Book>(rawDocInfos);
			break;

		case RATE:
			rawDocInfos = seriesInfoDao
					.queryRawCreate(
							" INNER JOIN LibDocumentInfo on T.NDSID = libdocumentinfo.NDSID \n"
									+ "INNER JOIN LibDocumentLog on LibDocumentLog.NDID = libdocumentinfo.NDID \n"
									+ "GROUP BY LibDocumentInfo.NDSID\n"
									+ "ORDER BY LibDocumentLog.Rate ").listLazy();
			list = new ResultList<Book>(rawDocInfos);
			break;

		case READ_DATE:
			rawDocInfos = seriesInfoDao
					.queryRawCreate(
							" INNER JOIN LibDocumentInfo on T.NDSID = libdocumentinfo.NDSID \n"
									+ "INNER JOIN LibDocumentLog on LibDocumentLog.NDID = libdocumentinfo.NDID \n"
									+ "GROUP BY LibDocumentInfo.NDSID\n"
									+ "ORDER BY LibDocumentLog.LastReadDate ").listLazy();
			list = new ResultList<Book>(rawDocInfos);
			break;

		case DOWNLOAD_DATE:
			rawDocInfos = seriesInfoDao
					.queryRawCreate(
							" INNER JOIN LibDocumentInfo on T.NDSID = libdocumentinfo.NDSID \n"
									+ "INNER JOIN LibDocumentLog on LibDocumentLog.NDID = libdocumentinfo.NDID \n"
									+ "GROUP BY LibDocumentInfo.NDSID\n"
									+ "ORDER BY LibDocumentLog.DownloadDate ").listLazy();
			list = new ResultList<Book>(rawDocInfos);
			break;

		default:
			break;
		}

		return list;
	}

	/**
	 * Returns the first series row with this id, or null when none matches.
	 */
	public Book getSeriesInfo(String docSeriesId) {
		List<LibDocumentSeries> dsiList = mSession
				.getLibDocumentSeriesDao().queryBuilder()
				.where(LibDocumentSeriesDao.Properties.NDSID.eq(docSeriesId)).list();

		return dsiList != null && dsiList.size() > 0 ? dsiList.get(0) : null;
	}

	/**
	 * Same lookup as getSeriesInfo, typed as DocumentSeries so callers can reach its documents.
	 */
	public DocumentSeries getDocumentSeries(String docSeriesId) {
		List<LibDocumentSeries> dsiList = mSession
				.getLibDocumentSeriesDao().queryBuilder()
				.where(LibDocumentSeriesDao.Properties.NDSID.eq(docSeriesId))
				.list();

		return dsiList != null && dsiList.size() > 0 ? dsiList.get(0) : null;
	}

	/**
	 * Returns one inner list per grouping key; any group value without a case gives an empty outer
	 * list.
	 */
	public List<List<Book>> GroupSeriesInfo(SeriesGroup seriesGrp) {

		java.util.List<java.util.List<Book>> result = new ArrayList<List<Book>>();

		switch (seriesGrp) {

		case AUTHOR:

			LibDocumentCreatorDao creatorDao = mSession
					.getLibDocumentCreatorDao();
			// One row per distinct main creator; each drives a query for the series in which that
			// creator is a main author.
			List<LibDocumentCreator> creators = creatorDao.queryRawCreate(
					"where isMain > 0 " + "GROUP BY NAID").listLazy();
			for (LibDocumentCreator creator : creators) {
				LibDocumentSeriesDao seriesDao = mSession
						.getLibDocumentSeriesDao();
				LazyList<LibDocumentSeries> docsSeries = seriesDao
						.queryRawCreate(
								" inner join libdocumentinfo "
										+ "on T.NDSID = libdocumentinfo.NDSID "
										+ "inner join libdocumentcreator "
										+ "on libdocumentinfo.NDID = libdocumentcreator.NDID "
										+ "and libdocumentcreator.isMain > 0 "
										+ "and libdocumentcreator.NAID = ? "
										+ "GROUP BY libdocumentinfo.NDSID "
										+ "ORDER BY NOT libdocumentinfo.NDID='00001_001'",
								creator.getNAID()).listLazy();

				result.add(new ResultList<Book>(docsSeries));
			}

			break;

		case TAG:
			LibDocumentTagDao docTag = mSession.getLibDocumentTagDao();
			// One row per tag in use; the series query has no GROUP BY, so a series appears once
			// for each of its documents that carries the tag.
			List<LibDocumentTag> docTags = docTag.queryRawCreate(
					" GROUP BY TagId").listLazy();
			for (LibDocumentTag tag : docTags) {
				LibDocumentSeriesDao seriesDao = mSession
						.getLibDocumentSeriesDao();
				LazyList<LibDocumentSeries> docsSeries = seriesDao
						.queryRawCreate(
								"inner join libdocumentinfo "
										+ "on T.NDSID = libdocumentinfo.NDSID "
										+ "inner join LibDocumentTag "
										+ "on libdocumentinfo.NDID = LibDocumentTag.NDID "
										+ "and TagId = ?",
								Long.toString(tag.getTagId())).listLazy();

				result.add(new ResultList<Book>(docsSeries));
			}
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * AUTHOR and any other unlisted order fall to loadAll in table order; the log joins drop
	 * documents that have no log row.
	 */
	@Override
	public List<DocumentInfo> getDocumentsInfo(SortOrder sort) {

		java.util.List<LibDocumentInfo> libDocs = new ArrayList<LibDocumentInfo>();
		LibDocumentInfoDao libDocInfoDao = mSession
				.getLibDocumentInfoDao();

		switch (sort) {
		case TITLE:
			libDocs = libDocInfoDao
					.queryRawCreate(" ORDER BY ViewTitle").listLazy();
			break;
		case RATE:
			libDocs = libDocInfoDao
					.queryRawCreate(
							", LibDocumentLog WHERE T.NDID = LibDocumentLog.NDID "
									+ "ORDER BY Rate")
					.listLazy();
			break;
		case READ_DATE:
			libDocs = libDocInfoDao
					.queryRawCreate(
							", LibDocumentLog WHERE T.NDID = LibDocumentLog.NDID "
									+ "ORDER BY LastReadDate")
					.listLazy();
			break;
		case DOWNLOAD_DATE:
			libDocs = libDocInfoDao
					.queryRawCreate(
							", LibDocumentLog WHERE T.NDID = LibDocumentLog.NDID "
									+ "ORDER BY DownloadDate")
					.listLazy();
			break;
		default:
			libDocs = libDocInfoDao
					.loadAll();
			break;

		}
		ResultList<DocumentInfo> documentsInfo = new ResultList<DocumentInfo>(
				libDocs);

		return documentsInfo;
	}

	/**
	 * Returns the series' documents that have been read, oldest read first; the != test excludes
	 * logs still holding the equal dates set by addDocument.
	 */
	@Override
	public List<LibDocumentInfo> getLastReadDate(Book seriesInfo) {
		LibDocumentInfoDao libDocInfoDao = mSession
				.getLibDocumentInfoDao();
		java.util.List<LibDocumentInfo> result = libDocInfoDao
				.queryRawCreate(
						"inner join LibDocumentLog "
								+ "on T.NDID = LibDocumentLog.NDID "
								+ "and T.NDSID = ? "
								+ "WHERE LibDocumentLog.LastReadDate != LibDocumentLog.downloadDate "
								+ "ORDER BY LastReadDate",
						seriesInfo.getId()).listLazy();

		return result;
	}

	/**
	 * Joins the three logs with the latest LastReadDate to their documents; fewer rows come back
	 * when fewer logs exist, and the outer query sets no order.
	 */
	@Override
	public List<LibDocumentInfo> getTreeLastReadDate() {
		List<LibDocumentInfo> list = mSession
				.getLibDocumentInfoDao()
				.queryRawCreate(
						"inner join "
								+ "(SELECT * FROM LibDocumentLog "
								+ "ORDER BY LastReadDate DESC LIMIT 3) "
								+ "AS wwww "
								+ "on T.NDID = wwww.NDID").listLazy();
		return list;
	}

	@Override
	public int getget() {
		return 14;
	}

	/**
	 * Returns every document of the series, or an empty list when the id matches none.
	 */
	@Override
	public List<DocumentInfo> getDocumentsInfo(String docSeriesId) {

		Query<LibDocumentInfo> query = mSession.getLibDocumentInfoDao().queryBuilder()
				.where(LibDocumentInfoDao.Properties.NDSID.eq(docSeriesId))
				.build();

		ResultList<DocumentInfo> documentsInfo = new ResultList<DocumentInfo>(
				query.list());

		return documentsInfo;
	}

	/**
	 * null when no document matches; unique() throws if several rows share the NDID.
	 */
	public LibDocumentInfo findDocumentInfo(String docId) {
		LibDocumentInfo dInfo = mSession
				.getLibDocumentInfoDao().queryBuilder()
				.where(LibDocumentInfoDao.Properties.NDID.eq(docId)).unique();
		return dInfo;
	}

	/**
	 * Returns the document's log entity, or null when the document has none.
	 */
	@Override
	public BindOptions getDocumentLog(String docId) {
		return mSession.getLibDocumentLogDao().queryBuilder()
				.where(LibDocumentLogDao.Properties.NDID.eq(docId)).unique();
	}

	/**
	 * All tags, sorted by name ascending.
	 */
	@Override
	public List<LibTag> getTags() {

		java.util.List<LibTag> tags = mSession.getLibTagDao()
				.queryBuilder().orderAsc(LibTagDao.Properties.TagName)
				.build().list();

		return tags;
	}

	/**
	 * Only tags linked to this document, through the join on TagId.
	 */
	@Override
	public List<LibTag> getDocumentTags(String docId) {
		LibTagDao tagDao = mSession.getLibTagDao();
		java.util.List<LibTag> tags = tagDao
				.queryRawCreate(
						"inner join libDocumentTag "
								+ "on T.TagId = libDocumentTag.TagId "
								+ "and libDocumentTag.NDID = ?",
						docId).listLazy();

		return tags;
	}

	/**
	 * Collects the tag ids already linked to the document, then returns every tag whose Id is not
	 * among them.
	 */
	@Override
	public List<LibTag> getDocumentUnrelatedTags(String docId) {
		List<LibDocumentTag> tagExist = mSession
				.getLibDocumentTagDao().queryBuilder()
				.where(LibDocumentTagDao.Properties.NDID.eq(docId)).build()
				.list();
		List<Long> tagIds = new ArrayList<Long>();
		for (LibDocumentTag docTag : tagExist) {
			tagIds.add(docTag.getTagId());
		}

		java.util.List<LibTag> Tags = mSession.getLibTagDao()
				.queryBuilder()
				.where(LibTagDao.Properties.Id.notIn(tagIds)).build().list();

		return Tags;
	}

	/**
	 * Gathers the NAIDs of all links for the document, whatever their role, then loads those
	 * creators; the IN filter yields each creator once even when linked in several roles.
	 */
	@Override
	public java.util.List<Creator> getDocumentAuthors(String docId) {
		List<LibDocumentCreator> creatorExist = mSession
				.getLibDocumentCreatorDao().queryBuilder()
				.where(LibDocumentCreatorDao.Properties.NDID.eq(docId)).build()
				.list();
		List<Object> creatorIds = new ArrayList<Object>();
		for (LibDocumentCreator docCreator : creatorExist) {
			creatorIds.add(docCreator.getNAID());
		}

		Query<LibCreator> query = mSession.getLibCreatorDao().queryBuilder()
				.where(LibCreatorDao.Properties.NAID.in(creatorIds)).build();

		ResultList<Creator> creators = new ResultList<Creator>(query.list());

		return creators;
	}

	/**
	 * All creators sorted by name ascending.
	 */
	@Override
	public java.util.List<Creator> getAuthors() {

		Query<LibCreator> query = mSession.getLibCreatorDao().queryBuilder()
				.orderAsc(LibCreatorDao.Properties.CreatorName).build();

		ResultList<Creator> creators = new ResultList<Creator>(query.list());

		return creators;
	}

	/**
	 * True when a creator row with this NAID exists.
	 */
	private boolean isCreator(String creatorId) {
		LibCreator docCreator = mSession.getLibCreatorDao()
				.queryBuilder()
				.where(LibCreatorDao.Properties.NAID.eq(creatorId)).unique();
		return docCreator != null;
	}

	/**
	 * Matches on document, creator and role together, so the same creator may hold several roles
	 * on one document.
	 */
	private boolean isDocumentCreator(LibDocumentCreator lDcreator) {
		LibDocumentCreator docCreator = mSession
				.getLibDocumentCreatorDao().queryBuilder()
				.where(LibDocumentCreatorDao.Properties.NDID.eq(lDcreator.getNDID()),
						LibDocumentCreatorDao.Properties.NAID.eq(lDcreator.getNAID()),
						LibDocumentCreatorDao.Properties.RoleId
								.eq(lDcreator.getRoleId())).unique();
		return docCreator != null;
	}

	/**
	 * Returns the id of the tag with this exact name, or null when there is none.
	 */
	private Long isTag(String tag) {
		LibTag docTag = mSession.getLibTagDao().queryBuilder()
				.where(LibTagDao.Properties.TagName.eq(tag)).build()
				.unique();
		return docTag != null ? docTag.getId() : null;
	}

	/**
	 * The key is bound twice and wrapped in % on both sides, matching any substring of Title or
	 * ViewTitle; % or _ inside the key act as wildcards.
	 */
	@Override
	public List<Book> search(String key) {
		LibDocumentSeriesDao LibDSeriesDao = mSession
				.getLibDocumentSeriesDao();
		LazyList<LibDocumentSeries> result = LibDSeriesDao
				.queryRawCreate(
						" Where T.Title Like '%' || ? || '%' Or T.ViewTitle Like '%' || ? || '%'", key,
						key).listLazy();

		return new ResultList<Book>(result);
	}

	/**
	 * Folder in which the imported books are kept; created if missing.
	 */
	protected String getBooksFolder() {
		// mkdir creates only the last level, so the storage folder itself must already exist.
		File dir = new File(AppSettings.getInstance().getStorageFolder()
				+ File.separator + "books");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Builds books/<seriesId>/<docId>.db, the name importFrom renames each document to; null when
	 * the document is unknown.
	 */
	public String getDocumentFile(String documentId) {
		DocumentInfo docInfo = findDocumentInfo(documentId);
		if (docInfo != null) {
			String path = getBooksFolder() + "/" + docInfo.getSeriesId()
					+ "/" + docInfo.getId() + ".db";
			return path;
		} else {
			return null;
		}
	}

	@Override
	public Bitmap getDocumentCover(String id) {
		Bitmap bitmap = null;
		DocumentInfo docInfo = findDocumentInfo(id);
		if (docInfo != null) {
			// A document cover is stored as <docId>.valrito.jpg inside its series folder.
			String coverFile = getBooksFolder() + File.separator
					+ docInfo.getSeriesId() + File.separator + docInfo.getId()
					+ ".valrito.jpg";
			// The image is loaded at the cover width and height defined in resources.
			bitmap = NoorReaderApp
					.getServiceHelper()
					.loadBitmap(coverFile,
							mContext.getResources()
									.getDimensionPixelSize(
											R.dimen.document_cover_width),
							mContext.getResources().getDimensionPixelSize(
									R.dimen.document_cover_height));
		}
		return bitmap;
	}

	@Override
	public Bitmap getSeriesCover(String seriesId) {
		Bitmap bitmap = null;
		Book series = getSeriesInfo(seriesId);
		if (series != null) {
			// A series cover is named after the series id and kept inside that series' folder.
			String coverFile = getBooksFolder() + File.separator
					+ series.getId() + File.separator + series.getId()
					+ ".jpg";
			bitmap = NoorReaderApp
					.getServiceHelper()
					.loadBitmap(coverFile,
							mContext.getResources()
									.getDimensionPixelSize(
											R.dimen.document_cover_width),
							mContext.getResources().getDimensionPixelSize(
									R.dimen.document_cover_height));
		}
		return bitmap;
	}

	/**
	 * Holds only the most recently opened document and is shared across calls to getDocument.
	 */
	private Document openDocument;

	/**
	 * Returns the cached document when its id equals the requested one, with a null id matching a
	 * null cached id. Otherwise it opens the file for the id and replaces the cache; an unknown id
	 * returns null and leaves the cache unchanged.
	 */
	public Document getDocument(String id) {
		if (openDocument != null
				&& (id == null ? openDocument.getDocumentInfo().getId() == null
						: id.equals(openDocument.getDocumentInfo().getId()))) {
			return openDocument;
		} else {
			String source = getDocumentFile(id);
			if (source != null) {
				openDocument = DbDocument.createDocument(mContext, source);
				return openDocument;
			} else {
				return null;
			}
		}
	}

}
