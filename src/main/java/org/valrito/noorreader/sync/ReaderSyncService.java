/*
 * Hosts one NoorSyncAdapter shared by every instance of this service and returns that adapter's
 * binder to whoever binds.
 */
package org.valrito.noorreader.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.NoorSyncAdapter;

public class ReaderSyncService extends Service {

    public static NoorSyncAdapter syncAdapter = null;
    public static final Object lock = new Object();

    @Override
    public void onCreate() {
        // The lock and null check let only the first onCreate build the adapter; Android runs
        // onCreate before onBind, so onBind finds it set.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new NoorSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
