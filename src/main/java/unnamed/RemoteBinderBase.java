package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;

import org.valrito.noorreader.app.ReaderApp;

/**
 * Binds the app's own services from the application context and hands out the bound service
 * objects, keyed by service class. getService gives null until the service is connected.
 */
public final class RemoteBinderBase {

    /**
     * Binder of a local service: it hands out the service object itself.
     */
    public abstract static class ServiceBinder extends Binder {
        public abstract Object getService();
    }

    public static RemoteBinderBase instance;
    public final HashMap<Class<?>, ServiceBinder> binders = new HashMap<>();

    public static synchronized RemoteBinderBase getInstance() {
        if (instance == null) {
            instance = new RemoteBinderBase();
        }
        return instance;
    }

    public boolean bind(final Class<?> serviceClass, final Class<? extends ServiceBinder> binderClass, int flags) {
        Context context = ReaderApp.appContext;
        return context.bindService(new Intent(context, serviceClass), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                synchronized (binders) {
                    binders.put(serviceClass, binderClass.cast(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (binders) {
                    binders.remove(serviceClass);
                }
            }
        }, flags);
    }

    public <T> T getService(Class<T> serviceClass, Class<? extends ServiceBinder> binderClass) {
        synchronized (binders) {
            ServiceBinder binder = binders.get(serviceClass);
            return binder == null ? null : serviceClass.cast(binder.getService());
        }
    }
}
