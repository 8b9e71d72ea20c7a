/*
 * Holds a document's metadata for the SQLite library and answers DocumentInfo queries about it.
 * The NDID, NDSID, ISBN10 and ISBN13 values are kept only as scheme/value pairs in one identifiers
 * list, and each getter scans that list for its scheme. The package-private methods ending in Dao
 * convert the document type, language and cover between their enum or Bitmap forms and strings or
 * bytes. Cover and creator lookups do not use local fields: they go through the
 * SQLiteLibraryService singleton and its mSession DAOs, keyed by this document's NDID.
 */
package org.valrito.sqlite.libraryservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.Creator;
import unnamed.DocumentInfo;
import org.valrito.nbk.domain.metadata.DocType;
import org.valrito.nbk.domain.Identifier;
import org.valrito.sqlite.dom.DbCreatorDao;
import org.valrito.util.Language;
import unnamed.ResultList;
import de.greenrobot.dao.query.Query;

/**
 * Represents document info in sqlite entity.
 *
 */
public class LibDocumentInfo implements DocumentInfo {

    /**
     * Each scheme is meant to appear once here; the getters return the first match, and setNDID
     * and setNDSID add an entry only when none exists.
     */
    private List<Identifier> identifiers = new ArrayList<Identifier>();

    private DocType documentType;

    private Language language;

    private int serialNo;

    private String owner;

    private String edition;

    private String title;

    private String viewTitle;

    private String publisher;

    private String publishDate;

    private String publishPlace;

    private String keywords;

    private int pageCount;

    private Integer printNumber;

    private boolean fullText;

    private Bitmap coverImage;

    public LibDocumentInfo() {

    }

    public LibDocumentInfo(final String NDID) {
        // A null NDID leaves the list empty, so getId and getNDID return null.
        if (NDID != null) identifiers.add(new Identifier("NDID", NDID));
    }

    public LibDocumentInfo(final String NDID,
                           final String NDSID,
                           final String documentType,
                           final String language,
                           final int serialNo,
                           final String owner,
                           final String edition,
                           final String title,
                           final String viewTitle,
                           final String publisher,
                           final String publishDate,
                           final String publishPlace,
                           final String keywords,
                           final int pageCount,
                           final Integer printNumber,
                           final String ISBN10,
                           final String ISBN13,
                           final boolean fullText,
                           final byte[] coverImage) {

        // Each identifier is added only when non-null, so a missing ISBN10, for example, simply
        // has no entry and getISBN10 returns null.
        if (NDID != null) identifiers.add(new Identifier("NDID", NDID));
        if (NDSID != null) identifiers.add(new Identifier("NDSID", NDSID));
        if (ISBN10 != null) identifiers.add(new Identifier("ISBN10", ISBN10));
        if (ISBN13 != null) identifiers.add(new Identifier("ISBN13", ISBN13));

        // Type and language arrive as strings and are turned into enums by DocType.fromName and
        // Language.fromCode.
        this.documentType = DocType.fromName(documentType);
        this.language = Language.fromCode(language);
        this.serialNo = serialNo;
        this.owner = owner;
        this.edition = edition;
        this.title = title;
        this.viewTitle = viewTitle;
        this.publisher = publisher;
        this.publishDate = publishDate;
        this.publishPlace = publishPlace;
        this.keywords = keywords;
        this.pageCount = pageCount;
        this.printNumber = printNumber;
        this.fullText = fullText;
        // A raw byte array is decoded once here; a null array leaves no cover.
        if (coverImage != null) {
            this.coverImage = BitmapFactory.decodeByteArray(coverImage, 0, coverImage.length);
        } else {
            this.coverImage = null;
        }
    }

    /** The document ID. */
    @Override
    public String getId() {
        // Linear scan of identifiers; the NDID entry serves as this document's id and as the key
        // for all database lookups below.
        for (Identifier identifier : identifiers)
        {
            if (identifier.getScheme().equals("NDID")) return identifier.getValue();
        }
        return null;
    }

    String getNDID() {
        return getId();
    }

    public void setNDID(String NDID) {
        // Adds an NDID only when none is present, so an existing id is never replaced.
        if (NDID != null && getNDID() == null) identifiers.add(new Identifier("NDID", NDID));
    }

    /**
     * Returns an empty string when no NDSID exists, whereas getSeriesId returns null in the same
     * case.
     */
    public String getNDSID(){
        for (Identifier identifier : identifiers)
        {
            if (identifier.getScheme().equals("NDSID")) return identifier.getValue();
        }
        return "";
    }

    /** The series ID. */
    public void setNDSID(String ndsid){
        // Checks through getSeriesId, so a second series id is ignored instead of added.
        if (ndsid != null && getSeriesId() == null) identifiers.add(new Identifier("NDSID", ndsid));
    }

    /** The document type. */
    @Override
    public DocType getDocumentType() {
        return documentType;
    }

    /**
     * Gives the type's name, the string form that setDocumentTypeDao turns back into an enum with
     * DocType.fromName.
     */
    String getDocumentTypeDao() {
        return documentType.getName();
    }

    /** The document type. */
    public void setDocumentType(DocType documentType) {
        this.documentType = documentType;
    }

    void setDocumentTypeDao(String documentType) {
        this.documentType = DocType.fromName(documentType);
    }


    /** The document language. */
    @Override
    public Language getLanguage() {
        return language;
    }

    /**
     * Gives the language's code, the form that setLanguageDao passes back through
     * Language.fromCode.
     */
    String getLanguageDao() {
        return language.getCode();
    }

    void setLanguageDao(String language) {
        this.language = Language.fromCode(language);
    }

    /** The series ID if there is any. Return null if it is not in a series. */
    @Override
    public String getSeriesId() {
        for (Identifier identifier : identifiers)
        {
            if (identifier.getScheme().equals("NDSID")) return identifier.getValue();
        }
        return null;
    }

    @Override
    public int getSerialNo() {
        return serialNo;
    }

    /** The serial number among other documents in the series. */
    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    /** The document owner. */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String getEdition() {
        return edition;
    }

    /** The edition of the document. */
    public void setEdition(String edition) {
        this.edition = edition;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The title of the document. */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getViewTitle() {
        return viewTitle;
    }

    /** A title to view the document. */
    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    @Override
    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    @Override
    public String getPublishDate() {
        return publishDate;
    }

    /** The date of publishing the document. */
    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    @Override
    public String getPublishPlace() {
        return publishPlace;
    }

    /** The place of publishing the document. */
    public void setPublishPlace(String publishPlace) {
        this.publishPlace = publishPlace;
    }

    @Override
    public String getKeywords() {
        return keywords;
    }

    /** The keywords of the document. */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The page count of the document. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public Integer getPrintNumber() {
        return printNumber;
    }

    public void setPrintNumber(Integer printNumber) {
        this.printNumber = printNumber;
    }

    public String getISBN10() {
        for (Identifier identifier : identifiers)
        {
            if (identifier.getScheme().equals("ISBN10")) return identifier.getValue();
        }
        return null;
    }

    /**
     * Replaces the value of the first ISBN10 entry in place, or appends one if none exists; a null
     * isbn changes nothing.
     */
    public void setISBN10(String isbn) {
        if (isbn != null) {
            boolean wasSet = false;
            for (Identifier identifier : identifiers) {
                if (identifier.getScheme().equals("ISBN10")) {
                    identifier.setValue(isbn);
                    wasSet = true;
                    break;
                }
            }
            if (!wasSet)
                identifiers.add(new Identifier("ISBN10", isbn));
        }
    }

    public String getISBN13() {
        for (Identifier identifier : identifiers)
        {
            if (identifier.getScheme().equals("ISBN13")) return identifier.getValue();
        }
        return null;
    }

    /**
     * Same replace-or-append rule as setISBN10, for the ISBN13 scheme.
     */
    public void setISBN13(String isbn) {
        if (isbn != null) {
            boolean wasSet = false;
            for (Identifier identifier : identifiers) {
                if (identifier.getScheme().equals("ISBN13")) {
                    identifier.setValue(isbn);
                    wasSet = true;
                    break;
                }
            }
            if (!wasSet)
                identifiers.add(new Identifier("ISBN13", isbn));
        }
    }

    public boolean getFullText() {
        return fullText;
    }

    /** Whether the document provides full text. */
    public void setFullText(boolean fullText) {
        this.fullText = fullText;
    }

    @Override
    public Bitmap getCoverImage() {
        Bitmap cover = null;
        // Looks up the cover through the service by NDID and falls back to the series cover by
        // series id. The coverImage field is not consulted here.
        cover = SQLiteLibraryService.getInstance().getDocumentCover(getNDID());
        if(cover!= null)
            return cover;
        else
            return SQLiteLibraryService.getInstance().getSeriesCover(getSeriesId());
    }

    public void setCoverImage(Bitmap coverImage) {
    }

    /**
     * Encodes the held Bitmap as JPEG at quality 100 and returns the bytes, or null when no cover
     * is held.
     */
    byte[] getCoverImageDao() {
        if (coverImage != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            coverImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }

    void setCoverImageDao(byte[] coverBytes) {
        if (coverBytes != null) {
            this.coverImage = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);
        } else {
            this.coverImage = null;
        }
    }


    @Override
    public Creator getMainCreator(){
        LibCreatorDao creatorDao=SQLiteLibraryService.getInstance().mSession.getLibCreatorDao();
        LibDocumentCreatorDao docCreatorDao=SQLiteLibraryService.getInstance().mSession.getLibDocumentCreatorDao();

        // Picks the first link row for this NDID whose IsMain is 1. The limit keeps unique() from
        // seeing more than one row, and no matching row gives null.
        LibDocumentCreator docCreator = docCreatorDao.queryBuilder().where(
                LibDocumentCreatorDao.Properties.Main.eq(1),
                LibDocumentCreatorDao.Properties.NDID.eq(getNDID())
        ).limit(1).unique();

        if (docCreator == null)
            return null;

        // Resolves the linked NAID to its LibCreator row.
        return creatorDao.queryBuilder().where(LibCreatorDao.Properties.NAID.eq(docCreator.getNAID())).unique();

    }

    @Override
    public List<Identifier> getIdentifiers() {
        // Returns the list itself, so a caller's edits change what every identifier getter and
        // setter sees.
        return identifiers;
    }

    public void setIdentifiers(List<Identifier> identifiers) {
        this.identifiers = identifiers;
    }

    @Override
    public List<Creator> getCreators(String roleName) {

        LibCreatorDao creatorDao=SQLiteLibraryService.getInstance().mSession.getLibCreatorDao();
        LibDocumentCreatorDao docCreatorDao=SQLiteLibraryService.getInstance().mSession.getLibDocumentCreatorDao();

        List<LibDocumentCreator> docCreatorList;

        // A non-empty roleName narrows the links to the role id that LibCreatorRole maps it to; a
        // null or empty name takes every link for this NDID.
        if(roleName != null && roleName.length()>0)
            docCreatorList = docCreatorDao.queryBuilder().where(
                    LibDocumentCreatorDao.Properties.NDID.eq(getNDID()),
                    LibDocumentCreatorDao.Properties.RoleId.eq(LibCreatorRole.getCreatorRoleId(roleName))
            ).list();
        else
            docCreatorList = docCreatorDao.queryBuilder().where(
                    LibDocumentCreatorDao.Properties.NDID.eq(getNDID())
            ).build().listLazy();

        // Gathers the NAID of every matching link; for example, links to "a1" and "a2" give ["a1",
        // "a2"], and the query below then fetches the creators with those NAIDs.
        List<String> NAIDList = new ArrayList<String>();
        for (Iterator<LibDocumentCreator> iterator = docCreatorList.iterator(); iterator.hasNext();) {
            LibDocumentCreator docCreator = iterator.next();
            NAIDList.add(docCreator.getNAID());
        }

        Query<LibCreator> query =
                creatorDao.queryBuilder().where(LibCreatorDao.Properties.NAID.in(NAIDList)).build();

        // The lazily loaded creators are wrapped in a ResultList and returned as List<Creator>.
        ResultList<Creator> creatorList = new ResultList<Creator>(query.listLazy());

        return creatorList;
    }

    public List<String> getRights() {
        throw new UnsupportedOperationException();
    }

    public String getSubjects() {
        throw new UnsupportedOperationException();
    }

    public String getBookSize() {
        throw new UnsupportedOperationException();
    }

    public String getBookWeight() {
        throw new UnsupportedOperationException();
    }

    public String getCongress() {
        throw new UnsupportedOperationException();
    }

}
