/*
 * Base for receivers that track connectivity. A subclass supplies isNetworkAvailable. register
 * subscribes to connectivity, Wi-Fi state and logTag-named broadcasts and records the starting
 * state. onReceive then reports only transitions to the attached ConnectionListener. The connected
 * flag is the state shared between register and onReceive, so register should run before
 * broadcasts arrive, and setListener before any change is to be reported.
 */
package org.valrito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

public abstract class NetworkStateReceiver extends BroadcastReceiver {

    protected String logTag;
    protected boolean connected = false;
    protected Context context;
    ConnectionListener listener;

    /**
     * Create Network Connection listener
     * @param context context must be valid
     * @param logTag tag for the logs
     * @throws ContextNullException
     */
    public NetworkStateReceiver(Context context, String logTag) throws ContextNullException {

        // A null tag becomes empty, so it can serve as both log tag and filter action without
        // being null.
        this.logTag = logTag == null ? "" : logTag;

        // check for non-null context
        if (context == null)
            throw new ContextNullException(this.logTag + ": Context can not be null!");

        this.context = context;
    }

    /**
     * register receiver
     */
    public void register() {
        // set intent for filter
        try {

            IntentFilter filter = new IntentFilter();
            // The tag itself is also a filter action, so a broadcast sent with that action forces
            // a recheck.
            filter.addAction(logTag);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            // register receiver (for intent: android.net.conn.CONNECTIVITY_CHANGE)
            context.registerReceiver(this, filter);
        }
        catch(Exception e) {
            // A registration failure is only logged; the debug log and the state read below still
            // run.
            Log.e(logTag, "unable to register network receiver...........");
        }
        Log.d(logTag, "register network receiver...........");
        // Seeds the state so that the first broadcast reports only a real change, not the state
        // that already held.
        connected=isNetworkAvailable();
    }


    /**
     * set Connection Listener
     */
    public void setListener(ConnectionListener _listener) {
        listener = _listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener nothing is recorded and connected keeps its old value, so a change
        // that happened meanwhile is reported once a listener is set.
        if (listener != null) {
            // isNetworkAvailable may be called twice per broadcast. For example, if connected is
            // false and it returns true, only onNetworkAvailable fires; further broadcasts in the
            // same state fire nothing.
            if (!connected && isNetworkAvailable()) {
                connected = true;
                listener.onNetworkAvailable(logTag);
            }
            else
            if (connected && !isNetworkAvailable()) {
                connected = false;
                listener.onNetworkLost(logTag);
            }
        }
    }

    public abstract boolean isNetworkAvailable();

    /**
     * Listener interface
     */
    public interface ConnectionListener {
        public void onNetworkAvailable(String logTag);
        public void onNetworkLost(String logTag);
    }

    /**
     * Exception class for Base Context
     */
    public class ContextNullException extends ClassNotFoundException {
        public ContextNullException(String detailMessage) {
            super(detailMessage);
        }

    }

}
