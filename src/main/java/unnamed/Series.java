/*
 * ORMLite entity for one series row: title fields, language, volume count, foreign author and
 * publisher, and a key. Ownership is stored as bytes encrypted by CipherStore with the series id
 * and decrypted lazily into a transient field. setOwnership only raises it by ordinal and writes
 * the row. Other helpers derive volume titles, document ids and the downloaded format from the id
 * and serialCount.
 */
package unnamed;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.sqliteimp.BaseDaoEnabledEx;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.util.Language;

@DatabaseTable(tableName = "Series")
public final class Series extends BaseDaoEnabledEx<Series, String> {

    @DatabaseField(columnName = "ModifiedDate", canBeNull = false,
            dataType = DataType.DATE_STRING)
    private Date modifiedDate;
    @DatabaseField(columnName = "SerialCount", canBeNull = false)
    private int serialCount;
    @DatabaseField(columnName = "Language", canBeNull = false,
            dataType = DataType.ENUM_STRING)
    private Language language;
    /**
     * Primary key and the only field equals compares; a Series with a null id throws in equals.
     */
    @DatabaseField(columnName = "Id", id = true)
    private String seriesId;
    /**
     * Will be loaded and saved to db using {@link CipherStore}
     */
    @DatabaseField(columnName = "Ownership", dataType = DataType.BYTE_ARRAY)
    private byte[] ownershipData;
    /**
     * Not persisted; null until getOwnership decrypts ownershipData or setOwnership assigns it.
     */
    public transient Ownership ownership;
    @DatabaseField(canBeNull = false, columnName = "Title", index = true)
    private String title;
    @DatabaseField(canBeNull = false, columnName = "ShortTitle", index = true)
    private String shortTitle;
    @DatabaseField(canBeNull = false, columnName = "PublisherId", foreign = true)
    private Publisher publisher;
    @DatabaseField(canBeNull = false, columnName = "AuthorId", foreign = true)
    private Author author;
    @DatabaseField(canBeNull = false, columnName = "Key", dataType = DataType.BYTE_ARRAY)
    private byte[] key;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public Series() {
    }

    public Series(String seriesId, int serialCount, String title, String shortTitle,
           Language language, Author author, Publisher publisher,
           Date modifiedDate, byte[] key) {
        this.seriesId = seriesId;
        this.serialCount = serialCount;
        this.title = title;
        this.shortTitle = shortTitle;
        this.language = language;
        this.author = author;
        this.publisher = publisher;
        this.modifiedDate = modifiedDate;
        this.key = key;
        // setOwnership also runs update(), and any SQLException there is swallowed.
        setOwnership(Ownership.UNKNOWN);
    }

    /**
     * refreshOnce loads the foreign author row; a failure is only printed and the possibly
     * unloaded author is still returned.
     */
    public Author getAuthor() {
        try {
            author.refreshOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return author;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Series
                && ((Series) o).seriesId.equals(seriesId);
    }

    public Ownership getOwnership() {
        // Decrypts once per instance; a null result becomes UNKNOWN so later calls skip
        // CipherStore.
        if (ownership == null) {
            ownership = (Ownership)
                    CipherStore.getInstance().decryptObject(ownershipData,
                            seriesId);
            if (ownership == null) {
                ownership = Ownership.UNKNOWN;
            }
        }
        return ownership;
    }

    /**
     * Returns PBK if the book directory holds any file named "<seriesId>_*.<ext>", otherwise MBK.
     * Subdirectories are searched too.
     */
    public DocFormat detectDocFormat() {
        String dir = LibraryDataProvider.getInstance().bookDirectory(seriesId).getAbsolutePath();
        // For id "s1" the pattern is "s1_*." plus the extension picked by the conditional.
        String fileNamePattern = seriesId + "_" +
                "*." + ((DocFormat.PBK == DocFormat.MBK) ? "db" : "pdf");

        Collection<File> downloadedFiles = FileUtils.listFiles(new File(dir),
                new WildcardFileFilter(fileNamePattern), DirectoryFileFilter.INSTANCE);
        boolean pbkExists = downloadedFiles.size() > 0;
        return pbkExists
                ? DocFormat.PBK
                : DocFormat.MBK;
    }

    public Publisher getPublisher() {
        try {
            publisher.refreshOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publisher;
    }

    public String getVolumeTitle(final int volumeIndex) {
        // A one-volume series uses the bare title; otherwise index 3 gives "Title - 3".
        return serialCount == 1 ? title :
                String.format("%s - %s", title, volumeIndex);
    }

    public void setOwnership(final Ownership ownershipNew) {
        // Null or an ordinal not above the current one leaves ownership unchanged, but update()
        // still runs and SQLException is ignored.
        if (ownershipNew != null &&
                ownershipNew.ordinal() > getOwnership().ordinal()) {
            ownership = ownershipNew;
            ownershipData = CipherStore.getInstance()
                    .encryptObject(ownershipNew, seriesId);
        }
        try {
            update();
        } catch (SQLException ignored) {
        }
    }

    /**
     * Volumes are numbered 1..serialCount. The document id is seriesId + "_" + the formatted
     * volume. Nothing is added while the book service is not bound.
     */
    public void notifyBooks(BookContextObserver listener) {
        BookService service = ReaderApp.getBookService();
        for (int i = 1; i <= serialCount; i++) {
            String documentId = StringConcat.concat(seriesId, "_")
                    .append(DocumentIds.formatVolume
                            (i)).toString();
            // Volumes with no BookContext are skipped.
            BookContext bookContext = service == null ? null : service.getBookContext(documentId);
            if (bookContext != null) {
                bookContext.addObserver(listener);
            }
        }
    }

    public String getSeriesId() {
        return seriesId;
    }

    public byte[] getKey() {
        return key;
    }

    public Language getLanguage() {
        return language;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getTitle() {
        return title;
    }

    public int getSerialCount() {
        return serialCount;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    /**
     * Only changes the field; the row is written when update() is called elsewhere.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return title;
    }

}
