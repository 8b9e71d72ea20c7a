/*
 * Shows the bibliography of one series: it reads the series id, title, publisher and author from
 * the launching intent, fills the header, styles the lazy text view from Configuration, then loads
 * the series database. If the database file exists in the biblio data directory, a
 * DatabaseLoadTask builds a BiblioDocument off the UI thread and hands it to the view. If it does
 * not exist, an archive is downloaded into the biblio download directory, unpacked into the data
 * directory on the UI handler, and loadBook runs again. The load task, the search menu and the
 * selection listeners share the document, searchHistory and actionMode fields. The search item
 * appears only after a load because onPostExecute invalidates the options menu.
 */
package org.valrito.noorreader.bibliography;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.palette.graphics.Palette;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.valrito.android.widget.RecyclerLazyTextView;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bibliography.view.BiblioHeaderView;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.util.Language;

import unnamed.ActionExpandListener;
import unnamed.ActionModeCallback;
import unnamed.BiblioDocument;
import unnamed.BookTitleCallbackHolder;
import unnamed.ClickHandler;
import unnamed.CoverImageCallback;
import unnamed.FileDownloader;
import unnamed.ActionExpandCallback;
import unnamed.PathJoiner;
import unnamed.SelectionChangeListener;
import unnamed.SelectionClickListener;
import unnamed.StorageDirs;
import unnamed.StoryParser;
import unnamed.StringChecks;
import unnamed.SuggestionsAdapter;
import unnamed.ToastHelper;
import unnamed.ViewUtils;

public class BiblioActivity extends BaseDrawerActivity {
    public static final int NO_REQUEST = 0;
    public CollapsingToolbarLayout collapsingToolbar;
    public GestureListener gestureListener = new GestureListener();
    public AcceptAllFilter queryFilter = new AcceptAllFilter();
    public SuggestionsAdapter suggestionsAdapter;
    /**
     * Built in onCreate, and passed to startSupportActionMode whenever a selection starts or a
     * selection is clicked.
     */
    public ActionModeCallback actionModeCallback;
    public ViewSelectionListener selectionListener = new ViewSelectionListener();
    public ClickSelectionListener selectionClickListener = new ClickSelectionListener();
    public DownloadCallback downloadCallback = new DownloadCallback();
    public RecyclerLazyTextView documentView;
    public BiblioHeaderView headerView;

    /**
     * The task whose result counts; onPostExecute ignores any task that is no longer stored here,
     * and onDestroy cancels it.
     */
    public DatabaseLoadTask loadTask;
    /**
     * Null while no action mode is shown; the selection listeners set it, and onSelectionCleared
     * finishes it.
     */
    public ActionMode actionMode;
    /**
     * Null until a DatabaseLoadTask succeeds; it is assigned on the background thread and read by
     * the menu, search and TOC code.
     */
    public BiblioDocument document;
    /**
     * Forms the database and archive file names, so checkInside must accept it before any file is
     * touched.
     */
    public String seriesId;
    /**
     * Created in the same try block as document, so it is non-null whenever document loaded; the
     * search listeners dereference it without a check.
     */
    public ClickHandler searchHistory;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bibliography_layout);
        setToolbar(findViewById(R.id.toolbar));
        enableParentActivity(true);
        // Any extra may be missing; setTextOrHide receives View.GONE for the title and publisher
        // values.
        seriesId = getIntent().getStringExtra("series_id");
        final String title = getIntent().getStringExtra("title");
        final String publisher = getIntent().getStringExtra("publisher");
        final String author = getIntent().getStringExtra("author");

        actionModeCallback = new ActionModeCallback(this);
        collapsingToolbar = findViewById(R.id.collapsing_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_login);
        // Palette generation from the top_login drawable runs asynchronously and delivers its
        // result to BookTitleCallbackHolder.
        new Palette.Builder(bitmap).generate(new BookTitleCallbackHolder(this));

        documentView = findViewById(R.id.document_view);
        documentView.setOnURLClickListener(queryFilter);
        documentView.setGestureListener(gestureListener);
        documentView.setOnSelectionChangeListener(selectionListener);
        documentView.setOnSelectionClickListener(selectionClickListener);
        headerView = findViewById(R.id.header);

        final Configuration.FontFamily font = Configuration.getInstance().getFontFamily();
        documentView.setTypeface(font.getTypeface(this));
        documentView.setTextSize(font.getTextSize());
        documentView.setTextColor(Configuration.getInstance().getPrimaryTextColor());
        documentView.setItemBackground(Configuration.getInstance().getPageBackground());
        documentView.paddingLeft = Configuration.getInstance().getMarginLeft();
        documentView.paddingTop = Configuration.getInstance().getMarginTop();
        documentView.paddingRight = Configuration.getInstance().getMarginRight();
        documentView.paddingBottom = Configuration.getInstance().getMarginBottom();
        // Rebinds the rows so the new font, colours and padding take effect on views that are
        // already built.
        documentView.adapter.notifyDataSetChanged();

        // The configured spacing plus one becomes the multiplier, with no extra spacing added; for
        // example, a setting of 0.5 gives a multiplier of 1.5.
        final float lineSpacingExtra = Configuration.getInstance().getLineSpacing() + 1.0f;
        documentView.lineSpacingExtra = 0.0f;
        documentView.lineSpacingMultiplier = lineSpacingExtra;
        documentView.adapter.notifyDataSetChanged();

        headerView.bookPath = seriesId;
        ViewUtils.setTextOrHide(headerView.titleView, title, View.GONE);
        ViewUtils.setTextOrHide(headerView.publisherView, publisher, View.GONE);
        // An empty or missing author leaves authorView as inflated; otherwise the whole name is
        // underlined and italic.
        if (!StringChecks.isEmpty(author)) {
            final SpannableString authorText = new SpannableString(author);
            authorText.setSpan(new UnderlineSpan(), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            authorText.setSpan(new StyleSpan(Typeface.ITALIC), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ViewUtils.setTextOrHide(headerView.authorView, authorText, View.GONE);
        }
        // The cover is fetched from the store URL by ImageLoader; CoverImageCallback gets the view
        // and the local cover path from LibraryDataProvider.
        if (headerView.coverImage != null) {
            final String coverUrl = StoreService.getInstance().getBookCoverUrl(seriesId);
            LibraryDataProvider.getInstance();
            final String coverPath = LibraryDataProvider.getCoverUri(seriesId);
            final ImageView coverImage = headerView.coverImage;
            final CoverImageCallback coverCallback = new CoverImageCallback(coverImage, coverPath);
            final ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(coverUrl, new ImageViewAware(coverImage), null, coverCallback);
            headerView.coverImage.setOnClickListener(headerView.imageClickListener);
        }
        findViewById(R.id.header).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        findViewById(R.id.header).getMeasuredHeight();
                    }
                });
        // Runs last so every view and listener exists before a load or download can report back.
        loadBook();
    }

    /**
     * Builds the download URL for the series archive rather than fetching anything: default store
     * parameters plus BookID and SchemaVersion 1.0. loadBook uses it as the source when no
     * database is on disk.
     */
    public String fetchAboutBody() {
        final StoreService storeService = StoreService.getInstance();
        final StoreService.RequestParams params = storeService.new RequestParams();
        params.addDefaultParams();
        params.values.put("BookID", seriesId);
        params.values.put("SchemaVersion", "1.0");
        return StoreService.buildUrl("https://content.bookstore.example/api/MobileBookReader/DownloadBookAbout/10", params);
    }

    /**
     * Either opens the local database or downloads it; on the download path it is re-entered from
     * DownloadCallback after extraction.
     */
    public void loadBook() {
        final String databasePath;
        try {
            databasePath = getDatabasePath();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, this,
                    ErrorType.fromException(e).getMessage()).show();
            return;
        }
        if (new File(databasePath).exists()) {
            loadTask = new BiblioActivity.DatabaseLoadTask();
            loadTask.execute();
        } else {
            try {
                // The archive goes to <download dir>/<seriesId>.zip; checkInside throws for ids
                // that leave that directory, and the catch below turns this into a toast.
                final File downloadDir = StorageDirs.getDownloadDir("biblio");
                final FileDownloader downloader = new FileDownloader(fetchAboutBody(),
                        checkInside(downloadDir, downloadDir.getAbsolutePath() +
                                File.separator + seriesId + ".zip")
                );
                // The listener is attached before the thread starts, so no completion or failure
                // can be missed.
                downloader.listener = downloadCallback;
                synchronized (downloader) {
                    new Thread(downloader).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, this,
                        ErrorType.fromException(e).getMessage()).show();
            }
        }
    }

    /**
     * Wires search: a picked suggestion or a submit copies the adapter's query into searchHistory,
     * rebinds rows and jumps to the document position mapped from the suggestion id. Submit always
     * jumps to the first suggestion. These paths read document and searchHistory, which hold
     * values once the item is visible.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.bibliography_view_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        ViewUtils.styleSearchView(searchView);
        this.suggestionsAdapter = new SuggestionsAdapter(this);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(final int position) {
                searchHistory.setQuery(suggestionsAdapter.query.toString());
                documentView.adapter.notifyDataSetChanged();
                documentView.setSelection(document.findPosition((int) suggestionsAdapter.getItemId(position)));
                return false;
            }

            @Override
            public boolean onSuggestionSelect(final int position) {
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                searchHistory.setQuery(suggestionsAdapter.query.toString());
                documentView.adapter.notifyDataSetChanged();
                documentView.setSelection(document.findPosition((int) suggestionsAdapter.getItemId(0)));
                return false;
            }
        });
        // start clears the stored query and rebinds the rows, unless the view is absent; stop
        // gives the adapter the document only while it has no items.
        final ActionExpandCallback expandListener = new ActionExpandCallback() {
            @Override
            public void start() {
                if (documentView != null) {
                    searchHistory.setQuery("");
                    documentView.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void stop() {
                if (suggestionsAdapter.isEmpty())
                    suggestionsAdapter.document = document;
            }
        };
        searchItem.setOnActionExpandListener(new ActionExpandListener(expandListener));
        // Hidden until a document with at least one entry is loaded; invalidateOptionsMenu in
        // onPostExecute re-runs this check.
        searchItem.setVisible(document != null && document.getCount() > 0);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // With cancel, AsyncTask calls onCancelled instead of onPostExecute, so a finished
            // activity gets no view updates from the task.
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_open_toc:
                // Before the document loads the TOC item does nothing; after that, a chosen entry
                // moves the view through BiblioTocCallback.
                if (document != null) {
                    final TocDialog dialog = new TocDialog(this);
                    dialog.setItems(document.getTocEntries());
                    dialog.callback = new BiblioTocCallback(this);
                    dialog.show();
                }
                break;
            default:
                // Items not handled here go to the superclass; handled items return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            if (actionMode == null) {
            }
            return false;
        }
    }

    /**
     * Gives <data dir>/<seriesId>.db, joined by PathJoiner, and throws IllegalArgumentException
     * from checkInside if the result lies outside the data directory.
     */
    public String getDatabasePath() {
        final File dataDir = StorageDirs.getDataDir("biblio");
        return checkInside(dataDir, PathJoiner.concat(new StringBuilder().append(dataDir.getAbsolutePath()).append(File.separator), seriesId, ".db"));
    }

    /**
     * Compares canonical forms so that ".." and links are resolved. With dir /d and seriesId
     * "../x", the path /d/../x.db becomes /x.db, which does not start with "/d/", so the method
     * throws. The trailing separator stops a sibling such as /d2 from matching. It returns the
     * path as given, not the canonical one, and an IOException is wrapped as
     * IllegalArgumentException.
     */
    private static String checkInside(final File dir, final String path) {
        try {
            final String base = dir.getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("Invalid series id: " + path);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return path;
    }

    /**
     * Opens the series database off the UI thread. Any exception is printed and turns into a false
     * result, which is told to the user.
     */
    public final class DatabaseLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(final Void... params) {
            try {
                final Context context = getApplicationContext();
                final StoryParser parser = new StoryParser(context);
                // Persian is fixed as the language here; document and searchHistory are assigned
                // from this worker thread.
                document = new BiblioDocument(BiblioActivity.this, getDatabasePath(), Language.fa, parser);
                searchHistory = new ClickHandler();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            // A newer task replaces loadTask when loadBook runs again, so the result of an older
            // or cancelled task is dropped.
            if (loadTask != this || isCancelled()) {
                return;
            }
            if (!result) {
                ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, BiblioActivity.this,
                        getString(R.string.message_invalid_data)).show();
                return;
            }
            // Hands the document to the view, then rebuilds the menu so the search item can
            // appear.
            documentView.setDocument(document);
            invalidateOptionsMenu();
        }
    }

    /**
     * Opens one action mode when a selection starts and finishes it when the selection is cleared;
     * change and finish events are ignored.
     */
    private final class ViewSelectionListener implements SelectionChangeListener {
        @Override
        public void onSelectionChanged() {

        }

        @Override
        public void onSelectionCleared() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        @Override
        public void onSelectionFinished() {
        }

        @Override
        public void onSelectionStarted() {
            if (actionMode == null) {
                if (actionMode == null) {
                    actionMode = startSupportActionMode(actionModeCallback);
                }
            }
        }
    }

    /**
     * A click on a selection opens the action mode if none is shown.
     */
    private final class ClickSelectionListener implements SelectionClickListener {
        @Override
        public void onSelectionClick() {
            if (actionMode == null) {
                if (actionMode == null) {
                    actionMode = startSupportActionMode(actionModeCallback);
                }
            }
        }
    }

    /**
     * The downloader calls these methods on its own thread, so each posts its work to the activity
     * handler before touching views or files.
     */
    private final class DownloadCallback implements FileDownloader.DownloadListener {
        @Override
        public void onComplete(final String url, final String path) {
            BiblioActivity.this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File dir = StorageDirs.getDataDir("biblio");
                        final ZipFile fzip = new ZipFile(path);
                        // Everything in the archive is unpacked into the data directory; loadBook
                        // then checks again for <seriesId>.db and, if it is there, starts the load
                        // task.
                        fzip.extractAll(dir.getAbsolutePath());
                        loadBook();
                    } catch (ZipException e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, BiblioActivity.this,
                                ErrorType.fromException(e).getMessage()).show();
                    }
                }
            });

        }

        @Override
        public void onFailure(final String url, final Throwable error) {
            // The failure is shown as a toast, and nothing retries the download.
            BiblioActivity.this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, BiblioActivity.this,
                            ErrorType.fromException(error).getMessage()).show();
                }
            });
        }
    }
}
