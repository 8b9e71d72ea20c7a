/*
 * Drives the book pipeline under Robolectric through the BookService that Services.bookService()
 * binds before each test: store downloads and imports held as BookContext states, the downloads
 * screen that lists those states, the download notification, and the indexing and deletion of a
 * library book. Background work is polled with Wait.until, and loadsDone and indexingDone say when
 * the task queues and the index thread have gone idle. Several tests call closeDatabase before
 * they read back, so what they check is what the stored book states kept. Any downloads screen a
 * test opens is torn down after it.
 */
package org.valrito.noorreader.bookserivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.app.ObservableListHolder;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.view.NotificationItemView;
import org.valrito.testing.LibraryFixture;
import org.valrito.testing.Services;
import org.valrito.testing.Wait;
import org.valrito.nse.client.retrieve.Query;

import unnamed.ActivityDatabase;
import unnamed.ActivityEntry;
import unnamed.BookSeries;
import unnamed.DeleteVolumeRequest;
import unnamed.DocumentIds;
import unnamed.LibraryDocument;
import unnamed.DownloadManager;
import unnamed.DownloadProgress;
import unnamed.SearchDocument;
import unnamed.SearchResult;
import unnamed.StorageDirs;

/**
 * The book pipeline: a store download (the server stand-in serves no book file: the app names the
 * file only in its encrypted q), the import of a file an earlier download left (refused by the NBK
 * signature check, since the publisher's key isn't here), and what follows an import, begun
 * behind the check: indexing and deleting a library book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookServiceTest {

    /**
     * The service under test, bound anew before each test.
     */
    private BookService service;
    /**
     * Set only by openDownloads; while it is null, the teardown has nothing to close.
     */
    private ActivityController<NotificationActivity> downloads;

    @Before
    public void bind() throws Exception {
        service = Services.bookService();
    }

    @After
    public void closeTheDownloadsScreen() {
        if (downloads != null)
            downloads.pause().stop().destroy();   // no work it posted runs into the next test
    }

    private NotificationActivity openDownloads() {
        // setup() runs create, start and resume, so the list is filled before the test reads it;
        // the controller is kept for the teardown.
        downloads = Robolectric.buildActivity(NotificationActivity.class).setup();
        return downloads.get();
    }

    private static boolean loadsDone() {
        // True only when both the book task queue and the download queue are empty, so a test that
        // sees a final state does not end while a task is still being removed.
        return BookTaskManager.getInstance().tasks.isEmpty() && DownloadManager.getInstance().tasks.isEmpty();
    }

    private static boolean indexingDone() {
        // No running id means the index manager has no book in hand.
        return IndexManager.getInstance().getRunningId() == null;
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aFreeStoreBookLeftDownloadedIsRefusedAtImportAndListedOnTheDownloadsScreen() throws Exception {
        // A zip holding one empty db entry is a readable archive, but it fails the signature
        // check, so the import ends in INVALID_DATA.
        File left = new File(StorageDirs.getDirectory("books"), "1001_01.mbk");   // a download leaves it whole
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(left))) {
            zip.putNextEntry(new ZipEntry("1001_01.db"));
        }
        BookSeries series = null;
        // Takes the first free series among the first 50 unfiltered store books; if none is free,
        // series stays null and the purchase below throws.
        for (Object item : StoreService.getInstance().searchFilteredBooks(0, 50, null, false).data)
            if (((BookSeries) item).isFree() && series == null)
                series = (BookSeries) item;
        // Taking a free series starts its download, and the import then reads the file left above.
        series.purchase(Robolectric.setupActivity(Activity.class), false);

        BookContext book = service.getBookContext("1001_01");
        // Waits for the failed import and for both queues to drain, so the stored state is final
        // before the database is closed.
        assertTrue(Wait.until(() -> book.state instanceof ImportState && book.state.status == BookState.Status.FAIL && loadsDone()));
        assertEquals(ErrorType.INVALID_DATA, book.state.errorType);

        service.closeDatabase();   // the list is read back from BookState.db, as after a restart
        NotificationActivity screen = openDownloads();
        ListView list = screen.bookList;
        // The one failed import is the only row.
        assertEquals(1, list.getAdapter().getCount());
        NotificationItemView row = (NotificationItemView) list.getAdapter().getView(0, null, list);
        assertTrue(row.infoText.getText().toString().contains(series.getTitle()));
        // A failed row offers retry as its action.
        assertEquals(text(R.string.retry), row.actionButton.getText().toString());

        // The click expands the row, so the adapter builds the view again to show the detail that
        // is now visible.
        list.performItemClick(row, 0, 0);
        row = (NotificationItemView) list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.infoDetail.getVisibility());
        assertEquals(text(R.string.message_invalid_data), ((TextView) row.infoDetail).getText().toString());

        // The clear action removes the failed row; after the database is closed again,
        // queryUnapprovedBooks reads from storage and still finds none.
        assertTrue(Shadows.shadowOf(screen).clickMenuItem(R.id.action_clear));
        assertEquals(0, list.getAdapter().getCount());
        service.closeDatabase();
        assertEquals(0, service.queryUnapprovedBooks().size());   // cleared rows stay off the list
    }

    @Test
    public void aFailedDownloadIsReportedAndRetriedFromTheDownloadsScreen() throws Exception {
        // The configured server is kept so it can be put back before the retry.
        String server = System.getProperty("noorreader.server");
        System.setProperty("noorreader.server", "http://127.0.0.1:1");   // nothing listens there
        // Dropping the StoreService singleton makes it rebuild with the changed property; the same
        // is done after the restore.
        StoreService.instance = null;
        BookContext book = service.getBookContext("1005_01");
        book.title = "Qanun";
        // The MBK download fails because the connection is refused.
        book.startDownload(DocFormat.MBK);
        assertTrue(Wait.until(() -> book.state.status == BookState.Status.FAIL && DownloadManager.getInstance().tasks.isEmpty()));
        assertEquals(BookStateType.DOWNLOAD, book.state.getType());
        // The error text is the message the service last posted to the observable queue.
        assertEquals(text(R.string.book_download_error), lastMessage());

        System.setProperty("noorreader.server", server);
        StoreService.instance = null;
        NotificationActivity screen = openDownloads();
        // The failed download is the first row.
        NotificationItemView row = (NotificationItemView) screen.adapter.getView(0, null, screen.bookList);
        assertEquals(text(R.string.retry), row.actionButton.getText().toString());
        row.actionButton.performClick();   // the store is asked again, and doesn't know the file
        // Now the server answers but has no such file, so the state stays a download state and its
        // error becomes FILE_NOT_FOUND.
        assertTrue(Wait.until(() -> book.state.errorType == ErrorType.FILE_NOT_FOUND && loadsDone()));
        assertEquals(BookStateType.DOWNLOAD, book.state.getType());
    }

    private static String lastMessage() {
        // Each queue entry is a pair whose first element is itself a pair; the message text is the
        // second element of that inner pair, and the last entry is the newest.
        LinkedList queue = ObservableListHolder.getInstance().queue;
        return (String) ((Pair) ((Pair) queue.getLast()).first).second;
    }

    @Test
    public void theDownloadNotificationTellsCompletionAndOpensTheDownloadsScreen() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh DownloadProgress is not active, so nothing is posted.
        BookService.updateDownloadNotification(service, new DownloadProgress(), "Golestan");
        assertEquals(0, Shadows.shadowOf(manager).size());

        DownloadProgress done = new DownloadProgress();
        // On an active download, progress equal to max counts as complete, and the notification
        // under id 551 then carries the completion title and the book title.
        done.max = done.progress = 2048;
        done.active = true;
        BookService.updateDownloadNotification(service, done, "Golestan");
        Notification shown = Shadows.shadowOf(manager).getNotification(551);
        assertEquals(text(R.string.book_download_complete), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Golestan", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent opens the downloads screen.
        Intent open = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
    }

    private static List<String> hits(String text) throws Exception {
        // Runs text as a query against the search index and returns the doc ids of up to 10 hits;
        // locking the indexer makes open, query and close one step against other code that locks
        // it, and closing it lets the next query or the service open it again.
        Indexer indexer = Indexer.getInstance();
        synchronized (indexer) {
            indexer.initIndex();
            Query query = new Query(SearchDocument.class);
            query.setQueryString(text);
            indexer.index.setQuery(query);
            List<String> ids = new ArrayList<>();
            for (SearchResult.Hit hit : indexer.index.search(10).hits)
                ids.add((String) ((SearchDocument) hit.document).doc_id.getValue());
            Indexer.closeIndex();
            return ids;
        }
    }

    @Test
    public void anImportedBookIsIndexedRecordedAndThenDeletedFromTheLibrary() throws Exception {
        // A second book already in the index shows that indexing and deletion touch only 1001_01.
        Indexer.getInstance().addDocument("1002_01", "MainText", "i0", "bundled orchard");   // the index already in place
        Indexer.getInstance().index.commit();
        Indexer.closeIndex();
        LibraryDocument document = LibraryFixture.addBook("1001_01", "Golestan", "The rose garden", "Tales of kings");
        BookContext book = service.getBookContext("1001_01");
        book.title = document.getTitle();
        book.path = new File(StorageDirs.getDirectory("books"), "1001_01.mbk").getPath();
        // Setting an ImportState and then calling its listener drives the import on without a real
        // load task.
        ImportState importing = new ImportState();
        book.setState(importing);
        // the import's load task reports as it would once the archive passed the signature check
        importing.listener.onStart(book.path);
        importing.listener.onComplete(book.path, document.getDocumentInfo());

        // After the import the book moves to a BookIndexState, and the wait lasts until that state
        // is inactive and the index thread is idle.
        assertTrue(Wait.until(() -> book.state instanceof BookIndexState && !book.state.isActive() && indexingDone()));
        assertEquals(BookState.Status.COMPLETE, book.state.status);
        // "garden" comes only from the new book's text and "orchard" only from the book indexed
        // before it.
        assertEquals(Arrays.asList("1001_01"), hits("garden"));
        assertEquals(Arrays.asList("1002_01"), hits("orchard"));
        assertEquals(text(R.string.book_import_complete), lastMessage());
        // The import records one activity entry whose Params is the book id.
        assertEquals(1, ActivityDatabase.getInstance().helper.getDao(ActivityEntry.class).queryForEq("Params", "1001_01").size());

        Account account = new Account("reader", "org.valrito.inoor");
        // The delete request reads the current account, which is reset to null in the finally
        // block so later tests run signed out.
        INoorAccount.getInstance().currentAccount = account;
        try {
            // Deleting volume 1001 removes document 1001_01, its series, its book directory and
            // its index entries, and leaves the other book's entries in place.
            new DeleteVolumeRequest("1001").run();
        } finally {
            INoorAccount.getInstance().currentAccount = null;
        }
        assertNull(LibraryDataProvider.getInstance().getDocument("1001_01"));
        assertNull(LibraryDataProvider.getInstance().getSeries("1001"));
        assertFalse(new File(StorageDirs.getDirectory("books"), "1001").exists());
        assertEquals(Arrays.asList(), hits("garden"));
        assertEquals(Arrays.asList("1002_01"), hits("orchard"));
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account, "org.valrito.inoor.sync.reader");
        // The deletion leads to two sync requests on the account's sync authority, and the test
        // checks 32 under "sync_content" in the extras.
        assertEquals(2, sync.syncRequests);
        assertEquals(32, sync.syncExtras.getInt("sync_content"));
        service.closeDatabase();
        // Once reopened, the book context has no state, because the stored state went with the
        // book.
        assertNull(service.getBookContext("1001_01").state);
    }

    @Test
    public void indexingLeftUnfinishedResumesWhenTheBookStatesAreOpenedAgain() throws Exception {
        LibraryFixture.addBook("1001_01", "Golestan", "The rose garden");
        BookContext book = service.getBookContext("1001_01");
        book.title = "Golestan";
        book.path = LibraryDataProvider.getDocumentFile("1001_01", DocFormat.MBK).getPath();
        // A RUNNING index state, stored as if the app stopped while indexing.
        BookIndexState left = new BookIndexState();
        left.status = BookState.Status.RUNNING;
        book.setState(left);
        book.notifyObservers(BookContextObserver.Change.STATE_CHANGE);   // stored as the app was stopped

        service.closeDatabase();
        service.openDatabase();   // the next start
        // openDatabase starts an IndexThread that takes up the stored unfinished state; the test
        // waits for that thread to end and then for the indexing it started.
        BookService.IndexThread resuming = service.indexThread;
        assertTrue(Wait.until(() -> !resuming.isAlive()));
        BookContext resumed = service.getBookContext("1001_01");
        assertTrue(Wait.until(() -> resumed.state.status == BookState.Status.COMPLETE && indexingDone()));
        assertEquals(Arrays.asList("1001_01"), hits("garden"));
    }

    @Test
    public void aBookWhoseTextCannotBeReadFailsItsIndexingAndIsNotReportedIndexed() throws Exception {
        LibraryFixture.addBook("1003_01", "Bustan");
        File book = LibraryDataProvider.getDocumentFile("1003_01", DocFormat.MBK);
        StorageDirs.delete(new File(book.getParentFile(), "Index_" + DocumentIds.formatVolume(1)));   // no index in place: the (empty) book file is read
        List<String> events = new ArrayList<>();
        // The task runs directly on the test thread, with a listener that records each event in
        // order.
        BookIndexTask task = new BookIndexTask("1003_01");
        task.listener = new BookIndexTask.IndexListener() {
            public void onStart(String bookId) {
                events.add("start");
            }

            public void onProgress(String bookId, int progress) {
            }

            public void onComplete(String bookId) {
                events.add("complete");
            }

            public void onError(Exception e, String bookId) {
                events.add("error");
            }

            public void onCancel(String bookId) {
                events.add("cancel");
            }
        };
        task.run();
        // Reading the book fails, so the task reports start and then error, and never complete or
        // cancel.
        assertEquals(Arrays.asList("start", "error"), events);
    }
}
