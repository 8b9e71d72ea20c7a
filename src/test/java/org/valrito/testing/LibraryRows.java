package org.valrito.testing;

import com.j256.ormlite.dao.Dao;

import java.util.Date;

import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.util.Language;

import unnamed.Author;
import unnamed.LibraryDocument;
import unnamed.Publisher;
import unnamed.Series;

/**
 * Library rows as an import leaves them (no archive passes the signature check here), and the
 * library index filled through the app's Indexer as the indexing task does.
 */
public final class LibraryRows {

    private LibraryRows() {
    }

    /** A series of one volume, "<id>_001", by the given author. */
    public static LibraryDocument add(String seriesId, String title, String authorId, String authorName) throws Exception {
        LibraryDataProvider.LibraryDatabaseHelper db = LibraryDataProvider.getInstance().databaseHelper;
        Author author = new Author(authorId, authorName);
        db.getDao(Author.class).createOrUpdate(author);
        Publisher publisher = new Publisher("p1", "Publisher");
        db.getDao(Publisher.class).createOrUpdate(publisher);
        Series series = new Series(seriesId, 1, title, title, Language.fa, author, publisher, new Date(), new byte[1]);
        db.getDao(Series.class).createOrUpdate(series);
        String id = seriesId + "_001";
        LibraryDocument document = new LibraryDocument(id, series, 1, title, "2", 1, 1, new Date(),
                "<document valrito-id=\"" + id + "\" schema-version=\"2\"><language>fa</language></document>");
        Dao<LibraryDocument, String> documents = db.getDao(LibraryDocument.class);
        documents.createOrUpdate(document);
        return document;
    }

    /** Adds the book's main-text items (numbered from 1) to the library index and commits. */
    public static void index(String bookId, String... items) throws Exception {
        Indexer indexer = Indexer.getInstance();
        for (int i = 0; i < items.length; i++) {
            indexer.addDocument(bookId, "MainText", String.valueOf(i + 1), items[i]);
        }
        indexer.index.commit();
        Indexer.closeIndex();
    }
}
