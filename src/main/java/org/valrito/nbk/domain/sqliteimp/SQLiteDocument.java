/*
 * Implements the Document interface on an SQLite database read through OrmLite. Each query method
 * first calls open(), which lazily builds the DocumentHelper and registers this instance in a
 * static map keyed by its connection source; the method then queries a DAO and returns a read-only
 * view or a fallback value. The metadata getters share one DocumentInfo parsed from the extra-data
 * row keyed "info", and story ranges are cached per Story. close() unregisters the connection and
 * drops both caches, so a later open() rebuilds them. SQL errors are printed and turned into null,
 * zero or an empty list rather than thrown.
 */
package org.valrito.nbk.domain.sqliteimp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.PageLayout;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.SectionType;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.metadata.DocType;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.nbk.domain.metadata.VTDParser.VTDMetaDataParser;
import org.valrito.nbk.utils.Decoder;
import org.valrito.util.Language;

import unnamed.ReadOnlyListView;

public class SQLiteDocument implements Document {

    /**
     * Key of the extra-data row whose bytes hold the document metadata read by getDocumentInfo.
     */
    public static final String EXTRA_INFO = "info";
    /**
     * Cache of story ranges filled lazily by getStoryRange, including empty ranges stored after a
     * failed lookup; it is cleared by close.
     */
    private HashMap<Story, Range> storyRanges;
    /**
     * Null until the first open(); isOpen checks both that it exists and that its connection is
     * still open.
     */
    private DocumentHelper helper;
    private String databaseName;
    private Context context;
    /**
     * Parsed metadata cached by getDocumentInfo and set back to null on close, so it is parsed
     * again after reopening.
     */
    private transient DocumentInfo docInfo;
    private Decoder decoder;
    /**
     * Used by getDecoder only when no decoder was passed in.
     */
    private Document.DecoderFactory decoderFactory;
    /**
     * Shared by all instances and guarded by the class lock; maps each registered connection
     * source back to the document that opened it.
     */
    private static Map<ConnectionSource, SQLiteDocument> connectionMap;

    public SQLiteDocument(Context context, String databaseName) {
        // Delegates with no decoder and no factory, so getDecoder returns null for this instance.
        this(context, databaseName, (Decoder) null);
    }

    /**
     * Opens the named database at schema version 1; onCreate and onUpgrade do nothing, so no
     * tables are created or changed here and the queries below rely on tables already in the file.
     */
    public class DocumentHelper extends OrmLiteSqliteOpenHelper {

        private DocumentHelper(Context context, String databaseName) {
            super(context, databaseName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                              int oldVersion, int newVersion) {
        }
    }

    /**
     * Creates the map on first use; only the first document registered for a connection source is
     * kept, and a second call with the same source leaves the existing entry.
     */
    private static synchronized void addDocument(SQLiteDocument sqLiteDocument, ConnectionSource connectionSource) {
        if (connectionMap == null) {
            connectionMap = new HashMap<ConnectionSource, SQLiteDocument>();
        }
        if (!connectionMap.containsKey(connectionSource)) {
            connectionMap.put(connectionSource, sqLiteDocument);
        }
    }

    /**
     * Throws IllegalArgumentException when no document is registered for the source, including
     * before any document was ever opened, so callers never receive null.
     */
    public static synchronized SQLiteDocument getDocument(ConnectionSource connectionSource) {
        SQLiteDocument doc = null;
        if (connectionMap != null)
            doc = connectionMap.get(connectionSource);
        if (doc == null) {
            throw new IllegalArgumentException("related document is not!");
        }
        return doc;
    }

    /**
     * Parses the metadata once and caches it; open() runs first so that getExtraData can query.
     * When no "info" row exists, the parser is given an empty string instead of null.
     */
    private DocumentInfo getDocumentInfo() {
        if (docInfo != null) {
            return docInfo;
        }
        open();
        byte[] info = getExtraData(EXTRA_INFO);
        return docInfo = VTDMetaDataParser.parseDocument(info != null ? new String(info) : "");
    }

    @Override
    public void close() {
        // Only an open document is unregistered and released; calling close twice, or before open,
        // does nothing.
        if (isOpen()) {
            // Locks on the class because addDocument and getDocument are static synchronized
            // methods that use the same monitor.
            synchronized (SQLiteDocument.class) { connectionMap.remove(helper.getConnectionSource()); }
            helper.close();
            if (storyRanges != null) {
                storyRanges.clear();
            }
            docInfo = null;
        }
    }

    /**
     * An explicit decoder wins; otherwise the factory builds one on the first call and that
     * decoder is reused. With neither set, the result is null.
     */
    public synchronized Decoder getDecoder() {
        if (decoder == null && decoderFactory != null) {
            decoder = decoderFactory.newDecoder(this);
        }
        return decoder;
    }

    @Override
    public String getDescription() {
        return getDocumentInfo().getDescription();
    }

    @Override
    public String getDescription(Language language) {
        return getDocumentInfo().getDescription(language);
    }

    @Override
    public byte[] getExtraData(String key) {
        if (open()) {
            try {
                // Returns the value of the first row whose Key column equals key, or null when
                // there is no such row.
                ExtraData extraData = helper.getDao(ExtraData.class).queryBuilder().where().eq("Key", key).queryForFirst();
                return extraData == null ? null : extraData.getValue();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public SQLiteDocItem getItemByNo(String itemNo) {
        if (open()) {
            try {
                // Null when the document cannot be opened, no item has that number, or the query
                // fails.
                return helper.getDao(SQLiteDocItem.class).queryBuilder().where().eq("ItemNo", itemNo).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Page getPage(Section section, String pageNo) {
        if (open()) {
            try {
                QueryBuilder<SQLitePage, ?> pageQb = helper.getDao(SQLitePage.class).queryBuilder();
                pageQb.where().eq("Number", pageNo);
                QueryBuilder<SQLitePageBreak, ?> pageBreakQb = helper.getDao(SQLitePageBreak.class).queryBuilder();
                QueryBuilder<SQLiteDocItem, ?> itemQb = helper.getDao(SQLiteDocItem.class).queryBuilder();
                itemQb.where().eq("SectionId", section);
                pageBreakQb.join(itemQb);
                pageQb.join(pageBreakQb);

                return pageQb.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getPageCount() {
        if (open()) {
            try {
                // The row count is narrowed to int; 0 is also returned for a document that cannot
                // be opened or a failed query.
                return (int) helper.getDao(SQLitePage.class).countOf();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public List<PageLayout> getPageLayouts() {
        if (open()) {
            try {
                Dao pageLayoutDao = helper.getDao(SQLitePageLayout.class);
                // Results are wrapped so callers cannot change the list returned by the DAO.
                return new ReadOnlyListView<>(pageLayoutDao.queryForAll());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<Page> getPages() {
        if (open()) {
            try {
                Dao pageDao = helper.getDao(SQLitePage.class);
                return new ReadOnlyListView<>(pageDao.queryForAll());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<Page> getPagesOfSection(Section section) {
        if (open()) {
            // Rejects nested sections before any query runs, though this check is reached only
            // once the document has opened.
            if (section.getParent() != null) {
                throw new IllegalArgumentException("this method only work for top most sections");
            }
            try {
                long count;
                // Sections may be stored under either of two mappings; when counting through
                // SQLiteSectionWithSecNo throws, the plain SQLiteSection table is counted instead.
                try {
                    count = helper.getDao(SQLiteSectionWithSecNo.class).countOf();
                } catch (Exception e) {
                    count = helper.getDao(SQLiteSection.class).countOf();
                }
                List pages;
                // With two or more sections, the result is the pages that have a break on a
                // MainText item of this section. With zero or one section, every page is returned;
                // for example, a single-section document gets all its pages without a join.
                if (count > 1) {
                    QueryBuilder<SQLitePage, ?> pageQb = helper.getDao(SQLitePage.class).queryBuilder();
                    QueryBuilder<SQLitePageBreak, ?> pageBreakQb = helper.getDao(SQLitePageBreak.class).queryBuilder();
                    QueryBuilder<SQLiteDocItem, ?> itemQb = helper.getDao(SQLiteDocItem.class).queryBuilder();
                    itemQb.where().eq("SectionId", section).and().eq("StoryId", Story.MainText);
                    pageBreakQb.join(itemQb);
                    pageQb.join(pageBreakQb);
                    pages = pageQb.query();
                } else {
                    pages = helper.getDao(SQLitePage.class).queryForAll();
                }
                return new ReadOnlyListView<>(pages);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return Collections.emptyList();
    }

    @Override
    public Page getPageByPosition(int index) {
        if (open()) {
            try {
                // Positions are zero-based while page ids start at 1, so position 0 reads the page
                // with id 1; an id with no row gives null.
                return helper.<Dao<SQLitePage, Integer>, SQLitePage>getDao(SQLitePage.class).queryForId(index + 1);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public List<Section> getParts() {
        if (open()) {
            try {
                // Top-level sections are those with no ParentId; the same query is retried on
                // SQLiteSection if the SQLiteSectionWithSecNo mapping fails.
                List result = helper.getDao(SQLiteSectionWithSecNo.class).queryBuilder().where().isNull("ParentId").query();
                return new ReadOnlyListView<>(result);
            } catch (Exception e) {
                try {
                    List result = helper.getDao(SQLiteSection.class).queryBuilder().where().isNull("ParentId").query();
                    return new ReadOnlyListView<>(result);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return Collections.emptyList();
    }

    @Override
    public Range getRange(String startNo, int startOffset, String endNo, int endOffset) {
        // Either item is null when its number is not found, and the nulls are passed to
        // SQLiteRange as they are.
        SQLiteDocItem startItem = getItemByNo(startNo);
        SQLiteDocItem endItem = getItemByNo(endNo);
        int startLength = Math.max(0, startOffset); // a negative offset counts as 0
        int endLength = Math.max(0, endOffset);
        return new SQLiteRange(startItem, startLength, endItem, endLength);
    }

    @Override
    public List<Section> getSections() {
        if (open()) {
            try {
                // Uses the same two-mapping fallback as getParts, but without a filter.
                List result = helper.getDao(SQLiteSectionWithSecNo.class).queryForAll();
                return new ReadOnlyListView<>(result);
            } catch (Exception e) {
                try {
                    List result = helper.getDao(SQLiteSection.class).queryForAll();
                    return new ReadOnlyListView<>(result);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<Section> getSections(String title, SectionType sectionType) {
        if (open()) {
            try {
                // Both Title and Type must match; the fallback works as in getSections.
                List result = helper.getDao(SQLiteSectionWithSecNo.class).queryBuilder().where().eq("Title", title).and().eq("Type", sectionType).query();
                return new ReadOnlyListView<>(result);
            } catch (Exception e) {
                try {
                    List result = helper.getDao(SQLiteSection.class).queryBuilder().where().eq("Title", title).and().eq("Type", sectionType).query();
                    return new ReadOnlyListView<>(result);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return Collections.emptyList();

    }

    @Override
    public List<Range> getStoryRanges() {
        // Fills the cache for every Story constant first, so the returned list holds one range per
        // story, empty ranges included. The list follows HashMap order rather than enum order.
        for (Story story : Story.class.getEnumConstants()) {
            getStoryRange(story);
        }
        return new ArrayList<Range>(storyRanges.values());

    }

    @Override
    public SQLiteRange getStoryRange(Story story) {
        if (storyRanges == null) {
            storyRanges = new HashMap<Story, Range>();
        }
        SQLiteRange range = (SQLiteRange) storyRanges.get(story);
        // Only a cache miss touches the database; once a range is stored, even an empty one is
        // returned without querying again.
        if (range == null && open()) {
            try {
                QueryBuilder<SQLiteDocItem, ?> qb = helper.getDao(SQLiteDocItem.class).queryBuilder();
                // The first item is the one with the lowest Id in the story, and the last is the
                // one with the highest.
                qb.where().eq("StoryId", story);
                qb.orderBy("Id", true);
                SQLiteDocItem firstItem = qb.queryForFirst();
                // reset clears the where clause and the ordering, so the second query does not
                // inherit the ascending order.
                qb.reset();
                qb.where().eq("StoryId", story);
                qb.orderBy("Id", false);
                SQLiteDocItem lastItem = qb.queryForFirst();
                // The range runs from offset 0 of the first item to the end offset of the last
                // item's own range. If the story has no items, lastItem is null and the resulting
                // exception is caught below.
                range = new SQLiteRange(firstItem, 0, lastItem, lastItem.getRange().getEndOffset());
            } catch (Exception e) {
                // Any failure, including a story with no items, yields an empty range.
                range = SQLiteRange.CreateEmptyRange();
            } finally {
                // Stored in finally, so both a found range and the empty fallback are cached.
                storyRanges.put(story, range);
            }
        }
        return range;
    }

    @Override
    public List<Creator> getCreators(String role) {
        return getDocumentInfo().getCreators(role);
    }

    @Override
    public String getId() {
        return getDocumentInfo().getId();
    }

    @Override
    public int getDataVersion() {
        return getDocumentInfo().getDataVersion();
    }

    @Override
    public DocType getDocumentType() {
        return getDocumentInfo().getDocumentType();
    }

    @Override
    public String getEdition() {
        return getDocumentInfo().getEdition();
    }

    @Override
    public DocFormat getFormat() {
        return getDocumentInfo().getFormat();
    }

    @Override
    public Identifier getIdentifier(String scheme) {
        return getDocumentInfo().getIdentifier(scheme);
    }

    @Override
    public List<Identifier> getIdentifiers() {
        return getDocumentInfo().getIdentifiers();
    }

    @Override
    public Language getLanguage() {
        return getDocumentInfo().getLanguage();
    }

    @Override
    public Range getMainContext() {
        // The main context is the cached range of the MainText story.
        return getStoryRange(Story.MainText);
    }

    @Override
    public Creator getMainCreator() {
        return getDocumentInfo().getMainCreator();
    }

    @Override
    public int getAvailablePageCount() {
        return getDocumentInfo().getAvailablePageCount();
    }

    @Override
    public int getMetadataVersion() {
        return getDocumentInfo().getMetadataVersion();
    }

    @Override
    public Date getModifiedDate() {
        return getDocumentInfo().getModifiedDate();
    }

    @Override
    public String getPublishDate() {
        return getDocumentInfo().getPublishDate();
    }

    @Override
    public String getPublishPlace() {
        return getDocumentInfo().getPublishPlace();
    }

    @Override
    public Creator getPublisher() {
        return getDocumentInfo().getPublisher();
    }

    @Override
    public String getSchemaVersion() {
        return getDocumentInfo().getSchemaVersion();
    }

    @Override
    public SeriesInfo getSeriesInfo() {
        return getDocumentInfo().getSeriesInfo();
    }

    @Override
    public int getSerialNo() {
        return getDocumentInfo().getSerialNo();
    }

    @Override
    public String getTitle(TitleType titleType) {
        return getDocumentInfo().getTitle(titleType);
    }

    @Override
    public String getTitle(TitleType titleType, Language language) {
        return getDocumentInfo().getTitle(titleType, language);
    }

    public List<TocNode> getTOCList() {
        if (open()) {
            try {
                Dao dao = helper.getDao(SQLiteToc.class);
                // Returns only the TOC nodes at LevelNo 0.
                return new ReadOnlyListView<>(dao.queryBuilder().where().eq("LevelNo", 0).query());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public TocNode getTOC() {
        if (open()) {
            try {
                QueryBuilder<SQLiteToc, ?> qb = helper.getDao(SQLiteToc.class).queryBuilder();
                // The root is the first node without a ParentId; the result is null when none
                // exists or the query fails.
                qb.where().isNull("ParentId");
                return qb.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isFullText() {
        return true;
    }

    @Override
    public boolean isOpen() {
        // False before the first open() and after close().
        return helper != null && helper.isOpen();
    }


    @Override
    public boolean open() {
        if (isOpen()) {
            return true;
        }
        try {
            helper = new DocumentHelper(context, databaseName);
            addDocument(SQLiteDocument.this, helper.getConnectionSource());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Leaves decoderFactory null, so the given decoder, possibly null, is what getDecoder returns.
     */
    public SQLiteDocument(Context context, String databaseName, Decoder decoder) {
        this.context = context;
        this.databaseName = databaseName;
        this.decoder = decoder;
    }

    /**
     * Leaves decoder null, so getDecoder builds one from the factory on its first call.
     */
    public SQLiteDocument(Context context, String databaseName, Document.DecoderFactory decoderFactory) {
        this.context = context;
        this.databaseName = databaseName;
        this.decoderFactory = decoderFactory;
    }

}
