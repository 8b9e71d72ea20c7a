/*
 * An ORMLite table row that describes a series of documents and can also be used through the Book
 * interface. Fields are stored as columns, and several carry MetadataKey names. The copy
 * constructor flattens another Book and keeps only the name of the main creator, while the getters
 * rebuild richer values from the stored ones.
 */
package org.valrito.bookserivce;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.Book;
import unnamed.Creator;
import unnamed.Language;
import unnamed.MetadataKey;
import unnamed.NamedCreator;

/**
 * This class represents an entry in the book series table
 * <p/>
 * Defines all the properties that a series of document has
 */
@DatabaseTable
public class BookSeriesInfo implements Book {
    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true, unique = true)
    @MetadataKey(name = "id")
    private String NDSID;

    @DatabaseField
    @MetadataKey(name = "title")
    private String title;

    @DatabaseField
    private String viewTitle;

    @DatabaseField
    @MetadataKey(name = "au")
    private String mainCreator;

    @DatabaseField
    @MetadataKey(name = "pub")
    private String publisher;

    /**
     * Stored as the enum constant's name, so renaming a Language constant breaks existing rows.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private Language language;

    @DatabaseField
    @MetadataKey(name = "ed")
    private String edition;

    @DatabaseField
    @MetadataKey(name = "vols")
    private int documentCount;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public BookSeriesInfo() {

    }

    public BookSeriesInfo(String NDSID, String title, String viewTitle, String mainCreator, String publisher, Language language,
                          String edition, int documentCount) {
        this.NDSID = NDSID;
        this.title = title;
        this.viewTitle = viewTitle;
        this.mainCreator = mainCreator;
        this.publisher = publisher;
        this.language = language;
        this.edition = edition;
        this.documentCount = documentCount;
    }

    public BookSeriesInfo(Book series) {
        this.NDSID = series.getId();
        this.title = series.getTitle();
        this.viewTitle = series.getViewTitle();
        // Only the name is kept. getMainCreator wraps it in a new NamedCreator on every call.
        this.mainCreator = series.getMainCreator().getName();
        this.publisher = series.getPublisher();
        this.language = series.getLanguage();
        this.edition = series.getEdition();
        this.documentCount = series.getDocumentCount();
    }

    /**
     * Unique id of the document series.
     */
    @Override
    public String getId() {
        return NDSID;
    }

    /**
     * Returns title of the document series.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getViewTitle() {
        // Falls back to the title when no view title was stored.
        return viewTitle == null ? title : viewTitle;
    }

    /**
     * Returns the main author of the series.
     */
    @Override
    public Creator getMainCreator() {
        return new NamedCreator(mainCreator);
    }

    @Override
    public String getPublisher() {
        return publisher;
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    @Override
    public String getEdition() {
        return edition;
    }

    @Override
    public int getDocumentCount() {
        return documentCount;
    }

    @Override
    public Bitmap getCoverImage() {
        // A series has no stored cover.
        return null;
    }
}
