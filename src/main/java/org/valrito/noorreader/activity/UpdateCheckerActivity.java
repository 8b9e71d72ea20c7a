/*
 * Registers a ConnectivityReceiver, built with this activity, for connectivity-change broadcasts
 * between onResume and onPause, using a filter created once in onCreate.
 */
package org.valrito.noorreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import unnamed.ConnectivityReceiver;

/*
 * Activity that listens for connectivity change broadcasts while it is in
 * the foreground.
 */
public class UpdateCheckerActivity extends Activity {

	IntentFilter connectionFilter;

	/**
	 * Receives connectivity change broadcasts.
	 */
	private BroadcastReceiver connectionReceiver = new ConnectivityReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    connectionFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }
	
	@Override
    protected void onResume() {
	    super.onResume();
	    registerReceiver(connectionReceiver, connectionFilter);
    }
	
	@Override
    protected void onPause() {
	    super.onPause();
	    // This call must stay paired with the registration in onResume, because unregistering a
	    // receiver that is not registered throws IllegalArgumentException.
	    unregisterReceiver(connectionReceiver); 
    }
}
