package org.valrito.noorreader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.MyBooksListType;
import org.valrito.testing.Accounts;
import org.valrito.testing.LibraryFixture;
import org.valrito.testing.Wait;

import unnamed.ActivityDatabase;
import unnamed.ActivityEntry;
import unnamed.BookSalesInfo;
import unnamed.BookSeries;
import unnamed.NoorSyncAdapter;
import unnamed.SeriesSubject;

/**
 * The sync adapter as the system runs it, and the reading-activity log (activities.db) it sends
 * to the store: a library book's ADD entry goes up and leaves the log; the library takes in its
 * series' subjects and owners.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSyncServiceTest {

    public static final class Events {
        final List<Integer> flags = new ArrayList<>();

        @Subscribe
        public void onEvent(NoorSyncAdapter.SyncEvent event) {
            flags.add(event.flags);
        }
    }

    private final Events events = new Events();
    private final Account account = new Account("reader", "org.valrito.inoor");

    @Before
    public void libraryWithOneBook() throws Exception {
        LibraryFixture.addBook("1001_01", "Golestan", "The rose garden");
        EventBus.getDefault().register(events);
        Accounts.signIn(account.name);
    }

    private static int logged() throws Exception {
        return ActivityDatabase.getInstance().helper.getDao(ActivityEntry.class).queryForEq("Params", "1001_01").size();
    }

    /** Starts a sync as the system does: binds the service that serves the sync adapter's action and calls startSync. */
    private SyncResult sync(Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        Service service = Robolectric.buildService(Class.forName(app.getPackageManager().resolveService(bind, 0).serviceInfo.name)
                .asSubclass(Service.class), bind).create().get();
        CompletableFuture<SyncResult> finished = new CompletableFuture<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);   // the adapter takes calls from the system alone
        ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.complete(result);
            }
        }, "org.valrito.inoor.sync.reader", account, extras);
        assertTrue(Wait.until(finished::isDone, 30000));
        return finished.get();
    }

    @Test
    public void aFullSyncSendsTheActivityLogAndTakesInSubjectsAndOwners() throws Exception {
        assertEquals(1, logged());   // a new log starts with an ADD entry for each library book

        assertFalse(sync(new Bundle()).hasError());
        assertEquals(0, logged());
        assertEquals(List.of(0x2 | 0x4 | 0x10 | 0x20 | 0x40), events.flags);
        assertEquals(2, LibraryDataProvider.getInstance().databaseHelper.getDao(SeriesSubject.class).queryForEq("SeriesId", "1001").size());
        BookSeries mine = (BookSeries) StoreService.getInstance().getMyBooks(MyBooksListType.ALL, 0, 10).data.get(0);
        assertEquals("1001", mine.getId());
        // what the ownership step reads from the store
        BookSalesInfo sales = (BookSalesInfo) StoreService.getInstance().fetchSalesInfos(new ArrayList<>(List.of("1001"))).data.get(0);
        assertEquals("1001", sales.getSeriesId());
        assertEquals(Ownership.FREE, sales.getOwnership());
    }

    @Test
    public void aSyncThatCannotReachTheStoreKeepsTheLog() throws Exception {
        System.setProperty("noorreader.server", "http://127.0.0.1:1");   // nothing listens there
        assertEquals(1, logged());
        sync(new Bundle());
        assertEquals(1, logged());
        assertEquals(List.of(0), events.flags);   // no part went through
    }
}
