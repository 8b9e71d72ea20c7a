package org.valrito.noorreader.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ConnectivityHelper;
import unnamed.NetworkUtils;

/**
 * Only records connectivity in the flag shared by all StoreViews; it starts no load itself.
 */
public class StoreView$NetworkStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isConnected(context)) {
            StoreView.setNetworkConnected(true);
        } else {
            StoreView.setNetworkConnected(false);
        }
    }

}
