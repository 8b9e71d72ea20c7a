package org.valrito.testing;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.applicationupdate.UpdateClient;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ObservableListHolder;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookTaskManager;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.support.FeedbackClient;
import org.valrito.noorreader.sync.ReaderSyncService;

import unnamed.ActivityDatabase;
import unnamed.AppContextHolder;
import unnamed.DownloadManager;
import unnamed.RemoteBinderBase;
import unnamed.SearchEngine;
import unnamed.SearchManager;
import unnamed.StorageDirs;
import unnamed.TimeSource;

/**
 * The app of every test (robolectric.properties). Robolectric makes each test a new application
 * but keeps the app's statics, so what an earlier test left (singletons holding its context, work
 * under way, the bus, payments) is dropped before this app starts, whatever order the tests run in.
 */
public class TestReaderApp extends ReaderApp implements TestLifecycleApplication {

    public TestReaderApp() throws Exception {
        if (IndexManager.instance != null)
            IndexManager.instance.cancelAll();
        if (DownloadManager.instance != null)
            DownloadManager.instance.cancelAll();
        Indexer.closeIndex();
        Indexer.instance = null;
        IndexManager.instance = null;
        DownloadManager.instance = null;
        BookTaskManager.instance = null;
        Configuration.instance = null;
        LibraryDataProvider.instance = null;
        ActivityDatabase.instance = null;
        ObservableListHolder.instance = null;
        StoreService.instance = null;
        Subscription.instance = null;
        INoorAccount.instance = null;
        INoorService.instance = null;
        FeedbackClient.instance = null;
        ApplicationUpdate.instance = null;
        UpdateClient.service = null;
        RemoteBinderBase.instance = null;
        SearchManager.instance = null;
        SearchEngine.instance = null;
        ReaderApp.subscriptionTask = null;
        ReaderSyncService.syncAdapter = null;
        BookContext.observables.clear();
        NBKFileScanner.archives.clear();
        AppContextHolder.prefs = null;
        TimeSource.cacheClient.cache = null;
        TimeSource.cacheClient.uptime = 0;
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        TestServer.start();
        TestServer.setPaid(false);
    }

    /** After the start: the storage folders' context of this app. */
    @Override
    public void beforeTest(Method method) {
        StorageDirs.context = appContext;
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
