package org.valrito.noorreader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.MyBooksListType;
import org.valrito.testing.Accounts;
import org.valrito.testing.LibraryFixture;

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

    private void sync(Bundle extras) {
        Robolectric.buildService(ReaderSyncService.class).create().get();
        ReaderSyncService.syncAdapter.onPerformSync(account, extras, "org.valrito.inoor.sync.reader", null, new SyncResult());
    }

    @Test
    public void aFullSyncSendsTheActivityLogAndTakesInSubjectsAndOwners() throws Exception {
        ReaderSyncService service = Robolectric.buildService(ReaderSyncService.class).create().get();
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        assertEquals(1, logged());   // a new log starts with an ADD entry for each library book

        sync(new Bundle());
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
