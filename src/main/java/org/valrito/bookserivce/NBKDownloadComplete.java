/*
 * Receives download-finished broadcasts, reads the download URL and file path extras and, only
 * when both are present, passes the URL to ConnectivityHelper.
 */
package org.valrito.bookserivce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ConnectivityHelper;

public class NBKDownloadComplete extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String downloadURL = intent.getStringExtra("downloadURL");
        String filePath = intent.getStringExtra("filePath");

        if (downloadURL != null && filePath != null)
            ConnectivityHelper.handleDownloadComplete(downloadURL);

    }

}
