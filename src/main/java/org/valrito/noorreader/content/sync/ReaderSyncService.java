/*
 * Holds one process-wide SyncAdapter, created lazily when the service is first created, and
 * returns its binder when the system binds.
 */
package org.valrito.noorreader.content.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.SyncAdapter;

public class ReaderSyncService extends Service {
    private static SyncAdapter syncAdapter = null;
    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        // The lock keeps concurrent onCreate calls from creating two adapters; later service
        // instances reuse the first one.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * onBind relies on onCreate having already created the adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
