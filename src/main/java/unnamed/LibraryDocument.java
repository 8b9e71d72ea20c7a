/*
 * An ORMLite entity for one imported document stored in the Document table. It holds a foreign
 * link to its Series, version numbers, reading progress and a metadata string. getDocumentInfo
 * parses that string lazily and caches the result in a static LRU cache shared by all instances.
 * getTitle and getPartTitleOrVolume combine the refreshed series with the part title or the volume
 * number.
 */
package unnamed;

import android.util.LruCache;
import android.util.Pair;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.VTDParser.VTDMetaDataParser;
import org.valrito.nbk.domain.sqliteimp.BaseDaoEnabledEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

/**
 * DB entity for document
 */
@DatabaseTable(tableName = "Document")
public final class LibraryDocument extends BaseDaoEnabledEx<LibraryDocument, String> {
    /**
     * The cache is shared by all documents and keyed by the info text, with at most 50 parsed
     * entries. Documents with identical info reuse one parsed object.
     */
    public static final LruCache<String, DocumentInfo> documentInfoCache = new LruCache<String, DocumentInfo>(50);
    /**
     * This is the primary key, so an id may appear only once in the table.
     */
    @DatabaseField(columnName = "Id", id = true)
    private String id;
    /**
     * As a foreign field, only the series id is stored in this row. The rest of the Series fields
     * are loaded by refreshOnce in getSeries.
     */
    @DatabaseField(columnName = "SeriesId", foreign = true, index = true)
    private Series series;
    @DatabaseField(columnName = "serialNo", canBeNull = false, index = true)
    private int serialNo;
    @DatabaseField(columnName = "PartTitle")
    private String partTitle;
    @DatabaseField(columnName = "SchemaVersion", canBeNull = false)
    private String schemaVersion;
    @DatabaseField(columnName = "DataVersion", canBeNull = false)
    private int dataVersion;
    @DatabaseField(columnName = "MetadataVersion", canBeNull = false)
    private int metadataVersion;
    /**
     * DATE_STRING stores the date as formatted text rather than as a number.
     */
    @DatabaseField(columnName = "ModifiedDate", canBeNull = false, dataType = DataType.DATE_STRING)
    private Date modifiedDate;
    @DatabaseField(columnName = "ImportDate", canBeNull = false, dataType = DataType.DATE_STRING)
    private Date importDate;
    @DatabaseField(columnName = "LastReadDate", canBeNull = false, dataType = DataType.DATE_STRING)
    private Date lastReadDate;
    @DatabaseField(columnName = "ReadCount", canBeNull = false)
    private int readCount;

    @DatabaseField(columnName = "LastReadSection")
    private String lastReadSection;
    @DatabaseField(columnName = "LastReadPage")
    private String lastReadPage;

    @DatabaseField(columnName = "Info", canBeNull = false)
    private String info;

    @DatabaseField(columnName = "Flags")
    private int flags;

    @DatabaseField(columnName = "Checksum", dataType = DataType.BYTE_ARRAY)
    private byte[] checksum;

    public LibraryDocument() {
    }

    public LibraryDocument(String id, Series series, int serialNo, String partTitle, String schemaVersion, int dataVersion,
                     int metadataVersion, Date modifiedDate, String info) {
        this.id = id;
        this.series = series;
        this.serialNo = serialNo;
        this.partTitle = partTitle;
        this.schemaVersion = schemaVersion;
        this.dataVersion = dataVersion;
        this.metadataVersion = metadataVersion;
        this.modifiedDate = modifiedDate;
        // A new document is stamped as imported now and starts unread, with zero reads.
        this.importDate = new Date();
        this.lastReadDate = new Date(0);
        this.readCount = 0;
        this.info = info;
        // Sets the two lowest flag bits on top of the field's default of zero.
        this.flags |= 3;
        this.checksum = null;
    }

    /**
     * The older form: the read count and the archive's checksum are given, the info may be null.
     */
    public LibraryDocument(String id, Series series, int serialNo, String partTitle, String schemaVersion, int dataVersion,
                     int metadataVersion, Date modifiedDate, int readCount, byte[] checksum, String info) {
        this(id, series, serialNo, partTitle, schemaVersion, dataVersion, metadataVersion, modifiedDate, info);
        this.readCount = readCount;
        this.checksum = checksum;
    }

    /** The last-read date a book carries until it is first read. */
    public static Date getUnreadDate() {
        // This returns epoch zero, the same value the main constructor writes into lastReadDate.
        return new Date(0);
    }

    public String getId() {
        return id;
    }

    /**
     * The lock covers this instance only, while the cache is shared by all instances. On a miss,
     * the info text is parsed once and stored. LruCache rejects a null key, so info must be set.
     */
    public synchronized DocumentInfo getDocumentInfo() {
        DocumentInfo documentInfo = documentInfoCache.get(info);
        if (documentInfo == null) {
            documentInfo = VTDMetaDataParser.parseDocument(info);
            documentInfoCache.put(info, documentInfo);
        }
        return documentInfo;
    }

    public Pair<String, String> getLastReadPosition() {
        // Either member may be null if no position has been saved yet.
        return new Pair<String, String>(lastReadSection, lastReadPage);
    }

    public void setLastReadPosition(String lastReadSection, String lastReadPage) {
        this.lastReadSection = lastReadSection;
        this.lastReadPage = lastReadPage;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getSeriesId() {
        // The series id comes from the foreign column, so it is available without refreshing the
        // series.
        return series.getSeriesId();
    }

    public String getTitle() {
        // For example, a series with 1 part gives just the short title. A series with 3 parts
        // gives "Short - part", using getPartTitleOrVolume for the second half.
        return getSeries().getSerialCount() == 1 ? getSeries().getShortTitle()
                : String.format("%s - %s", getSeries().getShortTitle(), getPartTitleOrVolume());
    }

    public String getPartTitleOrVolume() {
        // When the part title is null or empty, the localized volume word is joined directly to
        // the serial number, with no separator. For example, serialNo 2 becomes the word followed
        // by "2".
        return StringChecks.isEmpty(partTitle) ? String.format("%s%d",
                ReaderApp.appContext.getString(R.string.volume), serialNo) : partTitle;
    }

    public Series getSeries() {
        try {
            // A failed refresh is only printed, so callers may get a series whose fields are not
            // loaded.
            series.refreshOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return series;
    }

    public int getSerialNo() {
        return serialNo;
    }


    public void setLastReadDate(Date lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
