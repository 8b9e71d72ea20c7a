/*
 * Holds one document's metadata and opens the SQLite file that backs it. createDocument keeps the
 * DaoSession in a static field that every Db* entity and every query method here reads through
 * getSession, so it must run before any of them, and a later call closes the previous database
 * first. The metadata fields come from the document row, while pages, the table of contents,
 * stories, sections and creators are queried on demand from the open session, mostly as lazy
 * lists. Identifiers are held as scheme and value pairs rather than separate fields.
 */
package org.valrito.sqlite.dom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.Creator;
import unnamed.DocumentInfo;
import org.valrito.nbk.domain.metadata.DocType;
import unnamed.Document;
import org.valrito.nbk.domain.Identifier;
import org.valrito.util.Language;
import unnamed.ResultList;
import unnamed.Page;
import org.valrito.nbk.domain.PageLayout;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import unnamed.Range;
import unnamed.Section;
import org.valrito.nbk.domain.SectionType;
import unnamed.StoryType;

public class DbDocument implements Document, DocumentInfo {
    /**
     * Scheme and value pairs for NDID, NDSID, ISBN10 and ISBN13; lookups return the first pair
     * whose scheme matches.
     */
    private List<Identifier> identifiers;
    private DocType documentType;
    private int documentNo;

    private Language language;
    private String subjects;
    private String edition;
    private String owner;
    private String title;
    private String viewTitle;
    private String publisher;
    private String publishDate;
    private String publishPlace;
    private String keywords;
    private int pagesNumber;
    private Integer printNumber;
    private String bookSize;
    private String bookWeight;
    private String congress;
    private String nextID;
    private boolean fullText;
    private Bitmap coverImage;

    /**
     * Closes the shared database if it is open, and leaves every field at its default, with
     * identifiers null.
     */
    public DbDocument() {
        destroyDocument();
    }

    public DbDocument(
        String ndid,
        String ndsid,
        String documentType,
        int documentNo,
        String language,
        String subjects,
        String edition,
        String owner,
        String title,
        String viewTitle,
        String publisher,
        String publishDate,
        String publishPlace,
        String keywords,
        int pagesNumber,
        Integer printNumber,
        String bookSize,
        String bookWeight,
        String isbn10,
        String isbn13,
        String congress,
        String nextID,
        boolean fullText,
        byte[] coverImage
    ) {


        // Only the non-null IDs become identifiers, so a document without an ISBN13 simply has no
        // ISBN13 pair.
        this.identifiers = new ArrayList<Identifier>();
        if(ndid != null)
            identifiers.add(new Identifier("NDID", ndid));
        if(ndsid != null)
            identifiers.add(new Identifier("NDSID", ndsid));
        if(isbn10 != null)
            identifiers.add(new Identifier("ISBN10", isbn10));
        if(isbn13 != null)
            identifiers.add(new Identifier("ISBN13", isbn13));

        // DocType.fromName maps the stored type name; getDocumentTypeDao turns it back into that
        // name for writing.
        this.documentType = DocType.fromName(documentType);
        this.documentNo = documentNo;

        // Only the first language is used when several are separated by ';'.
        this.language = Language.fromCode(language.contains(";")?language.split(";")[0]:language);
        this.subjects = subjects;
        this.edition = edition;
        this.owner = owner;
        this.title = title;
        this.viewTitle = viewTitle;
        this.publisher = publisher;
        this.publishDate = publishDate;
        this.publishPlace = publishPlace;
        this.keywords = keywords;
        this.pagesNumber = pagesNumber;
        this.printNumber = printNumber;
        this.bookSize = bookSize;
        this.bookWeight = bookWeight;
        this.congress = congress;
        this.nextID = nextID;
        this.fullText = fullText;

        // The stored bytes are decoded into a Bitmap once here; getCoverImageDao encodes it again
        // when writing.
        if (coverImage != null)
            this.coverImage = BitmapFactory.decodeByteArray(coverImage, 0, coverImage.length);
        else
            this.coverImage = null;
    }

    /**
     * Shared by all instances and all entity classes; replaced on each createDocument call.
     */
    private static DaoSession session;

    public static Document createDocument(Context context, String documentPath) {
        // Closes the database of the previous document before the session field is overwritten.
        if (session != null && session.getDatabase().isOpen()) 
            destroyDocument();

        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, documentPath, null).getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        session = daoMaster.newSession();
        // Returns the first document row whose NDID is not null; if there is none, get(0) throws
        // IndexOutOfBoundsException.
        return session.getDbDocumentDao().queryBuilder()
           .where(DbDocumentDao.Properties.NDID.isNotNull())
           .list().get(0);
    }

    private static void destroyDocument() {
        if (session != null && session.getDatabase().isOpen())
            session.getDatabase().close();
    }

    public static DaoSession getSession() {
        return session;
    }

    @Override
    public String getId() {
        // Returns the value of the first NDID identifier, or null when none was given.
        for (Identifier id : identifiers) {
            if (id.getScheme().equals("NDID")) 
                return id.getValue();
        }
        return null;
    }

    public String getNDID() {
        return getId();
    }

    void setNDID(String ndid) {
        // Adds an NDID only when none exists, so an existing value is never replaced; setISBN10
        // and setISBN13 instead overwrite the value in place.
        if (ndid != null && getNDID() == null)
            identifiers.add(new Identifier("NDID", ndid));
    }

    public String getNDSID() {
        return getSeriesId();
    }

    void setNDSID(String ndsid) {
        if (ndsid != null && getNDSID() == null)
            identifiers.add(new Identifier("NDSID", ndsid));
    }

    @Override
    public DocType getDocumentType() {
        return documentType;
    }

    String getDocumentTypeDao() {
        return documentType.getName();
    }

    void setDocumentTypeDao(String d) {
        documentType = DocType.fromName(d);
    }

    @Override
    public String getSeriesId() {
        // Same scan as getId, for the NDSID scheme; getNDSID and setNDSID go through it.
        for (Identifier id : identifiers) {
            if (id.getScheme().equals("NDSID")) 
                return id.getValue();
        }
        return null;
    }

    @Override
    public int getSerialNo() {
        return documentNo;
    }

    int getDocumentNo() {
        return documentNo;
    }

    void setDocumentNo(int no) {
        documentNo = no;
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    String getLanguageDao() {
        // Column form of the language: its code, turned back into a Language by setLanguageDao.
        return language.getCode();
    }

    void setLanguageDao(String l) {
        this.language = Language.fromCode(l);
    }

    public String getSubjects() {
        return subjects;
    }

    void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    @Override
    public String getEdition() {
        return edition;
    }

    void setEdition(String edition) {
        this.edition = edition;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getViewTitle() {
        return viewTitle;
    }

    void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    @Override
    public String getPublisher() {
        return publisher;
    }

    void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    @Override
    public String getPublishDate() {
        return publishDate;
    }

    void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    @Override
    public String getPublishPlace() {
        return publishPlace;
    }

    void setPublishPlace(String publishPlace) {
        this.publishPlace = publishPlace;
    }

    @Override
    public String getKeywords() {
        return keywords;
    }

    void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getPageCount() {
        // Counts the rows of the page table each time it is called rather than returning the
        // stored pagesNumber.
        return getPages().size();
    }

    int getPagesNumber() {
        return pagesNumber;
    }

    void setPagesNumber(int pagesNumber) {
        this.pagesNumber = pagesNumber;
    }

    @Override
    public Integer getPrintNumber() {
        return printNumber;
    }

    void setPrintNumber(Integer printNumber) {
        this.printNumber = printNumber;
    }

    public String getBookSize() {
        return bookSize;
    }

    void setBookSize(String size) {
        bookSize = size;
    }

    public String getBookWeight() {
        return bookWeight;
    }

    void setBookWeight(String weight) {
        bookWeight = weight;
    }

    String getISBN10() {
        for (Identifier id : identifiers) {
            if (id.getScheme().equals("ISBN10")) 
                return id.getValue();
        }
        return null;
    }

    void setISBN10(String isbn) {
        // A null ISBN is ignored; otherwise the existing ISBN10 pair gets the new value, or a pair
        // is appended when there is none.
        if (isbn != null) {
            for (Identifier id : identifiers) {
                if (id.getScheme().equals("ISBN10")) {
                    id.setValue(isbn);
                    return;
                }
            }
            identifiers.add(new Identifier("ISBN10", isbn));
        }
    }

    String getISBN13() {
        for (Identifier id : identifiers) {
            if (id.getScheme().equals("ISBN13")) 
                return id.getValue();
        }
        return null;
    }

    void setISBN13(String isbn) {
        if (isbn != null) {
            for (Identifier id : identifiers) {
                if (id.getScheme().equals("ISBN13")) {
                    id.setValue(isbn);
                    return;
                }
            }
            identifiers.add(new Identifier("ISBN13", isbn));
        }
    }

    public String getCongress() {
        return congress;
    }

    void setCongress(String congress) {
        this.congress = congress;
    }

    public String getNextID() {
        return nextID;
    }

    void setNextID(String nextID) {
        this.nextID = nextID;
    }

    @Override
    public boolean isFullText() {
        return fullText;
    }

    boolean getFullText() {
        return fullText;
    }

    void setFullText(boolean b) {
        fullText = b;
    }

    @Override
    public Bitmap getCoverImage() {
        return coverImage;
    }

    byte[] getCoverImageDao() {
        // Re-encodes the Bitmap as JPEG at quality 100, so the bytes written need not equal the
        // bytes that were decoded.
        if (coverImage != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            coverImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return stream.toByteArray();
        } else 
            return null;
    }

    void setCoverImageDao(byte[] image) {
        if (image != null)
            coverImage = BitmapFactory.decodeByteArray(image, 0, image.length);
        else
            coverImage = null;
    }

    @Override
    public DocumentInfo getDocumentInfo() {
        return this;
    }

    @Override
    public TocEntry getTOC() {
        // The root entry is the one with ParentId -1; uniqueOrThrow throws when no row, or more
        // than one, matches, so the ordering only matters for how the query is written.
        DbTableOfContent tocEntry = getSession().getDbTableOfContentDao().queryBuilder()
           .where(DbTableOfContentDao.Properties.ParentId.eq(-1))
           .orderAsc(DbTableOfContentDao.Properties.TableOfContentId)
           .uniqueOrThrow();
        return tocEntry;       
    }

    @Override
    public List<TocEntry> getTOCList() {
        // Entries with LevelNo above zero, in id order, read lazily as the list is used; the root
        // found by getTOC is not filtered by level here.
        QueryBuilder tocQuery = getSession().getDbTableOfContentDao().queryBuilder()
           .where(DbTableOfContentDao.Properties.LevelNo.gt(0))
           .orderAsc(DbTableOfContentDao.Properties.TableOfContentId);
        return new ResultList<TocEntry>(tocQuery.listLazy());
    }

    public List<PageLayout> getPageLayouts() {
        // Selects every layout row with a non-null id, read lazily.
        Query layoutQuery = getSession().getDbPageLayoutDao().queryBuilder()
           .where(DbPageLayoutDao.Properties.PageLayoutId.isNotNull())
           .build();
        return new ResultList<PageLayout>(layoutQuery.listLazy());
    }

    @Override
    public List<Page> getPages() {
        Query pagesQuery = getSession().getDbPageDao().queryBuilder()
           .where(DbPageDao.Properties.PageId.isNotNull())
           .build();
        return new ResultList<Page>(pagesQuery.listLazy());
    }

    @Override
    public Page getPage(int pnumber) {
        // pnumber is compared with PageIndex; the first matching row is returned, or null when
        // none matches.
        Query pageQuery = getSession().getDbPageDao().queryBuilder()
           .where(DbPageDao.Properties.PageId.isNotNull(), DbPageDao.Properties.PageIndex.eq(pnumber))
           .build();
        List lstPages = pageQuery.list();
        return (lstPages != null && lstPages.size() > 0) ? (Page)lstPages.get(0) : null;
    }

    public List<Range> getStoryRanges() {
        List<Range> list = new ArrayList<Range>();
        // Builds one range per story row; each one runs the item query in getStoryRange.
        List<DbStory> stories = getSession().getDbStoryDao().loadAll();
        for (DbStory sn : stories)
            list.add(getStoryRange(StoryType.fromValue(sn.getStoryType()), sn.getStoryName()));
        return list;
    }

    @Override
    public Range getStoryRange(StoryType st, String storyName) {
        String where;
        // With no name, the story is picked by type alone; otherwise the name must match too, with
        // single quotes doubled for the SQL literal. In SQLite a scalar subquery that finds
        // several stories yields the first of them.
        if (storyName == null || storyName.equals(""))
            where = " where StoryID=(select StoryID from Story where StoryType='" + st.getValue() + "')";
        else 
            where = " where StoryID=(select StoryID from Story where StoryType='" + st.getValue() + "' and StoryName='" + storyName.replace("'", "''") + "')";
        Query storyQuery = getSession().getDbDocItemDao().queryRawCreate(where);
        // Loads the story's items lazily: the first becomes the range start and the last the end,
        // and endOffset is the length of the last item's range XML. With no items, get(0) throws,
        // and the finally block still closes the lazy list.
        LazyList items = storyQuery.listLazy();
        try {
            DbDocItem start = (DbDocItem) items.get(0);
            DbDocItem end   = (DbDocItem) items.get(items.size()-1);
            int endOffset = end.getRange().getXml().length();
            return new DbRange(0, endOffset, st, "", start, end);
        } finally {
            items.close();
        }
    }

    @Override
    public Range getContent() {
        // The main text story, matched by type only since the name is empty.
        return getStoryRange(StoryType.MAIN_TEXT, "");
    }

    @Override
    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    @Override
    public Creator getMainCreator() {
        DbCreatorDao creatorDao = getSession().getDbCreatorDao();
        // unique() expects at most one row with IsMain 1. If there is none, mainCreator is null
        // and null is returned.
        DbDocumentCreator mainCreator = getSession().getDbDocumentCreatorDao().queryBuilder()
           .where(DbDocumentCreatorDao.Properties.Main.eq(1))
           .limit(1).unique();
        if (mainCreator == null)
            return null;

        // The creator row whose NAID matches the main DocumentCreator entry.
        return creatorDao.queryBuilder()
           .where(DbCreatorDao.Properties.NAID.eq(mainCreator.getNAID()))
           .unique();
    }

    @Override
    public List<Creator> getCreators(String roleMatches) {
        DbCreatorDao creatorDao = getSession().getDbCreatorDao();
        Query creatorsQuery;
        // A null or empty role returns every creator with a NAID.
        if (roleMatches == null || roleMatches.length() <= 0) {
            creatorsQuery = creatorDao.queryBuilder()
                .where(DbCreatorDao.Properties.NAID.isNotNull())
                .build();
            return new ResultList<Creator>(creatorsQuery.list());
        }
        else {
            // select the document creators with the given role
            List<DbDocumentCreator> naids = getSession().getDbDocumentCreatorDao().queryBuilder()
                .where(DbDocumentCreatorDao.Properties.Role.eq(roleMatches))
                .list();

            // select those creators from table by given naids
            List<String> strNaids = new ArrayList<String>();
            // Collects the NAIDs of all creators holding the role; a NAID listed twice still
            // yields its creator row once through the IN clause.
            for (DbDocumentCreator cr : naids)
                strNaids.add(cr.getNAID());

            creatorsQuery = creatorDao.queryBuilder()
                .where(DbCreatorDao.Properties.NAID.in(strNaids))
                .build();
            return new ResultList<Creator>(creatorsQuery.list());
        }
    }

    public List<String> getRights() {
        // Always null; no rights data is read.
        return null;
    }

    public List<Section> getSections(StoryType st) {
        // Sections used by at least one item of the story with the given type, read lazily.
        String where = "WHERE SectionID in (SELECT DISTINCT SectionID FROM DocItem WHERE StoryID = " +
                       "(SELECT StoryID FROM Story WHERE StoryType='" + st.getValue() + "'))";
        Query sectionQuery = getSession().getDbSectionDao().queryRawCreate(where);
        return new ResultList<Section>(sectionQuery.listLazy());
    }

    // falls back to all sections of the story type when none has the given section type
    public List<Section> getSections(SectionType stype, StoryType st) {
        // The section type enters the SQL through its toString form.
        String where = "WHERE SectionType='" + stype + "' and SectionID in (SELECT DISTINCT SectionID FROM DocItem WHERE StoryID = " +
                       "(SELECT StoryID FROM Story WHERE StoryType='" + st.getValue() + "'))";
        Query sectionQuery = getSession().getDbSectionDao().queryRawCreate(where);
        List lstSection = sectionQuery.listLazy();
        if (lstSection.size() > 0) {
            return new ResultList<Section>(lstSection);
        } 
        else 
            return getSections(st);  // no section of this type, return all sections instead
    }

    public Section getSection(String title, StoryType scope) {
        DbSectionDao sectionDao = getSession().getDbSectionDao();
        // String.valueOf turns a null title into the text null, which is then matched as a title.
        String where = "WHERE Title='" + String.valueOf(title).replace("'", "''") + "' and SectionID in (SELECT DISTINCT SectionID FROM DocItem WHERE StoryID = " +
                           "(SELECT StoryID FROM Story WHERE StoryType='" + scope.getValue() + "'))";
        Query sectionQuery = sectionDao.queryRawCreate(where);
        List lstSection = sectionQuery.list();
        // When no section of the scope has that title, the query falls back to every section of
        // the scope and the first of those is returned, so the result may carry a different title;
        // null only when the scope has no sections.
        if (lstSection.size() == 0) {
            where = "WHERE SectionID in (SELECT DISTINCT SectionID FROM DocItem WHERE StoryID = " +
                                      "(SELECT StoryID FROM Story WHERE StoryType='" + scope.getValue() + "'))";
            sectionQuery = sectionDao.queryRawCreate(where);
            lstSection = sectionQuery.list();
        }
        return lstSection.size() > 0 ? (Section)lstSection.get(0) : null;
    }

    public boolean isValid() {
        // Checks the shared session, not this instance: true whenever the most recently opened
        // database is still open.
        return getSession().getDatabase().isOpen();
    }
}
