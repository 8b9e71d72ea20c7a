/*
 * Shows an author's biography as a lazily laid-out text document under a collapsing toolbar. The
 * text lives in a database file named after author_id in the "author" data directory.
 * loadAuthorData parses that file with LoadAuthorTask. When the file is missing, it downloads a
 * zip whose completion callback extracts it and calls loadAuthorData again. A successful load
 * hands the BiblioDocument to documentView and rebuilds the options menu, which only then shows
 * search and makes the table of contents usable. Selecting text opens a support action mode driven
 * by TextSelectionCallback, and search suggestions scroll the view to matching positions.
 */
package org.valrito.noorreader.bibliography;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.valrito.android.widget.RecyclerLazyTextView;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bibliography.view.AuthorHeaderView;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.store.StoreService;
import org.valrito.util.Language;

import unnamed.ActionExpandListener;
import unnamed.BiblioDocument;
import unnamed.ClickHandler;
import unnamed.FileDownloader;
import unnamed.ActionExpandCallback;
import unnamed.PaletteCallback;
import unnamed.PathJoiner;
import unnamed.SelectionChangeListener;
import unnamed.SelectionClickListener;
import unnamed.StoryParser;
import unnamed.StorageDirs;
import unnamed.SuggestionsAdapter;
import unnamed.TextSelectionCallback;
import unnamed.ToastHelper;
import unnamed.ViewUtils;

public class AuthorActivity extends BaseDrawerActivity {

    public static final int defaultId = 0;

    public CollapsingToolbarLayout collapsingToolbar;

    /**
     * Returns false, so it never reports a single tap as handled.
     */
    public GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (actionMode == null) {
            }
            return false;
        }
    };
    public RecyclerLazyTextView documentView;
    public AuthorHeaderView headerView;
    /**
     * Given to documentView as its URL click predicate; AcceptAllFilter approves every URL.
     */
    public AcceptAllFilter urlClickListener = new AcceptAllFilter();
    /**
     * Starting a selection opens the action mode when none is active, and clearing the selection
     * finishes it. The changed and finished events do nothing.
     */
    public SelectionChangeListener selectionListener = new SelectionChangeListener() {

        @Override
        public void onSelectionCleared() {
            if (actionMode != null)
                actionMode.finish();
        }

        @Override
        public void onSelectionChanged() {

        }

        @Override
        public void onSelectionStarted() {
            if (actionMode == null) {
                if (actionMode == null)
                    actionMode = startSupportActionMode(actionModeCallback);
            }
        }

        @Override
        public void onSelectionFinished() {

        }
    };
    /**
     * A click on the selection opens the action mode only when none is active, so an existing mode
     * is never replaced.
     */
    public SelectionClickListener selectionClickListener = new SelectionClickListener() {
        @Override
        public void onSelectionClick() {
            if (actionMode == null) {
                if (actionMode == null)
                    actionMode = startSupportActionMode(actionModeCallback);
            }
        }
    };
    public TextSelectionCallback actionModeCallback;
    public ActionMode actionMode;
    /**
     * Latest load task. onPostExecute ignores any other task's result, and onDestroy cancels it.
     */
    public LoadAuthorTask loadTask;
    public String authorId;
    public SuggestionsAdapter suggestionsAdapter;
    /**
     * The downloader runs on its own thread started in loadAuthorData, so both callbacks post
     * their work to getHandler() before showing toasts or reloading.
     */
    public FileDownloader.DownloadListener downloadCallback = new FileDownloader.DownloadListener() {

        @Override
        public void onFailure(final String url, final Throwable t) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, AuthorActivity.this,
                            ErrorType.fromException(t).getMessage()).show();
                }
            });
        }

        @Override
        public void onComplete(final String url, final String path) {

            // Handler to ensure that it will be executed on UI thread
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        File dir = StorageDirs.getDataDir("author");
                        // Extracts into the same directory that getDbPath reads, so the archive
                        // must hold <authorId>.db at its top level. Otherwise the next
                        // loadAuthorData finds no file and downloads again.
                        new ZipFile(path).extractAll(dir.getAbsolutePath());

                        loadAuthorData();
                    } catch (ZipException e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, AuthorActivity.this,
                                ErrorType.fromException(e).getMessage()).show();
                    }
                }
            });
        }
    };
    /**
     * document and contentHelper are assigned on the background thread in LoadAuthorTask and stay
     * null until a load succeeds; the menu keeps search hidden until then.
     */
    public BiblioDocument document;
    public ClickHandler contentHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_layout);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        enableParentActivity(true);

        authorId = getIntent().getStringExtra("author_id");
        final String name = getIntent().getStringExtra("author");

        // Created before the selection listeners are attached, since both start the action mode
        // with it.
        actionModeCallback = new TextSelectionCallback(this);

        collapsingToolbar = findViewById(R
                .id.collapsing_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.top_login);
        Palette.Builder builder = new Palette.Builder(image);
        // Palette generation runs asynchronously and delivers its result to PaletteCallback.
        builder.generate(new PaletteCallback(this));

        documentView = findViewById(R.id.document_view);
        documentView.setOnURLClickListener(urlClickListener);
        documentView.setGestureListener(tapListener);
        documentView.setOnSelectionChangeListener(selectionListener);
        documentView.setOnSelectionClickListener(selectionClickListener);

        headerView = findViewById(R.id.header);

        Configuration.FontFamily font = Configuration.getInstance().getFontFamily();
        documentView.setTypeface(font.getTypeface(this));
        documentView.setTextSize(font.getTextSize());
        documentView.setTextColor(Configuration.getInstance().getPrimaryTextColor());
        documentView.setItemBackground(Configuration.getInstance().getPageBackground());
        int marginLeft = Configuration.getInstance().getMarginLeft();
        int marginTop = Configuration.getInstance().getMarginTop();
        int marginRight = Configuration.getInstance().getMarginRight();
        int marginBottom = Configuration.getInstance().getMarginBottom();
        // The reader's margins become the view's item padding. The adapter is refreshed so rows
        // already laid out pick up the padding and, below, the line spacing.
        documentView.paddingLeft = marginLeft;
        documentView.paddingTop = marginTop;
        documentView.paddingRight = marginRight;
        documentView.paddingBottom = marginBottom;
        documentView.adapter.notifyDataSetChanged();
        // The configured spacing is added to 1, so a setting of 0.5 gives a 1.5 line-height
        // multiplier with no fixed extra.
        float lineSpacing = Configuration.getInstance().getLineSpacing() + 1.0f;
        documentView.lineSpacingExtra = 0.0f;
        documentView.lineSpacingMultiplier = lineSpacing;
        documentView.adapter.notifyDataSetChanged();

        headerView.setData(name);

        ViewTreeObserver vto = findViewById(R.id.header).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                findViewById(R.id.header).getMeasuredHeight();
            }
        });

        // Runs last, so documentView is already configured when a load completes and receives the
        // document.
        loadAuthorData();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bibliography_view_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();

        ViewUtils.styleSearchView(searchView);

        suggestionsAdapter = new SuggestionsAdapter(this);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                // Uses the adapter's current query rather than the clicked text. It passes the
                // query to contentHelper, redraws the rows and scrolls to the position
                // BiblioDocument maps the suggestion's item id to.
                contentHelper.setQuery(suggestionsAdapter.query.toString());
                documentView.adapter.notifyDataSetChanged();
                documentView.setSelection(document.findPosition((int) suggestionsAdapter.getItemId(position)));
                return false;
            }
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                contentHelper.setQuery(suggestionsAdapter.query.toString());
                // The submitted text is not read; the adapter's query and its first suggestion
                // decide the jump target.
                documentView.setSelection(document.findPosition((int) suggestionsAdapter.getItemId(0)));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // start resets contentHelper's query and redraws the rows; stop gives the suggestions
        // adapter the loaded document when it has no items yet.
        ActionExpandCallback lifecycleCallback = new ActionExpandCallback() {
            @Override
            public void start() {
                if (documentView == null)
                    return;
                contentHelper.setQuery("");
                documentView.adapter.notifyDataSetChanged();
            }

            @Override
            public void stop() {
                if (suggestionsAdapter.isEmpty())
                    suggestionsAdapter.document = document;
            }
        };

        // set up the action expand listener
        menuItem.setOnActionExpandListener(new ActionExpandListener(lifecycleCallback));

        // Search is offered only once a document with at least one item is loaded. onPostExecute
        // calls invalidateOptionsMenu, so this runs again after loading.
        menuItem.setVisible(document != null && document.getCount() > 0);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts the background parse. The isCancelled check in onPostExecute
        // then keeps the task from touching the views of a destroyed activity.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    /**
     * Joins the author data directory, a separator, authorId and ".db"; for authorId "42" the path
     * ends in "42.db".
     */
    public final String getDbPath() {
        File dir = StorageDirs.getDataDir("author");
        return PathJoiner.concat(new StringBuilder().append(dir.getAbsolutePath()).append(File.separator),
                authorId, ".db");
    }

    /**
     * Builds the download request from StoreService's default parameters plus CreatorID set to
     * authorId and SchemaVersion "1.0".
     */
    public final String requestAboutBody() {
        String id = authorId;
        StoreService.RequestParams params = StoreService.getInstance().new RequestParams();
        params.addDefaultParams();
        params.values.put("CreatorID", id);
        params.values.put("SchemaVersion", "1.0");
        return StoreService.buildUrl("https://api.example/api/MobileBookReader/DownloadAuthorAbout/10",
                params);
    }

    public final void loadAuthorData() {
        String dbPath = getDbPath();
        // An existing file is parsed directly. A missing one is first fetched as <authorId>.zip
        // into the author download directory, after which downloadCallback extracts it and calls
        // this method again.
        if ((new File(dbPath)).exists()) {
            loadTask = new LoadAuthorTask();
            loadTask.execute();

        } else {
            try {
                FileDownloader downloader = new FileDownloader(requestAboutBody(),
                        StorageDirs.getDownloadDir("author").getAbsolutePath() +
                                File.separator + authorId + ".zip");
                downloader.listener = downloadCallback;
                synchronized (downloader) {
                    new Thread(downloader).start();
                }
            } catch (Exception e) {
                // A failure while setting up the download is shown as a toast, and no retry
                // follows.
                e.printStackTrace();
                ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, this,
                        ErrorType.fromException(e).getMessage()).show();
            }
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_open_toc:
                // The table of contents opens only after a document has loaded; AuthorTocCallback
                // handles the dialog's callback.
                if (document != null) {
                    TocDialog dlg = new TocDialog(this);
                    dlg.setItems(document.getTocEntries());
                    dlg.callback = new AuthorTocCallback(this);
                    dlg.show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the author database and prepares the click handler off the UI thread. Any exception is
     * kept in error and reported as a toast on the UI thread.
     */
    public final class LoadAuthorTask extends AsyncTask<Void, Void, Boolean> {
        private Exception error;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Boolean doInBackground(Void... args) {
            try {
                Context context = getApplicationContext();
                StoryParser parser = new StoryParser(context);

                String dbPath = getDbPath();
                // The document is opened with Language.fa and a StoryParser built from the
                // application context.
                document = new BiblioDocument(AuthorActivity.this, dbPath, Language.fa, parser);
                contentHelper = new ClickHandler();
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
                return false;
            }
            return true;
        }

        @Override
        public final void onPostExecute(Boolean ok) {
            // A result from a replaced or cancelled task is dropped.
            if (loadTask != this || isCancelled())
                return;

            if (!ok) {
                // Removes the unusable database so the next load downloads it again.
                new File(getDbPath()).delete();
                ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, AuthorActivity.this,
                        ErrorType.fromException(error).getMessage()).show();
                return;
            }

            // Handing the document to the view shows the text; invalidateOptionsMenu then rebuilds
            // the menu so search becomes visible.
            documentView.setDocument(document);
            invalidateOptionsMenu();
        }
    }
}
