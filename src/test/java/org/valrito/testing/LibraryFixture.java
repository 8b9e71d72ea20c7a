package org.valrito.testing;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.nse.common.IndexHelper;
import org.valrito.util.Language;

import unnamed.Author;
import unnamed.LibraryDocument;
import unnamed.DocumentIds;
import unnamed.LocalIndexStorage;
import unnamed.Publisher;
import unnamed.SearchDocument;
import unnamed.Series;

/**
 * A library book as an import leaves it for the book pipeline: library rows, the book database file
 * and the volume's prebuilt index, books/<series>/Index_<volume>.
 */
public final class LibraryFixture {

    private LibraryFixture() {
    }

    /** Library rows, book file and prebuilt index of a one-volume series; each text is one item. */
    public static LibraryDocument addBook(String bookId, String title, String... texts) throws Exception {
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        String seriesId = DocumentIds.getSeriesId(bookId);
        Author author = new Author("a-" + seriesId, "Author");
        library.databaseHelper.<Dao<Author, String>, Author>getDao(Author.class).createOrUpdate(author);
        Publisher publisher = new Publisher("p-" + seriesId, "Publisher");
        library.databaseHelper.<Dao<Publisher, String>, Publisher>getDao(Publisher.class).createOrUpdate(publisher);
        Series series = new Series(seriesId, 1, title, title, Language.values()[0], author, publisher, new Date(),
                "key".getBytes(StandardCharsets.UTF_8));
        library.databaseHelper.<Dao<Series, String>, Series>getDao(Series.class).createOrUpdate(series);
        LibraryDocument document = new LibraryDocument(bookId, series, 1, title, "2", 1, 1, new Date(), "<document valrito-id=\"" + bookId
                + "\" schema-version=\"2\"><document-title title-type=\"main\"><title>" + title
                + "</title></document-title><language>fa</language><format>mbk</format><page-count>1</page-count></document>");
        library.databaseHelper.<Dao<LibraryDocument, String>, LibraryDocument>getDao(LibraryDocument.class).createOrUpdate(document);

        File file = LibraryDataProvider.getDocumentFile(bookId, DocFormat.MBK);
        file.createNewFile();
        IndexHelper index = IndexHelper.create(new LocalIndexStorage(
                new File(file.getParentFile(), "Index_" + DocumentIds.formatVolume(1)).getPath()));
        for (int i = 0; i < texts.length; i++) {
            SearchDocument doc = new SearchDocument();
            doc.doc_id.set(bookId);
            doc.doc_id_facet.set(bookId);
            doc.item_id.set("i" + i);
            doc.story_type.set("MainText");
            doc.content.set(texts[i]);
            index.addDocument(doc);
        }
        index.commit();
        index.closeHandles();
        return document;
    }
}
