/*
 * Sets up the reader process and holds its shared state. attachBaseContext stores the base context
 * in a static field and applies the saved language before onCreate runs. onCreate then runs
 * per-version storage migrations, binds the book and widget services, configures toasts and the
 * image loader, starts a time sync and registers a connectivity callback. The static helpers below
 * read appContext, so they depend on attachBaseContext having run. Two background tasks, a
 * subscription check and an NTP time sync, are restarted only when none is pending or running, and
 * the connectivity callback starts them again when the network returns.
 */
package org.valrito.noorreader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;


import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.Locale;

import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.sqliteimp.Documents;
import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.util.AppWidgetConfigChangeService;
import org.valrito.util.ApplicationUpdateService;

import unnamed.AccountCredentials;
import unnamed.ActivityDatabase;
import unnamed.ApiResponse;
import unnamed.BackgroundTask;
import unnamed.ConfigReceiver;
import unnamed.CreditLoadTask;
import unnamed.DownloadManager;
import unnamed.NetworkUtils;
import unnamed.PrefsTimeCache;
import unnamed.RemoteBinderBase;
import unnamed.SearchManager;
import unnamed.StorageDirs;
import unnamed.TimeLog;
import unnamed.TimeSource;
import unnamed.ToastHelper;

public class ReaderApp extends Application {
    /**
     * Set in attachBaseContext to the base context rather than the Application object; getInstance
     * casts that context's application context back to ReaderApp.
     */
    public static Context appContext;
    public TimeSyncTask timeSyncTask;
    /**
     * Static, so one subscription check is tracked per process; startSubscriptionCheck replaces it
     * only after it has finished.
     */
    public static SubscriptionCheckTask subscriptionTask;

    /**
     * Synchronized on the class, like closeUnindexedDocuments, so two wipes cannot interleave.
     * Downloads are cancelled first so none keeps writing into the book folder, and documents are
     * closed and states cleared before their files go. The book and cache folders are removed
     * last, through removeFileSafely.
     */
    public static synchronized void clearAllData() {
        DownloadManager.getInstance().cancelAll();
        closeUnindexedDocuments();
        getBookService().clearBookStates();
        clearSearchIndex();
        ActivityDatabase.getInstance().clearAll();
        LibraryDataProvider.getInstance().clearSeries();

        removeFileSafely(StorageDirs.getDir("books"));
        removeFileSafely(StorageDirs.getCacheDir());
    }

    public static synchronized void closeUnindexedDocuments() {
        // Only documents that are open and have no pending index task are closed, so indexing in
        // progress keeps its handle. A failure on one document is swallowed and the loop moves on
        // to the next.
        for (Document document : Documents.getDocuments()) {
            try {
                if (document.isOpen() && !IndexManager.getInstance().hasTask(document.getId()))
                    document.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /**
     * Renaming to a temp path frees the original name at once and lets the slow delete run in the
     * background. If the rename fails, the folder is deleted in place on the calling thread. The
     * method returns false only when something throws, so a failed rename followed by a direct
     * delete still returns true.
     */
    public static boolean removeFileSafely(File dir) {
        try {
            File temp = StorageDirs.getTempFile(dir);
            if (dir.renameTo(temp))
                StorageDirs.deleteInBackground(temp);
            else
                StorageDirs.delete(dir);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Indexing is cancelled and the index closed before its folder is removed, so no writer holds
     * files inside it. The handled flag is reset only when removal succeeded, which leaves a
     * rebuild for later. The log folder is removed whatever the result.
     */
    public static void clearSearchIndex() {
        IndexManager.getInstance().cancelAll();
        Indexer.closeIndex();
        SearchManager.clear();
        if (removeFileSafely(StorageDirs.getDir("index")))
            Configuration.getInstance().setConfigValue(ConfigKey.SEARCH_INDEX_HANDLED, false);
        removeFileSafely(StorageDirs.getDir("index_log"));
    }

    /**
     * Reads FLAG_DEBUGGABLE from the installed package's flags, and treats a failed package lookup
     * as not debuggable.
     */
    public static Boolean isDebuggable() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0) return true;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return false;
    }

    public static void startSubscriptionCheck() {
        // A new task starts only when none exists or the last one is FINISHED. A PENDING or
        // RUNNING task is left alone, so repeated calls from the splash screen and the
        // connectivity callback do not stack checks.
        if (subscriptionTask == null || subscriptionTask.getStatus() == AsyncTask.Status.FINISHED)
            (subscriptionTask = new SubscriptionCheckTask()).execute();
    }

    /**
     * Builds a Locale from the name of the configured language constant, makes it the JVM default
     * and writes it into the given context's resources, using the display metrics of appContext.
     * Any exception leaves the current locale unchanged.
     */
    public static void applyLocale(Context context) {
        try {
            Configuration configuration = Configuration.getInstance();
            Locale myLocale = new Locale(configuration.getLanguage().name());
            Locale.setDefault(myLocale);
            android.content.res.Configuration config = context.getResources().getConfiguration();
            config.locale = myLocale;
            context.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Must be set before applyLocale, which reads appContext for display metrics; onCreate and
        // every static helper here also read it.
        appContext = newBase;
        applyLocale(this);
    }

    public final void startTimeSync() {
        // Same guard as startSubscriptionCheck, but the task is held per instance and gets the
        // application context.
        if (timeSyncTask == null || timeSyncTask.getStatus() == AsyncTask.Status.FINISHED)
            (timeSyncTask = new TimeSyncTask(getApplicationContext())).execute();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Created before anything else in onCreate; the connectivity callback registered at the
        // end calls INoorAccount.getInstance().
        INoorAccount.createInstance(appContext, AccountCredentials.clientId, AccountCredentials.clientSecret);

        try {
            // A missing stored version reads as 0, so a fresh install counts as an upgrade from
            // version 0 and passes every lastVersionCode test below.
            int lastVersionCode = Configuration.getInstance().preferences.getInt(ConfigKey.LAST_INSTALLED_VERSION.getKey(), 0);
            int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Migrations run only when the running version is newer than the stored one. Each
            // block tests the stored previous version: going from 27 to 45 clears the index and
            // removes the two preferences, but skips the old-folder cleanup (27 > 2).
            if (currentVersionCode > lastVersionCode) {
                // Clean external storage
                if (lastVersionCode <= 2) {
                    // Clean old external storage
                    File oldDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName());
                    StorageDirs.delete(oldDir);
                    File confDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + getPackageName());
                    StorageDirs.delete(confDir);
                }
                if (lastVersionCode < 28) {
                    //clean index
                    clearSearchIndex();
                }
                if (lastVersionCode < 30) {
                    // remove series timestamp
                    Configuration.getInstance().preferences.edit().remove(ConfigKey.SERIES_SUBJECT_TIMESTAMP.getKey()).commit();
                    // remove device id
                    Configuration.getInstance().preferences.edit().remove(ConfigKey.DEVICE_ID.getKey()).commit();

                }
                // This block tests the running version, not the stored one, so the sample file is
                // deleted on every upgrade into a build below 41.
                if (currentVersionCode < 41) {

                    File sampleFile = StorageDirs.getFile(Configuration.samplesPath);
                    StorageDirs.delete(sampleFile);


                }
                // The stored version is still the old, smaller value here, so this flag is set on
                // every upgrade handled in this block; the new version is stored right after.
                if (currentVersionCode != Configuration.getInstance().preferences.getInt(ConfigKey.LAST_INSTALLED_VERSION.getKey(), 0)) {
                    Configuration.getInstance().setConfigValue(ConfigKey.VERSION_FIRST_RUN, true);
                }
                Configuration.getInstance().setConfigValue(ConfigKey.LAST_INSTALLED_VERSION, currentVersionCode);
            }
        } catch (Exception e) {
            // A migration failure is only logged and startup continues. If it happens before the
            // new version is stored, the migrations are tried again on the next launch.
            e.printStackTrace();
        }
        // clean temp dirs
        StorageDirs.deleteInBackground(StorageDirs.getTempFile(StorageDirs.getDir("books")));
        StorageDirs.deleteInBackground(StorageDirs.getTempFile(StorageDirs.getDir("index")));
        StorageDirs.deleteInBackground(StorageDirs.getTempFile(StorageDirs.getCacheDir()));

        // start book service
        RemoteBinderBase.getInstance().bind(BookService.class, BookService.LocalBinder.class, BIND_AUTO_CREATE);
        // BIND_AUTO_CREATE creates each service if it is not already running; getBookService later
        // fetches the bound BookService through the same binder.
        RemoteBinderBase.getInstance().bind(AppWidgetConfigChangeService.class, AppWidgetConfigChangeService.LocalBinder.class, BIND_AUTO_CREATE);

        ToastHelper toastHelper = ToastHelper.getInstance();
        toastHelper.useDefaultBackground();
        toastHelper.setTypeface(Font.REGULAR.getTypeface());
        toastHelper.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.text_size_small));

        // Images share the app cache folder on disk, which clearAllData also deletes. LIFO order
        // loads the most recently requested image first, and loader threads run two levels below
        // normal priority. The disk cache is limited to 50 MiB (50 × 1024 × 1024 bytes) and 500
        // files.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(StorageDirs.getCacheDir()))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(500)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDownloader(new BaseImageDownloader(appContext))
                .build();
        ImageLoader.getInstance().init(config);

        // Reflection replaces the static ITEM_LAYOUT value of the (package-private) popup menu
        // with the app's popup item layout. If dropping the final modifier fails, the set is
        // still attempted, and any failure only prints a stack trace.
        try {
            Field field = Class.forName("androidx.appcompat.view.menu.StandardMenuPopup").getDeclaredField("ITEM_LAYOUT");
            field.setAccessible(true);
            try {
                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                // drop the final modifier so the static field can be replaced
                modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            field.set(null, R.layout.popup_menu_item_layout);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the first time sync; the connectivity callback starts another only while
        // TimeSource is still uninitialized.
        startTimeSync();

        // Field initializers run before onCreate, so startupHelper already exists when it is
        // registered here.
        startupHelper.register(appContext);
    }

    /**
     * On each connect, the callback restarts the subscription check and loads credit when the
     * account has a visitor id. It then refreshes a non-subscribed subscription if the time is
     * known; otherwise it retries the time sync, whose completion also refreshes the subscription.
     */
    public ConfigReceiver startupHelper = new ConfigReceiver(new ConfigReceiver.ConfigReceiverCallback() {
        @Override
        public void onConnected() {
            startSubscriptionCheck();
            if (INoorAccount.getInstance().hasVisitorId()) {
                new CreditLoadTask().execute();
            }
            if (TimeSource.isInitialized()) {
                if (!Subscription.getInstance().isSubscribed())
                    Subscription.getInstance().refresh(null);
            } else {
                startTimeSync();
            }
        }

        @Override
        public void onDisconnected() {
        }
    });

    /** The activity of the older screens now in front, as they set it; null when none is. */
    private static Activity currentActivity;

    /** The older update service, made on first use. */
    private static ApplicationUpdateService updateService;

    /** What the store said with its answer to the first run's server check; null before one. */
    private static String serverMessage;

    public static String getServerMessage() {
        return serverMessage;
    }

    public static void setServerMessage(String message) {
        serverMessage = message;
    }

    /**
     * Returns "" when the package cannot be found.
     */
    public static String getVersionName() {
        try {
            return appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static ReaderApp getInstance() {
        // Depends on attachBaseContext having set appContext; the cast holds because the
        // application context is this class.
        return (ReaderApp) appContext.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** True while one of the older screens is in front. */
    public boolean isAppVisible() {
        return currentActivity != null;
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one service instance.
     */
    public static synchronized ApplicationUpdateService getUpdateService() {
        if (updateService == null) {
            updateService = new ApplicationUpdateService(appContext);
        }
        return updateService;
    }

    /** Asks the update server for an update; the answer is broadcast as UPDATE_AVAILABLE. */
    public void checkForUpdate(boolean autoUpdate, ApplicationUpdateService.UpdateCheckType checkType) {
        getUpdateService().checkForUpdate(autoUpdate, checkType);
    }

    /**
     * The downloads of the older store screens.
     */
    public static DownloadManager getDownloadManager() {
        return DownloadManager.getInstance();
    }

    public static BookService getBookService() {
        return RemoteBinderBase.getInstance().getService(BookService.class, BookService.LocalBinder.class);
    }

    /**
     * Returns 0 when the package lookup fails, as getVersionName returns "".
     */
    public static int getVersionCode() {
        try {
            return appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return 0;
    }

    public static final class SubscriptionCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public final Boolean doInBackground(Void... voids) {
            ApiResponse result = StoreService.getInstance().checkSubscription();
            // A response with an error counts as not subscribed; otherwise the response data is
            // unboxed as a Boolean.
            return !result.hasError() && (Boolean) result.getData();
        }
    }

    /**
     * Syncs the shared TimeSource once it is uninitialized. When TimeSource is already
     * initialized, it returns false without any network work.
     */
    public static final class TimeSyncTask extends BackgroundTask<Void, Boolean> {
        public Context context;

        public TimeSyncTask(Context context) {
            this.context = context;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            if (!TimeSource.isInitialized()) {
                // With a network, a DNS lookup of the NTP host decides reachability, and an
                // exception in that lookup returns false before any sync. Without a network the
                // lookup is skipped, and the sync below is still attempted.
                if (NetworkUtils.isConnected(context)) {
                    boolean isOnline = false;
                    try {
                        isOnline = !InetAddress.getByName("asia.pool.ntp.org").equals(
                                "");
                    } catch (Exception e) {
                        isOnline = false;
                    }
                    if (!isOnline)
                        return false;
                }
                try {
                    // configure the NTP time source, then sync it
                    TimeSource timeSource = TimeSource.instance;
                    // The host, logging switch and preference cache are each written under the
                    // source's own lock, and the timeout under its separate lock, all before sync
                    // runs. The timeout is 6000 ms, six seconds.
                    synchronized (timeSource) {
                        timeSource.ntpHost = "asia.pool.ntp.org";
                    }
                    synchronized (timeSource) {
                        TimeLog.enabled = false;
                    }
                    synchronized (timeSource) {
                        TimeSource.cacheClient.cache = new PrefsTimeCache(context);
                    }
                    synchronized (timeSource.getLock()) {
                        TimeSource.timeoutMillis = 6000;
                    }
                    timeSource.getClient().sync();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The subscription is refreshed whether the sync succeeded or not.
            Subscription.getInstance().refresh(null);
        }
    }
}
