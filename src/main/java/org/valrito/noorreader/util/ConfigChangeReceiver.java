/*
 * Requests a rebuild of every widget on each broadcast it receives, so the widget grid is
 * recomputed for the new orientation.
 */
package org.valrito.noorreader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConfigChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ApplicationWidgetProvider.requestWidgetUpdate(context);
    }
}
