package org.valrito.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.nse.common.IndexHelper;
import org.valrito.util.Language;

import unnamed.Author;
import unnamed.Document2;
import unnamed.DocumentIds;
import unnamed.LocalIndexStorage;
import unnamed.Publisher;
import unnamed.RemoteBinderBase;
import unnamed.SearchDocument;
import unnamed.Series;

/**
 * The book pipeline's test set-up: app singletons made anew for each test's app, the book service
 * bound as the system binds it, and a library book as an import leaves it (library rows, the book
 * database file and the volume's prebuilt index, books/<series>/Index_<volume>).
 */
public final class LibraryFixture {

    private LibraryFixture() {
    }

    public static BookService bindBookService() {
        Application app = RuntimeEnvironment.getApplication();
        BookService service = Robolectric.buildService(BookService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookService.class),
                service.onBind(new Intent(app, BookService.class)));
        RemoteBinderBase.getInstance().bind(BookService.class, BookService.LocalBinder.class, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        return ReaderApp.getBookService();
    }

    /** Library rows, book file and prebuilt index of a one-volume series; each text is one item. */
    public static Document2 addBook(String bookId, String title, String... texts) throws Exception {
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        String seriesId = DocumentIds.getSeriesId(bookId);
        Author author = new Author("a-" + seriesId, "Author");
        library.databaseHelper.<Dao<Author, String>, Author>getDao(Author.class).createOrUpdate(author);
        Publisher publisher = new Publisher("p-" + seriesId, "Publisher");
        library.databaseHelper.<Dao<Publisher, String>, Publisher>getDao(Publisher.class).createOrUpdate(publisher);
        Series series = new Series(seriesId, 1, title, title, Language.values()[0], author, publisher, new Date(),
                "key".getBytes(StandardCharsets.UTF_8));
        library.databaseHelper.<Dao<Series, String>, Series>getDao(Series.class).createOrUpdate(series);
        Document2 document = new Document2(bookId, series, 1, title, "2", 1, 1, new Date(), documentXml(bookId, title));
        library.databaseHelper.<Dao<Document2, String>, Document2>getDao(Document2.class).createOrUpdate(document);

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

    public static String documentXml(String bookId, String title) {
        return "<document valrito-id=\"" + bookId + "\" schema-version=\"2\"><document-title title-type=\"main\"><title>"
                + title + "</title></document-title><language>fa</language><format>mbk</format><page-count>1</page-count></document>";
    }

    /** Waits up to ten seconds for work on other threads, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
