/*
 * Shows the splash screen for a fixed delay while first-run work happens, then routes to the
 * intro, the store or the library. On first run, when the bundled data assets contain a marker
 * file, a BookImportTask extracts the bundled archive and copies a bundled search index. It then
 * starts an import for each book not already in the library database and counts completions and
 * failures as the book task manager reports them. proceedToNextScreen re-posts itself every delay
 * until that import is complete, then starts the subscription check, opens the next screen,
 * forwards any launch link and finishes. Each creation also updates the rating prompt's stored
 * counters.
 */
package org.valrito.noorreader.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.AsyncTask;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.j256.ormlite.dao.Dao;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.valrito.account.TokenRefreshInterceptor;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookLoadTask;
import org.valrito.noorreader.bookserivce.BookTaskManager;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.intro.ActivityIntro;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.StoreActivity;

import unnamed.ArchiveExtractor;
import unnamed.ArrayIndexFinder;
import unnamed.AssetReader;
import unnamed.BookArchive;
import unnamed.BookSubjectList;
import unnamed.DialogCallback;
import unnamed.DialogHelper;
import org.apache.commons.io.FileUtils;
import unnamed.FontApplier;
import unnamed.IdMapper;
import unnamed.IndexedRunnable;
import unnamed.LibraryDocument;
import unnamed.NetworkUtils;
import unnamed.StartupRunnable;
import unnamed.StorageDirs;
import unnamed.ToastHelper;

public class SplashActivity extends Activity {
    /**
     * In milliseconds; it sets both the first wait and each later poll while the import is still
     * running, e.g. 1500 ms between checks.
     */
    public int splashDelay = 1500;
    /**
     * Null unless a bundled import started on this launch; proceedToNextScreen treats null as
     * nothing to wait for.
     */
    public BookImportTask bookImportTask;
    public Handler handler;

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApp.applyLocale(this);
        handler = new Handler();

        if (NetworkUtils.isConnected(this)) {
            AsyncTask.execute(new StartupRunnable());
        }

        setContentView(R.layout.splash);

        if (ReaderApp.isDebuggable()) findViewById(R.id.demo).setVisibility(View.VISIBLE);

        // A storage folder that cannot be written shows a non-cancelable message, and the splash
        // flow still continues below.
        if (!new File(Configuration.getInstance().getStorageDirectory()).canWrite()) {
            final DialogCallback listener = new DialogCallback(this);
            DialogHelper.showMessageDialog(SplashActivity.this, getString(R.string.sd_card_lost), listener).setCancelable(false);
        }

        // INTERNAL_DATA_LOADED is set when the marker asset is absent, or at the end of the
        // background import if no exception escapes it, so later launches skip this block.
        if (!Configuration.getInstance().preferences.getBoolean(ConfigKey.INTERNAL_DATA_LOADED.getKey(), false)) {
            try {
                if (!Configuration.getInstance().preferences.getBoolean(ConfigKey.INTERNAL_DATA_LOADED.getKey(), false)) {
                    boolean exists = ArrayIndexFinder.indexOf("betadata.jpg", getAssets().list("data")) != -1;
                    if (!exists) {
                        Configuration.getInstance().setConfigValue(ConfigKey.INTERNAL_DATA_LOADED, true);
                    } else {
                        bookImportTask = new BookImportTask();
                        // SERIAL_EXECUTOR runs the import on the serial background queue, one task
                        // at a time.
                        bookImportTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            } catch (Exception ignore) {
            }
        }

        handler.postDelayed(new IndexedRunnable(1, this), splashDelay);

        // update the rating prompt state
        SharedPreferences sharedPreferences = getSharedPreferences("RateThisApp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The install date is stored only once, from the package's first install time, and falls
        // back to the current time if the lookup fails. The launch count rises by one on every
        // splash creation.
        if (sharedPreferences.getLong("rta_install_date", 0L) == 0L) {
            Date installDate = new Date();
            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                installDate = new Date(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            editor.putLong("rta_install_date", installDate.getTime());
        }
        editor.putInt("rta_launch_times", sharedPreferences.getInt("rta_launch_times", 0) + 1);
        editor.commit();
        // Values are read back after commit, so the prompt sees this launch in its count, e.g. a
        // stored 4 is read as 5.
        RatingPrompt.sessionStart = new Date(sharedPreferences.getLong("rta_install_date", 0L));
        RatingPrompt.launchCount = sharedPreferences.getInt("rta_launch_times", 0);
        RatingPrompt.ratingShown = sharedPreferences.getBoolean("rta_opt_out", false);
        RatingPrompt.lastPrompt = new Date(sharedPreferences.getLong("rta_ask_later_date", 0L));
        RatingPrompt.config = new RatingPrompt.RatingPromptConfig(0);

        // Removes the stored brightness control setting on every launch.
        Configuration.getInstance().preferences.edit().remove(ConfigKey.BRIGHTNESS_CTRL.getKey()).apply();
    }

    @Override
    public final void onBackPressed() {
        // back button disabled
    }

    public final void proceedToNextScreen() {
        // Polls while an import task exists and is incomplete; only the else branch leaves the
        // splash screen.
        if (bookImportTask != null && !bookImportTask.isImportComplete()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToNextScreen();
                }
            }, splashDelay);
        } else {
            ReaderApp.startSubscriptionCheck();
            if (Subscription.getInstance().status != Subscription.Status.SUBSCRIBED)
                Subscription.getInstance().refresh(null);
            // Order of routing: the intro until it has been visited, then the store when the
            // library has no series and a network is up, otherwise the library.
            if (!Configuration.getInstance().preferences.getBoolean(ConfigKey.SUBSCRIPTION_INTRO_VISITED.getKey(), false)) {
                startActivity(new Intent(this, ActivityIntro.class).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
            } else if (LibraryDataProvider.getInstance().countSeries() == 0 && NetworkUtils.isConnected(this)) {
                StoreActivity.start(this);
            } else
                LibraryActivity.start(this);
            // A link that opened the app (manifest: the app's scheme) goes to its screen on top.
            if (getIntent().getData() != null)
                DeepLinkRouter.route(this, getIntent().getDataString());
            // finish follows startActivity so the splash is not left on the back stack; the fade
            // pair replaces the default transition.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Also a BookTaskListener registered per book file, so each book's start, completion, cancel
     * or error is reported here. Completion is decided by comparing importedCount + failedCount
     * with the number of tracked books in bookFiles.
     */
    public final class BookImportTask extends AsyncTask<Void, Integer, Void> implements BookLoadTask.BookTaskListener {
        public int importedCount = 0;
        public int progressCount = 0;
        public int failedCount = 0;

        public ProgressBar progressBar;
        public TextView percentView, messageView;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            importedCount = progressCount = failedCount = 0;
            View loadingSection = SplashActivity.this.findViewById(R.id.loading_layout);
            loadingSection.setVisibility(View.VISIBLE);
            FontApplier.apply(loadingSection, Font.REGULAR.getTypeface());
            progressBar = (ProgressBar) SplashActivity.this.findViewById(R.id.loading_progress);
            messageView = (TextView) SplashActivity.this.findViewById(R.id.loading_context);
            percentView = (TextView) SplashActivity.this.findViewById(R.id.loading_percent);
            messageView.setText(SplashActivity.this.getString(R.string.installing_books));
            // Indeterminate until onPostExecute knows how many books were queued and sets the
            // maximum.
            progressBar.setIndeterminate(true);
        }

        @Override
        public final Void doInBackground(Void... params) {
            File cacheDir = null;
            try {
                // Prefers the external cache. If it is null, mkdirs throws and the exception is
                // ignored, and the check below falls back to the internal cache.
                cacheDir = StorageDirs.context.getExternalCacheDir();
            } catch (Exception ignored) {
            }
            try {
                cacheDir.mkdirs();
            } catch (Exception ignored) {
            }
            try {
                if (cacheDir == null || !cacheDir.exists()) {
                    cacheDir = StorageDirs.context.getCacheDir();
                    if (!cacheDir.exists())
                        cacheDir.mkdirs();
                }
                // Extracts the bundled archive into the cache folder; every file then listed there
                // is tried as a book archive.
                ArchiveExtractor.extractZip(SplashActivity.this, cacheDir.getAbsolutePath());
                File[] archiveFiles = cacheDir.listFiles();

                bookFiles = new HashMap<>(archiveFiles.length);
                File internalIndexFile = new File(cacheDir, "index");
                // A non-empty bundled index folder replaces the app's whole index folder.
                if (internalIndexFile.exists() && internalIndexFile.isDirectory() && internalIndexFile.list().length > 0) {
                    File indexFile = StorageDirs.getDir("index");
                    StorageDirs.delete(indexFile);
                    FileUtils.copyDirectory(internalIndexFile, indexFile, null);
                }
                for (File file : archiveFiles) {
                    try {
                        BookArchive bookArchive = new BookArchive(SplashActivity.this, file);
                        if (bookArchive.open()) {
                            final String bookFile = bookArchive.archive.getNbkFile().getPath();
                            final LibraryDataProvider libraryDataProvider = LibraryDataProvider.getInstance();
                            final String bookId = bookArchive.archive.getDocumentInfo().getId();
                            boolean idExists;
                            try {
                                // Looks up the document id in the library database; after a
                                // database error the book is treated as new and imported.
                                idExists = libraryDataProvider.databaseHelper.<Dao<LibraryDocument, String>, LibraryDocument>getDao(LibraryDocument.class).idExists(bookId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                idExists = false;
                            }
                            // The listener is added before startImport so no callback for this
                            // file is missed. If startImport returns false, the book is untracked
                            // and its listener removed, which keeps bookFiles.size() equal to the
                            // number of books whose callbacks are awaited.
                            if (!idExists) {
                                bookFiles.put(bookFile, bookArchive);
                                BookTaskManager.getInstance().addListener(bookFile, BookImportTask.this);
                                final BookContext book = bookArchive.open() ? bookArchive.book : null;
                                book.ownership = Ownership.IN_APP;
                                if (!book.startImport()) {
                                    bookFiles.remove(bookFile);
                                    BookTaskManager taskManager = BookTaskManager.getInstance();
                                    if (bookFile != null) {
                                        synchronized (taskManager.listeners) {
                                            taskManager.listeners.remove(bookFile);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (NBKVerificationFailException e) {
                        e.printStackTrace();
                    }
                }

                // Subjects are loaded from the bundled JSON after every book import has been
                // started.
                importSeriesMetadata();

                // Set even when single books were skipped or failed; only an exception escaping
                // the outer block leaves it unset, and then the import runs again next launch.
                Configuration.getInstance().setConfigValue(ConfigKey.INTERNAL_DATA_LOADED, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Complete means a finished background step and a completion or failure for every tracked
         * book (if any), e.g. 3 books with 2 completed and 1 cancelled gives 2 + 1 == 3.
         */
        public final boolean isImportComplete() {
            return this.getStatus() == Status.FINISHED
                    && (bookFiles == null || importedCount + failedCount == bookFiles.size());
        }

        /**
         * Called after the background step and after each book callback, but it acts only once the
         * import is complete. It then stops listening, deletes the cache folder and shows a toast
         * with the failure count when there were failures.
         */
        public final void finishImport() {
            if (isImportComplete()) {
                BookTaskManager.getInstance().removeListener(this);
                StorageDirs.delete(StorageDirs.getCacheDir());
                if (failedCount > 0)
                    ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, SplashActivity.this, SplashActivity.this.getString(R.string.import_failed_count_message, failedCount)).show();
            }
        }

        public final void importSeriesMetadata() {
            try {
                String input = AssetReader.readText(SplashActivity.this, "s.json");
                BookSubjectList subjectList = AppGson.gson.fromJson(input, BookSubjectList.class);

                // Subjects and ids are mapped one element at a time before the stored subjects are
                // replaced. A read or parse failure is only logged, and replaceSubjects is not
                // called.
                final List subjects = (List) StreamSupport.stream(subjectList.getSubjects()).map(new TokenRefreshInterceptor()).collect(Collectors.toList());

                final List ids = StreamSupport.stream(subjectList.getIds()).map(new IdMapper()).collect(Collectors.toList());

                LibraryDataProvider.getInstance().replaceSubjects(subjects, ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setIndeterminate(false);
            // The maximum becomes the number of queued books, so onStart's progress counts from 1
            // up to that total.
            if (bookFiles != null)
                progressBar.setMax(bookFiles.size());

            finishImport();
        }

        public HashMap bookFiles;

        @Override
        public final void onStart(final String fileName) {
            progressCount++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progressCount);
                    // The percentage uses integer division, e.g. 2 of 3 books gives 200 / 3 = 66%.
                    percentView.setText(String.valueOf(progressBar.getProgress() * 100 / progressBar.getMax())
                            + "%");
                }
            });
        }

        @Override
        public final void onComplete(String fileName, DocumentInfo documentInfo) {
            // A completion counts toward importedCount, while a cancel or an error counts as a
            // failure; each of the three then retries finishImport.
            importedCount++;
            finishImport();
        }

        @Override
        public final void onCancel(String fileName) {
            failedCount++;
            finishImport();
        }

        @Override
        public final void onError(Exception e, String fileName) {
            failedCount++;
            finishImport();
        }
    }
}
