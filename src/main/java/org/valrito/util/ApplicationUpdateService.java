/*
 * Checks the store for a newer app version, announces the result as a local broadcast, downloads
 * the package and offers to install it. checkForUpdate asks StoreService for UpdateInfo, decides
 * whether to report it, and broadcasts an intent carrying a result name and JSON. startDownload
 * then fetches the file for the stored updateInfo with a FileDownloader, whose callbacks drive a
 * progress notification and the UpdateListener. While bound, a connectivity receiver reruns an
 * automatic check on each network change through UpdateCheckTask. The finish notification restarts
 * this service with a retry or install action, which onStartCommand handles.
 */
package org.valrito.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;

import org.valrito.applicationupdate.UpdateActivity;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;

import unnamed.DownloadInfo;
import unnamed.FileDownloader;
import unnamed.RemoteService;
import unnamed.UpdateInfo;
import unnamed.UpdateInfoSerializer;

public class ApplicationUpdateService extends Service {

    /**
     * This context, not the service's own, is used for system services, strings and starting
     * activities.
     */
    public ApplicationUpdateService(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Form used when Android creates the service; the application context is used because the
     * service's own context is not attached yet.
     */
    public ApplicationUpdateService() {
        this(ReaderApp.getAppContext());
    }

    private final IBinder binder = new LocalBinder();
    private Context context;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Each connectivity or Wi-Fi broadcast received while bound starts an automatic CHECK_UPDATE
     * on a background thread, with no progress dialog.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            new ApplicationUpdateService.UpdateCheckTask(true, UpdateCheckType.CHECK_UPDATE, null).execute();
        }
    };
    /**
     * Result of the latest successful store request. startDownload reads its update URL, so a
     * check must have filled it before a download.
     */
    private UpdateInfo updateInfo;

    IntentFilter connectivityFilter;
    /**
     * Set by each check that is not blocked by a running download; isUpdateRequired reads it.
     */
    private boolean autoUpdate;

    private FileDownloader.DownloadCallback downloadListener = new FileDownloader.DownloadCallback() {

        @Override
        public void onStart(String url) {
        }

        // Called once the size is known. It notifies the listener, posts an ongoing, non-clearable
        // progress notification at 0 of 100, then compares the size with free space on external
        // storage.
        @Override
        public void onTotalSize(String url, int nFileSize) {
            if (listener != null) {
                listener.onDownloadStart();
            }
            notification = new Notification(R.drawable.ic_launcher, "",
                    System.currentTimeMillis());
            notification.contentView = new RemoteViews(context.getPackageName(),
                    R.layout.download_progress);
            notification.contentView.setImageViewResource(R.id.status_icon,
                    R.drawable.ic_launcher);

            notification.flags |= Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_ONGOING_EVENT;
            notification.tickerText = context.getString(R.string.downloading_notification);
            notification.contentView.setTextViewText(R.id.status_text, notification.tickerText);
            notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
            notification.when = System.currentTimeMillis();
            notificationManager.notify(6751249, notification);

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Block size and free blocks are widened to long before multiplying, so large volumes
            // don't overflow int. For example, 4096 * 1,000,000 gives 4,096,000,000 bytes.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            long availableKB = bytesAvailable / 1024;
            Log.e("", "Available KB : " + availableKB);
            // If the file is larger than the free space, the download is cancelled and a dialog
            // opens on the current activity. Otherwise totalBytes is kept for the progress figures
            // below.
            if (nFileSize > bytesAvailable) {
                downloader.cancel();
                ReaderApp readerApp = (ReaderApp) getApplicationContext();
                AlertDialog alertDialog = new AlertDialog.Builder(ReaderApp.getCurrentActivity()).create();
                alertDialog.setTitle("Reset...");
                alertDialog.setMessage("SD Card Empty ... ");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.show();
            } else {
                totalBytes = nFileSize;
            }
        }

        @Override
        public void onProgress(String url, int nProgress) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            long availableKB = bytesAvailable / 1024;
            Log.e("", "Available KB : " + availableKB);
            // The bar's maximum is totalBytes, so the raw byte count serves directly as progress.
            notification.contentView.setProgressBar(R.id.status_progress, totalBytes, nProgress, false);
            notificationManager.notify(6751249, notification);
            if (listener != null) {
                // The percentage is computed in long so that nProgress * 100 can't overflow int.
                // For example, 512,000 of 2,048,000 bytes gives 25.
                listener.onProgress((int) ((long) nProgress * 100 / totalBytes));
            }
        }

        // File size from onTotalSize; it is both the progress bar's maximum and the divisor for
        // the listener's percentage.
        private int totalBytes;

        // Reports 100%, replaces the progress notification with the install one, and clears the
        // pending-update flag. Only then does it tell the listener the update finished.
        @Override
        public void onComplete(String url, String filePath) {
            if (listener != null) {
                listener.onProgress(100);
            }
            showNotification(false, filePath);
            Configuration.getInstance().setUpdatePending(false);
            if (listener != null) {
                listener.onUpdateFinished();
            }
        }

        @Override
        public void onCancel(String url) {
        }

        // Shows the retry notification. The pending flag is set only when the stored version code
        // is not above the running one, but the listener hears onUpdateReady in both cases.
        @Override
        public void onError(String url, DownloadInfo downloadInfo) {
            showNotification(true, null);
            if (Configuration.getInstance().getStoredVersionCode() > ReaderApp
                    .getVersionCode()) {
                if (listener != null) {
                    listener.onUpdateReady();
                }
            } else {
                Configuration.getInstance().setUpdatePending(true);
                if (listener != null) {
                    listener.onUpdateReady();
                }
            }

        }
    };
    private FileDownloader downloader;
    private UpdateListener listener;

    /**
     * Connectivity watching lasts from bind to unbind. The two calls must pair, since
     * unregistering a receiver that is not registered throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        registerReceiver(connectivityReceiver, connectivityFilter);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterReceiver(connectivityReceiver);
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action extra comes from the pending intent built in showNotification; any action
        // first clears all notifications.
        String action = intent.getStringExtra("action");
        if (action != null) {
            notificationManager.cancelAll();
            // retry is matched ignoring case, install exactly.
            if (action.equalsIgnoreCase("retry")) {
                startDownload();
            } else if (action.equals("install")) {
                String filePath = intent.getStringExtra("filePath");
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(installIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                File f = new File(filePath);

                // The download is renamed to end in .apk, and the installer is opened on the
                // renamed file's URI.
                f.renameTo(new File(filePath + ".apk"));

                installIntent.setDataAndType(Uri.fromFile(new File(filePath + ".apk")),
                        "application/vnd.android.package-archive");
                context.startActivity(installIntent);
            }
        }
        // Not sticky: if the process is killed, Android does not restart the service to redeliver
        // this command.
        return START_NOT_STICKY;
    }

    /**
     * True as soon as any network reports CONNECTED. False when there is no ConnectivityManager or
     * no network info.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    NetworkInfo netInfo = networkInfo[i];
                    if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether a found update is offered. Manual checks and mandatory updates always are.
     * Automatic ones are offered when updates aren't skipped, or when the version differs from the
     * skipped one and the last check wasn't today. For example, an automatic, optional update with
     * updates skipped and the same skipped version gives false. The last check time is set to
     * today on every call, even when there is no update item.
     */
    private boolean isUpdateRequired(UpdateInfo updateInfo) {
        boolean required = false;
        UpdateInfo.UpdateItem update = updateInfo.getUpdate();
        if (update != null) {
            required = !autoUpdate || update.isMandatory() || !Configuration.getInstance().isUpdateSkipped()
                    || (updateInfo.getVersionCode() != Configuration.getInstance().getSkippedVersion()
                    && !Configuration.getInstance().getLastCheckTime().equals(DateTime.getCurrentDate()));
        }
        Configuration.getInstance().setLastCheckTime(DateTime.getCurrentDate());
        return required;
    }

    /**
     * Runs one check and broadcasts the result locally. The broadcast carries the action
     * UpdateReceiver handles, the result name, the autoUpdate flag and, when found, the UpdateInfo
     * as JSON. It returns false without broadcasting when the store returns nothing, or returns an
     * update that isUpdateRequired rejects.
     */
    public boolean checkForUpdate(boolean autoUpdate, UpdateCheckType updateCheckType) {
        // Starts as CONNECTION_ERROR, so with no network the broadcast reports that for automatic
        // and manual checks alike.
        UpdateResult updateResult = UpdateResult.CONNECTION_ERROR;
        Intent intent = new Intent();
        // A running download short-circuits to DOWNLOADING without contacting the store or
        // changing the autoUpdate field.
        if (isDownloading()) {
            updateResult = UpdateResult.DOWNLOADING;
        } else {
            this.autoUpdate = autoUpdate;

            if (isNetworkConnected()) {
                try {
                    updateInfo = (UpdateInfo) StoreService.getInstance().requestUpdate(updateCheckType).getData();
                    // With no update item there is nothing to filter, so the answer is reported;
                    // with one, isUpdateRequired decides. For example, isUpdateAvailable false
                    // gives NO_UPDATE_AVAILABLE.
                    if (updateInfo != null && (updateInfo.getUpdate() == null ||
                           isUpdateRequired(updateInfo))) {

                        String json = new UpdateInfoSerializer().serialize(updateInfo);
                        intent.putExtra("json", json == null ? "" : json);
                        updateResult = !updateInfo.isUpdateAvailable() ? UpdateResult.NO_UPDATE_AVAILABLE
                                : UpdateResult.UPDATE_AVAILABLE;


                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    updateResult = UpdateResult.ERROR;
                }
            } else {
                if (!this.autoUpdate) {
                    updateResult = UpdateResult.CONNECTION_ERROR;
                }
            }
        }
        intent.setAction("org.valrito.noorreader.UPDATE_AVAILABLE");
        intent.putExtra("resultType", updateResult.toString());
        // Uses the parameter, so even a DOWNLOADING result carries the caller's flag.
        intent.putExtra("autoUpdate", autoUpdate);
        // Kept for the activity overload below, which reads them right after this call.
        lastResult = updateResult;
        lastJson = intent.getStringExtra("json");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return true;
    }

    /** The answer of the last check that had one, and the update it found as JSON. */
    private UpdateResult lastResult;
    private String lastJson;

    /**
     * The older dashboard's check, asked from its menu on the caller's thread: an update found
     * opens the update screen from the given activity, and the answer is returned for the caller
     * to show (null when the update found need not be offered).
     */
    public UpdateResult checkForUpdate(Activity activity, boolean autoUpdate) {
        // Cleared first, so a check that returns false without broadcasting leaves null, which is
        // the no-offer answer.
        lastResult = null;
        checkForUpdate(autoUpdate, UpdateCheckType.CHECK_UPDATE);
        if (lastResult == UpdateResult.UPDATE_AVAILABLE)
            activity.startActivity(new Intent(activity, UpdateActivity.class).putExtra("app_version", lastJson));
        return lastResult;
    }

    /**
     * Does nothing while a download runs. Configuration chooses between the store URL and the
     * download URL for updateInfo's update. The file is written to ebookreader.apk in the apk
     * directory. Exceptions are only printed and never reach the listener.
     */
    public void startDownload() {
        if (!isDownloading()) {
            try {
                String downloadUrl = Configuration.getInstance().isUseDefaultUrl() ?
                        StoreService.getInstance().getStoreUrl() : StoreService.getInstance().getDownloadUrl(updateInfo.getUpdate().getUrl());
                String outFile = Configuration.getInstance().getDirectory("apk").getAbsolutePath() + File.separator + "ebookreader.apk";
                downloader = new FileDownloader(downloadUrl, outFile);
                downloader.setCallback(downloadListener);
                downloader.setAllowRetry(true);
                downloader.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only while a downloader exists and reports running. Checks and startDownload use it to
     * avoid starting a second download.
     */
    public boolean isDownloading() {
        return downloader != null && downloader.isRunning();
    }

    /**
     * Replaces every notification with a finish notification under the same id as the progress
     * one. Tapping it restarts this service with retry or install. On success, the install screen
     * also opens at once, after the file is renamed to .apk.
     */
    private void showNotification(boolean error, String filePath) {
        notificationManager.cancelAll();
        notification = new Notification(R.drawable.ic_launcher, "",
                System.currentTimeMillis());
        notification.tickerText = context.getString(error ? R.string.download_error_notification
                : R.string.download_complete_notification);
        notification.when = System.currentTimeMillis();
        notification.contentView = new RemoteViews(context.getPackageName(),
                R.layout.download_finish_notification);
        notification.contentView.setImageViewResource(R.id.status_icon,
                R.drawable.ic_launcher);
        notification.contentView.setTextViewText(R.id.status_text, notification.tickerText);
        notification.contentView.setTextViewText(R.id.status_action_text,
                context.getString(error ? R.string.download_error_notification_action
                        : R.string.download_complete_notification_action));
        Intent downloadServiceIntent = new Intent(context, ApplicationUpdateService.class);
        downloadServiceIntent.putExtra("action", error ? "retry" : "install");
        if (!error) {
            downloadServiceIntent.putExtra("filePath", filePath);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(installIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
            File f = new File(filePath);

            f.renameTo(new File(filePath + ".apk"));

            installIntent.setDataAndType(Uri.fromFile(new File(filePath + ".apk")),
                    "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request code
        // 0, so the latest action and path are used.
        notification.contentIntent = PendingIntent.getService(context, 0, downloadServiceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(6751249, notification);
    }
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Runs one check through ReaderApp's checkForUpdate on a background thread. The optional
     * dialog is shown on the UI thread before the check and dismissed after it.
     */
    public static class UpdateCheckTask extends AsyncTask<Void, Void, Void> {

        private UpdateCheckType checkType;
        private AlertDialog progressDialog;
        private boolean autoUpdate;

        public UpdateCheckTask(boolean autoUpdate, UpdateCheckType checkType, AlertDialog progressDialog) {
            this.autoUpdate = autoUpdate;
            this.checkType = checkType;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ReaderApp.getInstance().checkForUpdate(autoUpdate, checkType);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null)
                progressDialog.dismiss();

        }


    }

    /**
     * Result names travel as strings in the broadcast and are parsed back with valueOf by
     * UpdateReceiver, so renaming a constant affects both sides.
     */
    public enum UpdateResult {
        UPDATE_AVAILABLE,
        NO_UPDATE_AVAILABLE,
        DOWNLOADING,
        CONNECTION_ERROR,
        ERROR
    }

    /**
     * Passed to StoreService.requestUpdate; connectivity-triggered checks use CHECK_UPDATE.
     */
    public enum UpdateCheckType {

        TEST_NO_UPDATE,
        TEST_UPDATE_OPTIONAL,
        TEST_UPDATE_MANDATORY,
        CHECK_UPDATE
    }

    /**
     * Lets a bound client reach this service; getServiceObject returns the same instance as
     * getService.
     */
    public class LocalBinder extends RemoteService.Stub {
        @Override
        public Object getServiceObject() {
            return getService();
        }

        public ApplicationUpdateService getService() {
            return ApplicationUpdateService.this;
        }
    }

    /**
     * Download callbacks; onProgress receives a percentage from 0 to 100.
     */
    public interface UpdateListener {
        void onDownloadStart();

        void onProgress(int percent);

        void onUpdateReady();

        void onUpdateFinished();
    }
}
