package unnamed;

import android.graphics.Bitmap;

import java.util.List;

import org.valrito.bookserivce.DiskFullException;
import org.valrito.sqlite.libraryservice.LibDocumentInfo;
import org.valrito.sqlite.libraryservice.LibTag;

/**
 * The library of imported books: importing archives, listing and deleting series and documents,
 * reading records, tags, authors and covers.
 */
public interface LibraryService {

    /** Imports a book archive; returns the id of the last document imported, or "". */
    String importFrom(String archivePath) throws CloneNotSupportedException, DiskFullException, ArchiveException;

    boolean updateDocumentLog(BindOptions bindOptions);

    boolean deleteDocumentSeries(String docSeriesId);

    DocumentInfo getLastReadDocument(Book series);

    List<Book> getSeriesInfos(SortOrder sortOrder);

    List<DocumentInfo> getDocumentsInfo(SortOrder sort);

    List<LibDocumentInfo> getLastReadDate(Book seriesInfo);

    List<LibDocumentInfo> getTreeLastReadDate();

    int getget();

    List<DocumentInfo> getDocumentsInfo(String docSeriesId);

    BindOptions getDocumentLog(String docId);

    List<LibTag> getTags();

    List<LibTag> getDocumentTags(String docId);

    List<LibTag> getDocumentUnrelatedTags(String docId);

    List<Creator> getDocumentAuthors(String docId);

    List<Creator> getAuthors();

    List<Book> search(String key);

    Bitmap getDocumentCover(String id);

    Bitmap getSeriesCover(String seriesId);
}
