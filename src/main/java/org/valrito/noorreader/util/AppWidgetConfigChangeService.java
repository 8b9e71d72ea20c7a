/*
 * Keeps the home-screen widget laid out for the current configuration while a client is bound:
 * binding registers a ConfigChangeReceiver for configuration changes, unbinding removes it, and
 * creating the service asks for one widget refresh. LocalBinder hands the bound client this
 * service instance.
 */
package org.valrito.noorreader.util;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.valrito.noorreader.app.ReaderApp;

import unnamed.RemoteBinderBase;

public class AppWidgetConfigChangeService extends Service {
    public final LocalBinder binder = new LocalBinder();
    public ConfigChangeReceiver configReceiver;
    /**
     * LocalBinder implementation. This is the binder to pass to the caller of
     * {@link AppWidgetConfigChangeService#onBind(Intent)}.
     */
    public final class LocalBinder extends RemoteBinderBase.ServiceBinder {
        @Override
        public final Object getService() {
            return AppWidgetConfigChangeService.this;
        }
    }


    public AppWidgetConfigChangeService(){
        configReceiver = new ConfigChangeReceiver();
        // Uses the application context because a Service's own context is not attached until after
        // its constructor returns.
        ApplicationWidgetProvider.requestWidgetUpdate(ReaderApp.appContext);
    }


    public IBinder onBind(Intent intent)
    {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CONFIGURATION_CHANGED");
        // The receiver is registered only from here until onUnbind.
        registerReceiver(configReceiver, intentFilter);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterReceiver(configReceiver);
        return super.onUnbind(intent);
    }
}
