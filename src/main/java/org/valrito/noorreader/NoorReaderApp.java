/*
 * Holds process-wide static handles for the app: the book service, the update service, an
 * observable for app-wide observers and a lazily built service helper. At creation it stores the
 * application context, creates the observable and starts book and update service initialisation on
 * separate threads. Callers then fetch each service through a getter that polls until its static
 * field is set, bounded for the book service and unbounded for the update service.
 */
package org.valrito.noorreader;

import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.Log;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.util.ApplicationUpdateService;

import unnamed.ServiceConnectionHandler;
import unnamed.ServiceHelper;
import unnamed.ServiceInitializer;
import unnamed.UpdateServiceInitializer;

public class NoorReaderApp extends Application {
    /**
     * Not assigned in this class; getBookService reads it without the lock first, and volatile
     * makes a value set on another thread visible there.
     */
    public static volatile BookService bookService = null;
    public static DataSetObservable appObservable = null;
    public static volatile boolean bookServiceStarted;
    public static boolean updateServiceStarted;
    public static volatile ApplicationUpdateService updateService;
    static ServiceHelper serviceHelper;
    public static Context appContext;
    private static ServiceConnection serviceConnection = null;
    /**
     * Shared poll budget for getBookService: the count is never reset, so across the process at
     * most five 200 ms waits happen, after which the getter returns at once, possibly with null.
     */
    private static int bookServiceWaitCount = 0;
    private static int bookServiceWaitLimit = 5;
    private static final Object bookServiceLock = new Object();

    public static ServiceConnection setServiceConnection(
            ServiceConnection serviceConnection) {
        NoorReaderApp.serviceConnection = serviceConnection;
        return serviceConnection;
    }

    public static ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        // The observable must exist before any registerObserver call, since that method
        // dereferences it.
        appObservable = new DataSetObservable();
        // Both services initialise on their own threads so application start does not wait for
        // them.
        startBookService();
        startUpdateService();
    }

    private static void startBookService() {
        new Thread(new ServiceInitializer()).start();
    }

    private static void startUpdateService() {
        new Thread(new UpdateServiceInitializer()).start();
    }

    public static Context getContext() {
        return ReaderApp.appContext;
    }

    /**
     * The fast path reads the volatile field unlocked; otherwise, under bookServiceLock, it starts
     * initialisation if not yet started and polls every 200 ms within the shared budget.
     */
    public static BookService getBookService() {
        if (bookService != null) {
            return bookService;
        }
        synchronized (bookServiceLock) {
            if (bookService == null && !bookServiceStarted) {
                startBookService();
            }
            while (bookService == null && bookServiceWaitCount < bookServiceWaitLimit) {
                try {
                    Log.e("NoorReaderApp","waiting for book service..........................");
                    bookServiceWaitCount++;
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(bookServiceWaitCount == bookServiceWaitLimit && bookService == null){
                Log.e("NoorReaderApp","waiting for book service has timed out!");
            }
            return bookService;
        }
    }

    public static void registerObserver(DataSetObserver observer) {
        if (observer != null) {
            appObservable.registerObserver(observer);
        }
    }

    public static void unregisterObserver(DataSetObserver observer) {
        if (observer != null) {
            appObservable.unregisterObserver(observer);
        }
    }

    /**
     * Unlike getBookService there is no lock and no limit: it polls every 500 ms until the field
     * is set.
     */
    public static ApplicationUpdateService getUpdateService() {
        if (updateService != null) {
            return updateService;
        }
        if (!updateServiceStarted) {
            startUpdateService();
        }
        while (updateService == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return updateService;
    }

    /**
     * Built once on first call, under the class lock, with the context from getContext.
     */
    public static synchronized ServiceHelper getServiceHelper() {
        if (serviceHelper == null) {
            serviceHelper = new ServiceHelper(getContext(),
                    new ServiceConnectionHandler(getContext()), null);
        }
        return serviceHelper;
    }

}
