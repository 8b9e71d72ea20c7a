/*
 * Represents one document series, holding its NDSID identifier, language, titles and stored
 * document count. Per-document data is fetched on demand from the SQLiteLibraryService session by
 * querying LibDocumentInfo rows whose NDSID matches this series. The main creator and publisher
 * come from the first such document, and the cover falls back to the first document that has one.
 * Every call reruns these queries, and nothing is cached on the instance.
 */
package org.valrito.sqlite.libraryservice;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResultList;
import org.valrito.util.Language;
import de.greenrobot.dao.query.LazyList;
import unnamed.Creator;
import unnamed.Document;
import unnamed.DocumentInfo;
import unnamed.DocumentSeries;
import org.valrito.nbk.domain.Identifier;
import unnamed.Publication;
import unnamed.Book;
import unnamed.TocEntry;

public class LibDocumentSeries
implements Publication,
Book, DocumentSeries {
    /**
     * The series id is stored as an Identifier with scheme "NDSID". getId, getNDSID and setNDSID
     * all act on the first entry with that scheme.
     */
    private List<Identifier> identifiers = new ArrayList<Identifier>();
    private Language language;
    private String Title;
    private String ViewTitle;
    private Integer DocumentCount;

    public LibDocumentSeries() {
    }

    public LibDocumentSeries(String id) {
        // A null id leaves the list empty, so getId and getNDSID then return null.
        if (id != null) {
            this.identifiers.add(new Identifier("NDSID", id));
        }
    }

    public LibDocumentSeries(String identifier, String language, String title, String viewTitle, Integer documentCount) {
        if (identifier != null) {
            this.identifiers.add(new Identifier("NDSID", identifier));
        }
        // The code is passed to Language.fromCode unchanged here; only setLanguageDao trims a
        // ';'-separated list.
        this.language = Language.fromCode(language);
        this.Title = title;
        this.ViewTitle = viewTitle;
        this.DocumentCount = documentCount;
    }

    public String getId() {
        // Linear scan that returns the first NDSID entry's value, or null if no such entry exists.
        Iterator<Identifier> iterator = this.identifiers.iterator();
        while (iterator.hasNext()) {
            Identifier identifier;
            if (!(identifier = iterator.next()).getScheme().equals("NDSID")) continue;
            return identifier.getValue();
        }
        return null;
    }

    public String getNDSID() {
        Iterator<Identifier> iterator = this.identifiers.iterator();
        while (iterator.hasNext()) {
            Identifier identifier;
            if (!(identifier = iterator.next()).getScheme().equals("NDSID")) continue;
            return identifier.getValue();
        }
        return null;
    }

    void setNDSID(String ndsid) {
        // A null ndsid is ignored. Otherwise the existing NDSID entry is updated in place, and a
        // new one is added only when none exists, so at most one is created here.
        if (ndsid != null) {
            Iterator<Identifier> iterator = this.identifiers.iterator();
            while (iterator.hasNext()) {
                Identifier identifier;
                if (!(identifier = iterator.next()).getScheme().equals("NDSID")) continue;
                identifier.setValue(ndsid);
                return;
            }
            this.identifiers.add(new Identifier("NDSID", ndsid));
        }
    }

    public Language getLanguage() {
        return this.language;
    }

    String getLanguageDao() {
        return this.language.getCode();
    }

    void setLanguageDao(String code) {
        // Only the first of several ';'-separated codes is used
        if (code.contains(";")) {
            // Example: "en;fr" splits into ["en", "fr"] and "en" is kept.
            code = code.split(";")[0];
        }
        this.language = Language.fromCode(code);
    }

    public String getTitle() {
        return this.Title;
    }

    void setTitle(String title) {
        this.Title = title;
    }

    public String getViewTitle() {
        return this.ViewTitle;
    }

    void setViewTitle(String viewTitle) {
        this.ViewTitle = viewTitle;
    }

    @Override
    public int getDocumentCount() {
        // Unboxes DocumentCount, so the field must hold a value when this is called; the count
        // comes from the stored field, not from the rows counted by getCurrentDocumentCount.
        return this.DocumentCount;
    }

    void setDocumentCount(Integer documentCount) {
        this.DocumentCount = documentCount;
    }

    @Override
    public String getEdition() {
        // A series reports an empty edition.
        return "";
    }

    @Override
    public Creator getMainCreator() {
        LibCreator libCreator;
        List<DocumentInfo> documentsInfo = this.getDocumentsInfo();
        // With no documents in the series the result is null. With documents, only the first one's
        // creators are considered.
        if (documentsInfo.size() != 0) {
            String documentId = documentsInfo.get(0).getId();

            // Looks for the creator link flagged Main = 1 for that document; greenDAO's unique()
            // expects at most one match and returns null for none.
            LibDocumentCreator documentCreator = SQLiteLibraryService.getInstance().mSession.getLibDocumentCreatorDao().queryBuilder().where(LibDocumentCreatorDao.Properties.Main.eq(1), LibDocumentCreatorDao.Properties.NDID.eq(documentId)).build().unique();
            // When the document has no main-creator link, an empty LibCreator is returned instead
            // of null. Otherwise the creator is looked up by NAID, and that lookup can still yield
            // null.
            if (documentCreator == null) {
                libCreator = new LibCreator();
            } else {
                libCreator = SQLiteLibraryService.getInstance().mSession.getLibCreatorDao().queryBuilder().where(LibCreatorDao.Properties.NAID.eq(documentCreator.getNAID())).build().unique();
            }
            return libCreator;
        }
        libCreator = null;
        return libCreator;
    }

    @Override
    public String getPublisher() {
        List<DocumentInfo> documentsInfo = this.getDocumentsInfo();
        // The publisher is taken from the first document; an empty series gives "" rather than
        // null.
        if (documentsInfo.size() != 0) {
            return documentsInfo.get(0).getPublisher();
        }
        return "";
    }

    @Override
    public Bitmap getCoverImage() {
        // Tries the series' own cover first, looked up by getId. It returns null only when neither
        // the series nor any of its documents has a cover.
        Bitmap bitmap = SQLiteLibraryService.getInstance().getSeriesCover(getId());

        // Without a series cover, fall back to the first document that has one
        if (bitmap == null) {
            Iterator<DocumentInfo> iterator = this.getDocumentsInfo().iterator();
            while (iterator.hasNext()) {
                DocumentInfo documentInfo = iterator.next();
                Bitmap documentCover = SQLiteLibraryService.getInstance().getDocumentCover(documentInfo.getId());
                if (documentCover == null) continue;
                return documentCover;
            }
        }
        return bitmap;
    }

    public Book getSeriesInfo() {
        return this;
    }

    public int getCurrentDocumentCount() {
        // Counts the LibDocumentInfo rows currently stored with this NDSID by running a fresh
        // query each time.
        return this.getDocumentsInfo().size();
    }

    public List<TocEntry> getTOC() {
        // Always throws; a series has no table of contents.
        throw new UnsupportedOperationException();
    }

    public List<DocumentInfo> getDocumentsInfo() {
        // Lazy query on the NDSID index; entities load as the list is accessed, and the LazyList
        // is wrapped in a ResultList to be returned as List<DocumentInfo>.
        LazyList<LibDocumentInfo> list = SQLiteLibraryService.getInstance().mSession.getLibDocumentInfoDao().queryBuilder().where(LibDocumentInfoDao.Properties.NDSID.eq(this.getNDSID())).build().listLazy();
        return new ResultList<>(list);
    }

    public DocumentInfo getDocumentInfoByNo(int number) {
        // The two where calls are combined, so a row must match both the series NDSID and the
        // serial number. The first row is returned, or null when none match.
        List list = SQLiteLibraryService.getInstance().mSession.getLibDocumentInfoDao().queryBuilder().where(LibDocumentInfoDao.Properties.NDSID.eq(this.getNDSID())).where(LibDocumentInfoDao.Properties.SerialNo.eq(number)).build().list();
        if (list != null && list.size() > 0) {
            return (DocumentInfo)list.get(0);
        }
        return null;
    }

    public Document getDocumentByNo(int number) {
        DocumentInfo documentInfo = this.getDocumentInfoByNo(number);
        // Resolves the full document through the service by the found info's id; returns null when
        // no document has that serial number.
        return documentInfo != null ? SQLiteLibraryService.getInstance().getDocument(documentInfo.getId()) :  null;
    }
}
