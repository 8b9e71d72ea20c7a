/*
 * Bound service that refreshes the home-screen widgets. Construction refreshes them once. While a
 * client is bound, a receiver for configuration changes such as rotation asks
 * ApplicationWidgetProvider to refresh them again. The receiver is registered in onBind and
 * removed in onUnbind, so those calls must come in pairs. LocalBinder lets a client reach the
 * service instance.
 */
package org.valrito.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.valrito.noorreader.app.ReaderApp;

import unnamed.RemoteService;

public class AppWidgetConfigChangeService extends Service {

    private final IBinder binder = new LocalBinder();
    private IntentFilter filter;
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ApplicationWidgetProvider.updateWidgets(context);
        }
    };

    public AppWidgetConfigChangeService() {
        // Uses the application context because a service's own context is not yet attached during
        // its constructor.
        ApplicationWidgetProvider.updateWidgets(ReaderApp.getAppContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(configReceiver, filter);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterReceiver(configReceiver);
        return super.onUnbind(intent);
    }

    public class LocalBinder extends RemoteService.Stub {
        @Override
        public Object getServiceObject() {
            return getService();
        }

        public AppWidgetConfigChangeService getService() {
            return AppWidgetConfigChangeService.this;
        }
    }
}
