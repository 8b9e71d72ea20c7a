package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells its callback when the network comes or goes; registering also reports the state at that
 * moment (the sticky connectivity broadcast).
 */
public final class ConfigReceiver extends BroadcastReceiver {

    /**
     * Callers override the pair of names they use; each name leads to the next.
     */
    public interface ConfigReceiverCallback {
        default void onConnected() {
            onAvailable();
        }

        default void onAvailable() {
            onReload();
        }

        default void onReload() {
        }

        default void onDisconnected() {
            onUnavailable();
        }

        default void onUnavailable() {
        }
    }

    public interface Callback extends ConfigReceiverCallback {
    }

    public final ConfigReceiverCallback callback;

    public ConfigReceiver(ConfigReceiverCallback callback) {
        this.callback = callback;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isConnected(context))
            callback.onConnected();
        else
            callback.onDisconnected();
    }
}
