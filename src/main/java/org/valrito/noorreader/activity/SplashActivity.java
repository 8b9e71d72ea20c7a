/*
 * Shows an animated splash while a background thread initializes Configuration. In beta builds
 * that thread also unpacks a bundled zip asset into storage and the library database, then loads
 * every library document. The main thread polls every splashDelayMs until both the data flag and
 * the splash animation are done, then opens LibraryActivity and finishes. If initialization fails,
 * the thread finishes the activity instead. A DataImportTask is also started during creation.
 */
package org.valrito.noorreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.widget.SplashView;

import unnamed.DataImportTask;
import unnamed.LibraryBook;
import unnamed.ViewUtils;

public class SplashActivity extends Activity {

    /**
     * Main-thread handler for polling. onDestroy removes its callbacks, so polling stops once the
     * activity is gone.
     */
    private Handler handler;
    /**
     * Starts true, so polling waits even before the splash reports that it has started.
     */
    private boolean splashRunning = true;
    /**
     * Set false by the loader thread only after successful initialization, including after a beta
     * extraction that failed with IOException.
     */
    private boolean dataLoading = true;
    /**
     * Polling interval in milliseconds.
     */
    private int splashDelayMs = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApp.applyConfiguration();
        setContentView(R.layout.splash);

        handler = new Handler();

        addSplashView();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startDataLoading();

        waitUntilReady();

        new DataImportTask().execute(this);

        if (Configuration.getInstance().isDemo()) {
            TextView demoText = (TextView) findViewById(R.id.demo);
            demoText.setVisibility(View.VISIBLE);
            ViewUtils.applyTextStyle(demoText);
        }
    }

    private void startDataLoading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When initialization fails, the activity finishes without ever clearing
                // dataLoading. onDestroy then ends the polling.
                if (!Configuration.getInstance().initialize(SplashActivity.this)) {
                    finish();
                } else {
                    if (Configuration.getInstance().isBetaVersion()) {
                        try {
                            // try-with-resources closes the asset stream even if extraction
                            // throws. An IOException is only printed, and loading still counts as
                            // done.
                            try (InputStream in = SplashActivity.this.getAssets().open("data/betadata.jpg")) {
                                SplashActivity.this.extractZip(in);
                            }
                            // Loads each library book at its recorded version.
                            for (LibraryBook book : LibraryService.getInstance().getAllDocuments()) {
                                ReaderApp.getDocumentManager().getDocument(book.getId()).withVersion(book.getVersion()).load();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    dataLoading = false;
                }
            }
        }).start();
    }

    public boolean isWaiting() {
        return dataLoading || splashRunning;
    }

    /**
     * Reposts itself every splashDelayMs while either flag is set. Once both are cleared, it
     * launches the library exactly once.
     */
    private void waitUntilReady() {
        if (isWaiting()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitUntilReady();
                }
            }, splashDelayMs);
        } else {
            Configuration.getInstance().putString("mnu_store", "0");
            startActivity(new Intent(this, LibraryActivity.class)
                    .putExtra("check_first_run", true)
                    .putExtra("check_for_update", true)
                    .putExtra("drawer_show", true)
                    .setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
            // finish comes before overridePendingTransition so the fade applies to this closing
            // transition.
            finish();
            overridePendingTransition(R.anim.action_fade_in, R.anim.action_fade_out);
        }
    }

    private void addSplashView() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.splash_frame);
        SplashView splash = new SplashView(this);
        // The two callbacks drive splashRunning, which is half of the isWaiting condition.
        splash.setSplashListener(new org.valrito.widget.SplashView.SplashListener() {
            @Override
            public void onSplashStart() {
                splashRunning = true;
            }

            @Override
            public void onSplashFinish() {
                splashRunning = false;
            }
        });
        frame.addView(splash);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyConfiguration();
    }

    /**
     * Back is ignored so the splash cannot be skipped while loading.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Entries whose name contains "library.db" overwrite the library database file. Every other
     * entry with a known size above zero is written under the storage dir at its relative path,
     * but only if that file does not exist yet. For example, "books/a.epub" creates folder
     * storage/books and file storage/books/a.epub. Entries of unknown size (getSize() returns -1)
     * are skipped. The method returns true unless it throws.
     */
    public boolean extractZip(InputStream in) throws IOException {
        // Makes sure the books folder exists before extracting
        getBooksDir();
        BufferedInputStream bis = new BufferedInputStream(in);
        ZipInputStream zipStream = new ZipInputStream(bis);
        ZipEntry entry;
        while ((entry = zipStream.getNextEntry()) != null) {
            if (entry.getName().contains("library.db")) {
                File databaseFile = new File(LibraryService.getInstance().getLibraryDbPath());
                // 2^16 gives a 65536-byte copy buffer.
                byte[] buffer = new byte[(int) Math.pow(2d, 16d)];
                FileOutputStream fos = new FileOutputStream(databaseFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int readBytes;
                while ((readBytes = zipStream.read(buffer)) > 0) {
                    bos.write(buffer, 0, readBytes);
                }
                zipStream.closeEntry();
                bos.close();
            } else {
                if (entry.getSize() > 0) {
                    String relativePath = entry.getName();
                    String folderAbsPath = Configuration.getInstance().getStorageDir().getAbsolutePath() + File.separator
                            + relativePath.substring(0, relativePath.lastIndexOf(File.separator));
                    File folder = new File(folderAbsPath);
                    if (!folder.exists()) {
                        // mkdir creates only the last folder level, so its parent must already
                        // exist.
                        folder.mkdir();
                    }

                    String filePath = Configuration.getInstance().getStorageDir().getAbsolutePath() + File.separator + relativePath;
                    File extractedFile = new File(filePath);
                    // An existing file is kept, and the unread entry data is skipped by the next
                    // getNextEntry call.
                    if (!extractedFile.exists()) {
                        byte[] buffer = new byte[(int) Math.pow(2d, 16d)];
                        FileOutputStream fos = new FileOutputStream(extractedFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        int readBytes;
                        while ((readBytes = zipStream.read(buffer)) > 0) {
                            bos.write(buffer, 0, readBytes);
                        }
                        zipStream.closeEntry();
                        bos.close();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates a single "books" folder under the storage dir when it is missing, and returns its
     * absolute path.
     */
    protected String getBooksDir() {
        File dir = new File(Configuration.getInstance().getStorageDir().getAbsolutePath() + File.separator + "books");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }
}
