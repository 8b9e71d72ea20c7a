/*
 * Responds to any broadcast by starting a data import task. Only if AuthService reports a
 * logged-in user does it also start a store connection query and a library sync. onReceive only
 * starts these tasks and does not wait for their results.
 */
package org.valrito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.valrito.noorreader.store.StoreService;

import unnamed.AuthService;
import unnamed.DataImportTask;
import unnamed.LibrarySyncTask;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new DataImportTask().execute(context);
        final AuthService authService = AuthService.getInstance();
        if (authService.isLoggedIn()) {
            new StoreConnectionTask().execute();
            new LibrarySyncTask().execute();
        }
    }

    class StoreConnectionTask extends AsyncTask<Void, Void, Boolean> {
        private StoreConnectionTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return queryStoreConnection(params);
        }

        protected Boolean queryStoreConnection(Void... params) {
            final StoreService storeService = StoreService.getInstance();
            // The store's status data is cast to Boolean. No onPostExecute is defined, so nothing
            // here reads the task's result.
            return (Boolean) storeService.getConnectionStatus().getData();
        }
    }
}
