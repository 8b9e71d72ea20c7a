package org.valrito.testing;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.sqliteimp.SQLiteDocument;
import org.valrito.nbk.utils.Decoder;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.util.Language;

import unnamed.Author;
import unnamed.LibraryDocument;
import unnamed.PageTextAdapter;
import unnamed.Publisher;
import unnamed.SearchDocument;
import unnamed.SearchManager;
import unnamed.SearchResult;
import unnamed.Series;
import unnamed.StoryParser;

/**
 * A book as an import leaves it: its database (the nbk tables) where LibraryDataProvider looks for
 * the book file, and the library.db rows (author, publisher, series, document). Volume "_001" of
 * a one-volume series: page 1 holds item i1, page 2 items i2 and the footnote n1 (each page over a
 * screen long); the contents are "Book" with the child "Beta". Item text is stored as plain UTF-8,
 * which {@link #open} reads.
 */
public final class Books {

    private Books() {
    }

    public static String add(String seriesId, String title, String author) throws Exception {
        String docId = seriesId + "_001";
        String info = "<document valrito-id=\"" + docId + "\" schema-version=\"2\"><language>fa</language>"
                + "<format>mbk</format><serial-no>1</serial-no><creator is-main=\"true\" valrito-id=\"a-" + seriesId
                + "\"><name>" + author + "</name><role>author</role></creator><series valrito-id=\"" + seriesId
                + "\"><series-title title-type=\"main\"><title>" + title + "</title></series-title>"
                + "<series-title title-type=\"short\"><title>" + title + "</title></series-title>"
                + "<serial-count>1</serial-count></series></document>";
        File file = LibraryDataProvider.getDocumentFile(docId, DocFormat.MBK);
        SQLiteDatabase db = BookDatabase.create(file);
        db.execSQL("INSERT INTO ExtraData (Key, Value) VALUES ('info', ?)", new Object[]{info.getBytes(StandardCharsets.UTF_8)});
        db.execSQL("INSERT INTO Section (Id, Type, Title) VALUES (1, 'Body', 'Part one')");
        String more = "<p>and more</p>".repeat(60);
        String[][] items = {{"i1", "0", "<p>Alpha</p>" + more}, {"i2", "0", "<p>Beta</p>" + more}, {"n1", "1", "<p>Note</p>"}};
        for (int i = 0; i < items.length; i++)
            db.execSQL("INSERT INTO DocItem (Id, ItemNo, SectionId, StoryId, Length, Context) VALUES (?, ?, 1, ?, ?, ?)", new Object[]{i + 1, items[i][0], Integer.valueOf(items[i][1]),
                    items[i][2].length(), items[i][2].getBytes(StandardCharsets.UTF_8)});
        db.execSQL("INSERT INTO Page (Id, Number, SerialNo) VALUES (1, '1', 1), (2, '2', 2)");
        db.execSQL("INSERT INTO PageBreak (DocItemId, PageId, StartOffset) VALUES (1, 1, 0), (2, 2, 0), (3, 2, 0)");
        db.execSQL("INSERT INTO TableOfContent (Id, ParentId, Title, LevelNo, DocItemId, StartOffset, EndOffset)"
                + " VALUES (1, NULL, 'Book', 0, 1, 0, 0), (2, 1, 'Beta', 1, 2, 0, 0)");
        db.close();

        LibraryDataProvider.LibraryDatabaseHelper helper = LibraryDataProvider.getInstance().databaseHelper;
        Author a = new Author("a-" + seriesId, author);
        helper.getDao(Author.class).createOrUpdate(a);
        Publisher publisher = new Publisher("p1", "Publisher");
        helper.getDao(Publisher.class).createOrUpdate(publisher);
        // The key an import stores is the series id encrypted on the importing device; the
        // refusing stand-in encrypts nothing, so these bytes never match a fresh encryption.
        Series series = new Series(seriesId, 1, title, title, Language.fa, a, publisher, new Date(),
                seriesId.getBytes(StandardCharsets.UTF_8));
        helper.getDao(Series.class).createOrUpdate(series);
        helper.getDao(LibraryDocument.class).createOrUpdate(new LibraryDocument(docId, series, 1, null, "2", 1, 1, new Date(), info));
        return docId;
    }

    /** Creates the activity with the background tasks it starts held back: they never run. */
    public static <T extends Activity> ActivityController<T> createHeld(Class<T> type, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        ShadowPausedAsyncTask.overrideExecutor(null);
        return controller;
    }

    /** The book's document, read with a decoder that takes the stored text as plain UTF-8. */
    public static Document open(String docId) {
        return new SQLiteDocument(ReaderApp.appContext, LibraryDataProvider.getDocumentFile(docId, DocFormat.MBK).getPath(),
                (Decoder) data -> new String(data, StandardCharsets.UTF_8));
    }

    /**
     * The continuous reader with its load held back, shown on the book of the intent's doc_id in
     * the series' folder.
     */
    public static ActivityController<ScrollViewActivity> heldContinuous(Intent intent, String seriesId) {
        ActivityController<ScrollViewActivity> controller = createHeld(ScrollViewActivity.class, intent);
        ScrollViewActivity reader = controller.get();
        reader.document = open(intent.getStringExtra("doc_id"));
        reader.bookAdapter = new PageTextAdapter(reader, reader.document, new StoryParser(reader), LibraryDataProvider.bookDirectory(seriesId));
        controller.start().postCreate(null).resume().visible();
        return controller;
    }

    /** As heldContinuous, and its load then finished on the handed-in book. */
    public static ActivityController<ScrollViewActivity> readContinuous(Intent intent, String seriesId) {
        ActivityController<ScrollViewActivity> controller = heldContinuous(intent, seriesId);
        controller.get().loadTask.onPostExecute(true);
        controller.get().loadTask.cancel(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /** A search for "Beta" left, as the search screen leaves it, with its one hit: item i2. */
    public static void searchBeta(String docId) throws Exception {
        SearchDocument hit = new SearchDocument();
        hit.doc_id.set(docId);
        hit.item_id.set("i2");
        hit.content.set("Beta");
        SearchResult.Hit found = new SearchResult.Hit();
        found.document = hit;
        SearchManager.getInstance().result = new SearchResult(SearchDocument.class);
        SearchManager.getInstance().result.hits.add(found);
        SearchManager.getInstance().query = "Beta";
    }
}
