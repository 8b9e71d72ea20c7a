/*
 * Shows one document as a paged reader, with search-hit navigation, colored highlights with notes,
 * page bookmarks and display settings. onCreate finds the views, wires listeners onto PageView and
 * starts a DocumentLoadTask. The task opens the document and builds the PageTextAdapter renderer
 * on a worker thread. Its onPostExecute then picks the first position: a search hit, then an item
 * number, then a section and page from the intent. Listeners share the fields document, renderer,
 * selectedComment, bookmarkId and the find bar counters. restart() and openContinuousView() both
 * finish this activity and relaunch the reader, carrying the current position in intent extras.
 */
package org.valrito.noorreader.library.ui;

import android.widget.Toast;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.appearancee.AnimatedImageView;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.DeepLinkRouter;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bibliography.AuthorActivity;
import org.valrito.noorreader.bibliography.BiblioActivity;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.ui.view.PageView;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.search.FindBar;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.util.ApplicationWidgetProvider;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;
import org.valrito.noorreader.view.SelectionToolbarView;
import org.valrito.noorreader.view.ToolTipWindow;
import org.valrito.util.DateTime;
import org.valrito.util.Language;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionModeCallback;
import unnamed.ActivityDatabase;
import unnamed.AppContextHolder;
import unnamed.BidiClassifier;
import unnamed.CoachMarkPosition;
import unnamed.BookViewLauncher;
import unnamed.HideBarTask;
import unnamed.SearchHighlightSpan;
import unnamed.LoginChecker;
import unnamed.PageScrollTask;
import unnamed.PageSliderListener;
import unnamed.PageTextAdapter;
import unnamed.PageTrackListener;
import unnamed.BaseActivity;
import unnamed.SearchManager;
import unnamed.SearchResult;
import unnamed.Series;
import unnamed.SelectionChangeListener;
import unnamed.SelectionClickListener;
import unnamed.ShelfQuickActionPopup;
import unnamed.SortDirection;
import unnamed.SpanStartComparator;
import unnamed.StoryParser;
import unnamed.StringChecks;
import unnamed.StringPredicate;
import unnamed.TextDialog;
import unnamed.ToastHelper;

/**
 * Listens for preference changes from onCreate until onDestroy, and reacts to each key in
 * onSharedPreferenceChanged.
 */
public class PageViewActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Null until DocumentLoadTask.doInBackground succeeds. getCurrentPage and the find bar close
     * handler check for null, while most other paths assume the document has already loaded.
     */
    public PageTextAdapter renderer;
    /**
     * Assigned on the load task's worker thread and read on the UI thread once onPostExecute has
     * run.
     */
    public Document document;

    public PageView pageView;
    /**
     * Created lazily by showPageToolTip on first use and reused afterwards.
     */
    public ToolTipWindow toolTipWindow;


    /**
     * Started by showSelectionToolbar only when null; the selection and tap handlers finish it
     * whenever they dismiss the selection UI.
     */
    public ActionMode actionMode;
    public BookViewBottomBar bottomBar;
    /**
     * Holds what the first coachMark.showNext() call returns in onCreate.
     */
    public AppContextHolder coachMarkHandle;

    public SelectionToolbarView selectionToolbar;
    /**
     * Looked up in a global layout listener because the menu item's view exists only after the
     * options menu is laid out. It anchors the volumes popup.
     */
    public View volumesAnchor;
    /**
     * The most recent load. onPostExecute acts only when the finishing task is still this field,
     * so assigning a new task makes any older task's result be ignored.
     */
    public DocumentLoadTask loadTask;

    /**
     * Note icon drawn by pageDrawListener. Its intrinsic size sets the mark's bounds.
     */
    public Drawable markDrawable;

    /**
     * Used as the "hide bars" step by the back key, toggleActionBar and the find bar. It always
     * hides the action bar. With search results (resultCount > 0) it switches bottomBarSwitcher to
     * child 1, which onCreate's lookup places inside the switcher. Otherwise it hides the whole
     * switcher, so a closed find bar (resultCount -1) leaves nothing at the bottom.
     */
    public final void updateFindBarVisibility() {
        getSupportActionBar().hide();
        boolean visible = findBar.resultCount > 0;
        if (visible)
            bottomBarSwitcher.setDisplayedChild(1);
        else
            bottomBarSwitcher.setVisibility(View.GONE);
        selectionToolbar.getVisibility();
    }

    /**
     * A tapped comment takes priority: its stored start and end offsets cut the text out of the
     * page. With no comment, the live selection is used. Either string then goes through
     * BidiClassifier.normalize.
     */
    public final String getSelectedText() {
        return BidiClassifier.normalize(selectedComment != null
                ? pageView.getText().subSequence(selectedComment.getStartOffset(), selectedComment.getEndOffset()).toString()
                : pageView.getSelection().toString());
    }

    /**
     * Runs at the end of onPostExecute, after the first page is positioned. While the page view is
     * not yet ready it resets the slider rotation and picks the layout background from the display
     * mode.
     */
    public static void setupBottomBar(PageViewActivity activity) {
        activity.bottomBar = activity.findViewById(R.id.bottom_bar);
        if (!activity.pageView.isReady()) {
            activity.bottomBar.pageSlider.setRotation(0);
            Configuration.DisplayMode mode = Configuration.getInstance().getDisplayMode();
            int backResId = R.drawable.page_view_ltr_bg;
            // NIGHT selects the night drawable, DAY keeps the plain one, and any other mode falls
            // to sepia.
            if (mode == Configuration.DisplayMode.NIGHT)
                backResId = R.drawable.page_view_ltr_bg_night;
            else if (mode != Configuration.DisplayMode.DAY)
                backResId = R.drawable.page_view_ltr_bg_sepia;
            activity.findViewById(R.id.main_layout).setBackgroundResource(backResId);
        }
        // updateBottomBar reads getCurrentPage, so this needs the renderer already set.
        activity.updateBottomBar(activity.getCurrentPage());
        activity.bottomBar.setOnPageTrackListener(new PageSliderListener(activity));
    }


    /** shows the search result at the given index, reloading the document if the result lies in another one **/
    public final void onSearchResult(int resultIndex) {
        // The SearchManager singleton maps a hit index to the id of the document that contains it.
        String resultDocId = SearchManager.getInstance().getDocumentId(resultIndex);
        // For a hit in another document, the doc id and hit index are written into this intent and
        // a fresh load starts. That task's onPostExecute sees search_result_index and calls back
        // here, this time with a matching document.
        if (!document.getId().equals(resultDocId)) {
            getIntent().putExtra("doc_id", resultDocId);
            getIntent().putExtra("search_result_index", resultIndex);
            loadTask = new DocumentLoadTask();
            loadTask.execute();
        } else {
            String docId = getIntent().getStringExtra("doc_id");
            // The negation of this check is passed as moveFocus. When opening the book is not
            // allowed, each jump below makes the target the renderer's focus page and trims its
            // caches.
            boolean checked = LoginChecker.canOpenBook(this, docId, false);
            String itemNo = SearchManager.getInstance().getItemNo(resultIndex);
            // If the hit's item number resolves to no item, nothing scrolls, but the find bar
            // below is still refreshed.
            DocItem docItem = document.getItemByNo(itemNo);
            if (docItem != null) {
                CharSequence text = renderer.getItemText(docItem);
                if (text instanceof Spannable) {
                    Spanned spanned = (Spannable) text;
                    // The renderer adds these highlight spans only while highlightEnabled is on.
                    // Sorting by span start makes highlights[0] the earliest hit in the item.
                    SearchHighlightSpan[] highlights = spanned.getSpans(0, text.length(), SearchHighlightSpan.class);
                    if (highlights != null && highlights.length > 0) {
                        Arrays.sort(highlights, new SpanStartComparator(spanned));
                        int hitStart = spanned.getSpanStart(highlights[0]);
                        /** locate the last page break before the hit **/
                        StoryParser.PageSpan[] pageBreaks = spanned.getSpans(0, hitStart, StoryParser.PageSpan.class);
                        // The last page-break span before the hit marks the page that holds it,
                        // and the offset is measured from that break. For example, a break at 1200
                        // and a hit at 1350 scroll to the break's page with offset 150.
                        if (pageBreaks != null && pageBreaks.length > 0) {
                            Arrays.sort(pageBreaks, new SpanStartComparator(spanned));
                            StoryParser.PageSpan pageBreak = pageBreaks[pageBreaks.length - 1];
                            int breakStart = spanned.getSpanStart(pageBreak);
                            scrollToPage(document.getPage(docItem.getSection(), pageBreak.pageNumber), hitStart - breakStart, 1, !checked);
                        } else {
                            // With no page break before the hit, the hit lies on the item's first
                            // page, and showItem resolves the page from the raw item offset.
                            showItem(docItem, hitStart, 1, !checked);
                        }
                    } else {
                        // Without highlight spans, or without spannable text, the view jumps to
                        // the start of the item.
                        showItem(docItem, 0, 1, !checked);
                    }
                } else {
                    showItem(docItem, 0, 1, !checked);
                }
            }
            // The switcher is made visible before the find bar is updated. The hit count falls
            // back to 0 when there is no stored result, and then updateFindBarVisibility hides the
            // switcher again.
            bottomBarSwitcher.setVisibility(View.VISIBLE);
            String query = SearchManager.getInstance().query;
            SearchResult searchResult = SearchManager.getInstance().result;
            findBar.setSearchResult(searchResult != null ? searchResult.hits.size() : 0, resultIndex, query);
            updateFindBarVisibility();
        }
    }

    /**
     * The renderer turns an item plus a character offset into a page and an offset inside that
     * page. Any exception thrown while locating or scrolling is swallowed and reported as false.
     * Callers pass align 1 for search hits and 0 for restored positions.
     */
    public final boolean showItem(DocItem docItem, int offset, int align, boolean moveFocus) {
        try {
            Pair<Page, Integer> pair = renderer.locateItem(docItem, offset);
            return scrollToPage(pair.first, pair.second, align, moveFocus);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String docId = getIntent().getStringExtra("doc_id");
       
        // The theme must be set before setContentView so that the inflated layout picks it up.
        setTheme(Configuration.getInstance().getThemeResId());
        ReaderApp.applyLocale(this);
      
        setContentView(R.layout.page_view_layout);
        // Looked up first because the listener installed below refers to it.
        selectionToolbar = findViewById(R.id.palette_view);
     

        addPaddingToToolBar();

        enableParentActivity(true);
        setTitle("");


        selectionToolbar.setOnColorChangeListener(new SelectionToolbarView.ColorClickListener() {
            @Override
            public final void onCommentClick() {
                // With no comment selected, the comment button first creates one from the current
                // selection in the toolbar's color. applyColor can return null, and then the
                // comment box stays hidden.
                if(selectedComment==null)
                {
                    selectedComment = applyColor(PageViewActivity.this, selectionToolbar.getSelectedColor());
                }

                if (selectedComment != null) {
                    selectionToolbar.commentEdit.setText(selectedComment.getComment());
                    selectionToolbar.getCommentLayout().setVisibility(View.VISIBLE);
                }

            }

            @Override
            public final void onButtonClick(int buttonId) {
                // Only button id -1 stores the trimmed text on the selected comment and saves it.
                // Every button then hides the toolbar and the keyboard.
                if (buttonId == -1) {
                    if (selectedComment != null) {
                        String text = selectionToolbar.getText().toString().trim();
                        selectedComment.setComment(text);
                        renderer.commentEditor.saveComment(selectedComment);
                    }
                }
                selectionToolbar.setVisibility(View.GONE);


                // The keyboard is hidden with the focused view's window token; with no focused
                // view it is left as it is.
                View focus = getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }

            @Override
            public final void onColorSelected(Comment.Color color) {
                // Recolors the selected comment, or creates a new one from the selection. The
                // result replaces selectedComment even when it is null.
                selectedComment = applyColor(PageViewActivity.this, color);
            }

            @Override
            public final void onTranslateClick() {
            }



            @Override
            public final void onDeleteClick() {
                if (selectedComment != null) {
                    // The UI is refreshed only when the removal succeeds. Reloading the text drops
                    // the highlight, then selection state, keyboard and action mode are cleared
                    // before the bars toggle.
                    if (renderer.commentEditor.removeComment(selectedComment)) {
                        renderer.getPage(pageView.getCurrentPagePos());
                        pageView.reloadText();
                        selectedComment = null;
                        selectionToolbar.setVisibility(View.GONE);
                        selectedComment = null;
                        View focus = getCurrentFocus();
                        if (focus != null) {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                        if (actionMode != null)
                            actionMode.finish();
                        toggleActionBar();
                    }
                }
            }
        });

        selectionToolbar.getDictionaryIcon().setVisibility(View.GONE);

        pageView = findViewById(R.id.document_view);
      
        titleView = findViewById(R.id.title);
        pageMarkView = findViewById(R.id.page_mark_view);
        titleView.setOnClickListener(toolbarClickListener);
        pageMarkView.setOnClickListener(toolbarClickListener);
        pageNumberView = findViewById(R.id.page_no);
        final AnimatedImageView backView = findViewById(R.id.animated_view);
        pageSwitcher = findViewById(R.id.page_switcher);
        pageView.setOnPageTrackListener(pageTrackListener);
        pageView.setOnURLClickListener(urlClickListener);
        // Kept as a field because applyColor sets its ignoreSelection flag around programmatic
        // clears.
        selectionListener = new SelectionChangeHandler();
        pageView.setOnSelectionChangeListener(selectionListener);
        pageView.setOnSelectionClickListener(selectionClickListener);
        pageView.setGestureListener(commentTapListener);
        pageSwitcher.setViews(pageView, backView);
        pageView.setGestureListener(tapToggleListener);

        bottomBarSwitcher = findViewById(R.id.page_bottom_bar);
        // Stays hidden until toggleActionBar or a search result shows it.
        bottomBarSwitcher.setVisibility(View.GONE);

        findBar = bottomBarSwitcher.findViewById(R.id.find_navigate);
        findBar.setOnNavigateListener(new FindBar.OnNavigateListener() {
            @Override
            public final void onNavigate(int resultIndex) {
                onSearchResult(resultIndex);
            }

            @Override
            public final void onClose() {
                // resultCount -1 makes updateFindBarVisibility hide the switcher. Turning
                // highlighting off and reloading removes the search spans from the page.
                findBar.resultCount = -1;
                findBar.currentIndex = 0;
                if (renderer != null) {
                    if (renderer.highlightEnabled)
                        renderer.highlightEnabled = false;
                    pageView.reloadText();
                }
                updateFindBarVisibility();
            }
        });

        // Loaded before the overlay is registered, because drawOverlay reads its intrinsic size.
        markDrawable = ContextCompat.getDrawable(this, R.drawable.ic_note);
        // The overlays list is created on first use, and the note-mark drawer is appended to it.
        if (pageView.overlays == null) {
            pageView.overlays = new ArrayList<>();
        }
        pageView.overlays.add(pageDrawListener);

        // Loading starts here and runs past onResume. In continuous mode, openContinuousView then
        // waits on this task with get().
        loadTask = new DocumentLoadTask();
        loadTask.execute();

        actionModeCallback = new ActionModeCallback(this);


      
        // Runs on every layout pass but only searches until the anchor view is found.
        pageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (volumesAnchor == null) {
                    volumesAnchor = findViewById(R.id.action_volumes);
                }
            }
        });

        // The toolbar overlays the page and starts hidden; toggleActionBar shows it.
        setToolbarOverlay(true);
        getSupportActionBar().hide();

        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(eventSubscriber);

        // Coach-mark items are queued in order, and showNext at the end shows the first pending
        // one.
        coachMark = new NoorCoachMark(PageViewActivity.this, findViewById(R.id.activity_root), NoorCoachMark.Type.SHOW_ONE);
        int circleSize = getResources().getDimensionPixelSize(R.dimen.punchhole_coach_circle_size);
        // On the punch-hole item, the three click listeners turn the page forward, turn it back,
        // and do nothing.
        coachMark.addPaddedItem(NoorCoachMark.Orientation.HORIZONTAL, circleSize, 50, circleSize, 50, CoachMarkPosition.PUNCH_HOLE,
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        pageSwitcher.goForward(PageSwitcher.Orientation.HORIZONTAL);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        pageSwitcher.goBack(PageSwitcher.Orientation.HORIZONTAL);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                    }
                }
        );
        coachMark.addPaddedItem(NoorCoachMark.Orientation.HORIZONTAL, 0, 0, 0, 0, CoachMarkPosition.BOTTOM_BAR
                , new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                    }
                }
        );

        // The field is assigned only here, so each new instance shows the first coach mark.
        if (coachMarkHandle == null)
            coachMarkHandle = coachMark.showNext();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_reading_menu, menu);

        // Each item is hidden in its own try, so a missing menu item does not stop the other
        // lookups.
        try {
            menu.findItem(R.id.action_biblio).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            menu.findItem(R.id.action_about_author).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        volumesItem = menu.findItem(R.id.action_volumes);
        searchItem = menu.findItem(R.id.action_search);
        tocItem = menu.findItem(R.id.action_open_toc);
        settingsItem = menu.findItem(R.id.action_settings);

        volumesItem = menu.findItem(R.id.action_volumes);
        // The document may still be loading, in which case the exception is logged and the item
        // keeps its inflated visibility. onPostExecute sets the same visibility once the document
        // is loaded.
        try {
            volumesItem.setVisible(document.getSeriesInfo().getSerialCount() > 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners registered in onCreate. Cancelling the task makes its
        // onPostExecute skip all work through the isCancelled check.
        EventBus.getDefault().unregister(eventSubscriber);
        Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // MENU is consumed only when toggleActionBar actually showed the bars.
                if (toggleActionBar())
                    return true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // While the action bar is showing, BACK only hides the bars. Otherwise the default
                // handling runs.
                if (getSupportActionBar().isShowing()) {
                    updateFindBarVisibility();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when it showed the bars. If the action bar is showing, it hides the bars
     * and returns false. Before the document loads there is no current page, so nothing is shown
     * and it returns false.
     */
    public final boolean toggleActionBar() {
        if (getSupportActionBar().isShowing()) {
            updateFindBarVisibility();
            return false;
        } else {
            Page page = getCurrentPage();
            if (page != null) {
                updateBottomBar(page);
                getSupportActionBar().show();
                bottomBarSwitcher.setVisibility(View.VISIBLE);
                bottomBarSwitcher.setDisplayedChild(0);

                // HideBarTask is posted to run on this thread's looper 500 ms later.
                new Handler().postDelayed(new HideBarTask(this), 500);
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Series info is read before the switch, so every menu item here needs the document
        // loaded.
        SeriesInfo docInfo = document.getSeriesInfo();
        Creator mainAuthor = docInfo.getMainCreator();
        switch (item.getItemId()) {
            case R.id.action_biblio:
                Intent intent = new Intent(this, BiblioActivity.class)
                        .putExtra("series_id", document.getSeriesInfo().getId())
                        .putExtra("title", document.getSeriesInfo().getTitle(TitleType.MAIN))
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The author extra is added only when the series has a main creator.
                if (mainAuthor != null)
                    intent.putExtra("author", mainAuthor.getName());
                startActivity(intent);
                return true;
            case R.id.action_about_author:
                // Without a main creator this item breaks out of the switch and falls to the super
                // call at the end.
                if (mainAuthor != null) {
                    startActivity(new Intent(this, AuthorActivity.class)
                            .putExtra("author_id", mainAuthor.getId())
                            .putExtra("title", document.getSeriesInfo().getTitle(TitleType.MAIN))
                            .putExtra("author", mainAuthor.getName())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    return true;
                }
                break;
            case R.id.action_open_toc:
                openIndex();
                return true;
            case R.id.action_search:
                // Opens library search scoped to this series, with an empty query and a flag that
                // clears the previous result.
                startActivity(new Intent(this, LibrarySearchActivity.class)
                        .putExtra("clear_last_result", true)
                        .putExtra("series_id", document.getSeriesInfo().getId())
                        .putExtra("search_query", "")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case R.id.action_volumes:
                Series book = LibraryDataProvider.getInstance().getSeries(document.getSeriesInfo().getId());
                // The popup appears only for series with more than one serial, dropped from the
                // anchor found by the layout listener.
                if (book.getSerialCount() > 1) {
                    int[] loc = new int[2];
                    volumesAnchor.getLocationOnScreen(loc);
                    Rect rect = new Rect(0, 0, volumesAnchor.getWidth(), volumesAnchor.getHeight());
                    rect.offset(loc[0], loc[1]);

                    ShelfQuickActionPopup popup = new ShelfQuickActionPopup(this);
                    popup.setBook(book);
                    popup.showAsDropDown(volumesAnchor);
                }
                return true;
            case R.id.action_settings:
                // Resetting in this dialog posts a ResetEvent, which eventSubscriber handles.
                new ReaderSettingsDialog(this).showAtCorner();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only through the about-author case when there is no main creator.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            if (document != null) {
                // Stores the current page and the time for the document, and a failure here is
                // only logged. The keep-screen-on flag cleared below is added again in onResume
                // when the setting is on.
                LibraryDataProvider.getInstance().updateLastRead(document.getId(), DateTime.now(), getCurrentPage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApplicationWidgetProvider.requestWidgetUpdate(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-applies every display setting from Configuration, since any of them may have changed
        // while paused.
        setScreenOrientation();
        if (Configuration.getInstance().isKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Configuration.FontFamily fontFamily = Configuration.getInstance().getFontFamily();
        pageView.setTypeface(fontFamily.getTypeface(this));
        pageView.setTextSize(fontFamily.getTextSize());
        pageView.setTextColor(Configuration.getInstance().getPrimaryTextColor());
        pageView.setPadding(
                Configuration.getInstance().getMarginLeft(),
                Configuration.getInstance().getMarginTop(),
                Configuration.getInstance().getMarginRight(),
                Configuration.getInstance().getMarginBottom());
        // The stored spacing is passed plus one, so a stored 0 becomes 1, and
        // onSharedPreferenceChanged applies the same shift.
        pageView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1);
        // This runs last because in continuous mode it finishes this activity and hands off to
        // another viewer.
        openContinuousView();
    }

    public final void setScreenOrientation() {
        Configuration.ScreenOrientation screenOrientation = Configuration.getInstance().getScreenOrientation();
        // LANDSCAPE and PORTRAIT lock the orientation; any other value leaves it unspecified.
        switch (screenOrientation) {
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Keys are compared ignoring case. Brightness keys need no action here.
        if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(s)) {
            pageView.setTextSize(Configuration.getInstance().getFontFamily().getTextSize());
        } else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(s)
                || ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(s)
                || ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(s)
                || ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(s)) {
            pageView.setPadding(
                    Configuration.getInstance().getMarginLeft(),
                    Configuration.getInstance().getMarginTop(),
                    Configuration.getInstance().getMarginRight(),
                    Configuration.getInstance().getMarginBottom());
        } else if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(s)
                || ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(s)
                || ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(s)) {

        } else if (ConfigKey.DISPLAY_MODE.getKey().equalsIgnoreCase(s)) {
            // Theme and background are chosen only in onCreate and setupBottomBar, so a
            // display-mode change needs a full relaunch.
            restart();
        } else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(s)) {
            setScreenOrientation();
        } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(s)) {
            if (Configuration.getInstance().isKeepScreenOn())
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(s)) {
            pageView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1);
        } else if (ConfigKey.REMOVE_HYPHENATION.getKey().equalsIgnoreCase(s)) {
            // Cached page content is discarded so the hyphenation setting applies when the text
            // reloads.
            renderer.resetCaches();
            pageView.reloadText();
        } else if (ConfigKey.PAGE_VIEW_TYPE.getKey().equalsIgnoreCase(s)) {
            openContinuousView();
        } else if (ConfigKey.READING_FONT.getKey().equalsIgnoreCase(s)) {
            Configuration.FontFamily fontFamily = Configuration.getInstance().getFontFamily();
            pageView.setTypeface(fontFamily.getTypeface(this));
            pageView.setTextSize(fontFamily.getTextSize());
            pageView.reloadText();
        }
    }

    public final void openIndex() {
        // NO_HISTORY keeps the index screen out of the back stack.
        Intent intent = new Intent(this, BookIndexActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("doc_id", document.getId())
                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        /** traverse to item of the current page to locate TOC item **/
        Page page = renderer.getPage(pageView.getCurrentPagePos());
        if (page != null) {
            // The item under the first visible character lets the index screen locate the matching
            // TOC entry. The item_no extra is left out when there is no page or no item.
            int offset = pageView.getFirstPosition();
            Pair<DocItem, Integer> item = renderer.findItemAt(page, offset);
            if (item.first != null)
                intent.putExtra("item_no", item.first.getItemNo());
        }
        startActivity(intent);
    }

    public final void openContinuousView() {
        // Acts only in CONTINUOUS mode. get() blocks the caller until loading finishes, so the
        // current page is known before this activity finishes.
        if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS) {
            try {
                loadTask.get();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Page page = getCurrentPage();
            finish();

            // If loading failed and left no document, the doc id comes from the intent, and the
            // launcher gets no page.
            BookViewLauncher launcher = new BookViewLauncher(document != null ? document.getId() : getIntent().getStringExtra("doc_id"));
            if (page != null)
                launcher.setPage(page.getTopPart(), page.getNumber());
            launcher.launch(this);
        }
    }

    public final Page getCurrentPage() {
        // Returns null until the renderer exists; otherwise it is the page at the view's current
        // position.
        return renderer != null ? renderer.getPage(pageView.getCurrentPagePos()) : null;
    }

    public final boolean scrollToPage(Page page, int offset, int align, boolean moveFocus) {
        try {
            // With moveFocus, the page becomes the renderer's focus page and both caches are
            // trimmed with size -1.
            if (moveFocus) {
                renderer.focusPage = page;
                renderer.contentCache.trimToSize(-1);
                renderer.commentCache.trimToSize(-1);
            }
            pageView.showPage(page.getPosition());
            // The scroll is posted so it runs after showPage lays the page out. For the plain
            // initial open (offset 0, align 0) nothing is posted.
            if (offset != 0 || align != 0)
                pageView.post(new PageScrollTask(pageView, offset, align));
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    public final void restart() {
        /** create an intent to pass to next activity for smooth navigation **/
        Pair<Page, Integer> pair;
        try {
            // The current page and first visible offset are captured. On failure the pair holds a
            // null page and offset 0, and then the extras below are only partly written.
            int offset = pageView.getFirstPosition();
            pair = new Pair<Page, Integer>(getCurrentPage(), offset);
        } catch (Exception e) {
            e.printStackTrace();
            pair = new Pair<Page, Integer>(null, 0);
        }
        Page page = pair.first;
        Intent intent = getIntent();
        intent.putExtra("doc_id", document.getId());
        try {
            Section topSection = page.getTopPart();
            intent.putExtra("section_no", topSection.getSectionNo());
            intent.putExtra("section_title", topSection.getTitle());
            intent.putExtra("page_no", page.getNumber());
            intent.putExtra("offset", pair.second);
            // item_no is removed so the next onPostExecute restores the position from section and
            // page, not from an item.
            intent.removeExtra("item_no");

            /** we are in search mode **/
            if (findBar.resultCount > 0)
                intent.putExtra("search_result_index", findBar.getCurrentResultIndex());
            else
                intent.removeExtra("search_result_index");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This activity finishes, then its own intent, now carrying the saved position, starts a
        // new instance.
        finish();
        startActivity(intent);
    }

    public final void updateBottomBar(Page page) {
        if (bottomBar != null) {
            // The slider runs from 0 to pageCount - 1; with 120 pages the current position falls
            // in 0..119. The page argument only sets the page-number label.
            bottomBar.setSliderProgress(document.getPageCount() - 1, getCurrentPage().getPosition());
            bottomBar.setData(renderer.pageIndex);
            if (page != null)
                bottomBar.setPageNo(page);
        }
    }

  

    public TextView titleView;
    public PageSwitcher pageSwitcher;
    /**
     * toggleActionBar shows child 0 with the action bar; updateFindBarVisibility shows child 1
     * when search results exist.
     */
    public ViewSwitcher bottomBarSwitcher;
    public FindBar findBar;

    public ActionModeCallback actionModeCallback;

    public NoorCoachMark coachMark;

    /**
     * Menu items are cached when the menu is created; onPostExecute updates volumesItem once the
     * series is known.
     */
    public MenuItem volumesItem;
    public MenuItem searchItem;
    public MenuItem tocItem;
    public MenuItem settingsItem;
    public TextView pageNumberView;
    /**
     * Tinted by pageTrackListener and toolbarClickListener to show whether the page has a
     * bookmark.
     */
    public ImageView pageMarkView;

    /**
     * onPreExecute runs on the UI thread, reading the intent and showing the loading screen.
     * doInBackground opens the document and builds the renderer. onPostExecute positions the page,
     * or finishes the activity with code 1001 on failure.
     */
    public final class DocumentLoadTask extends AsyncTask<Void, Void, Boolean> {
        public String docId = "";
        /**
         * -1 means there is no search hit to open.
         */
        public int searchResultIndex = -1;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The intent is read here, not at construction, so extras written by onSearchResult
            // just before execute() are picked up.
            docId = getIntent().getStringExtra("doc_id");
            searchResultIndex = getIntent().getIntExtra("search_result_index", -1);
            pageView.setVisibility(View.INVISIBLE);
            getLoadingMaster().setLoadingMessage(getString(R.string.openinig_book));
            getLoadingMaster().showLoading(true);
        }

        @Override
        public final Boolean doInBackground(Void... voids) {
            try {
                document = LibraryDataProvider.getInstance().openMbkDocument(docId);
                // Loading counts as failed when the opened document's id differs from the
                // requested one.
                if (!document.getId().equals(docId))
                    return false;
                renderer = new PageTextAdapter(PageViewActivity.this, document, new StoryParser(PageViewActivity.this), LibraryDataProvider.getInstance().bookDirectory(document.getSeriesInfo().getId()));
                // ORs flags 1 and 2 into the renderer story flags and keeps any bits already set.
                renderer.storyFlags = renderer.storyFlags | 1 | 2;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            // A replaced or cancelled task does nothing at all, not even hiding the loading
            // screen.
            if (loadTask == this && !isCancelled()) {
                if (result) {
                    try {
                        SeriesInfo docInfo = document.getSeriesInfo();
                        docInfo.getId();
                        docInfo.getTitle(TitleType.MAIN);
                        ActivityDatabase mDatabase = ActivityDatabase.getInstance();
                        Activity newAction = Activity.Reading;
                        String bookId = document.getId();
                        Ownership ownership;

                        // Ownership defaults to UNKNOWN when the book service lookup throws. The
                        // reading activity is recorded either way.
                        ownership = Ownership.UNKNOWN;
                        try {
                            ownership = ReaderApp.getBookService().getBookContext(bookId).ownership;
                        } catch (Exception e) {
                        }

                        mDatabase.recordOwnership(newAction, bookId, ownership);

                        Creator mainCreator = document.getMainCreator();
                        setTitles(document.getTitle(TitleType.SHORT), mainCreator!=null?mainCreator.getName():"");

                        // The view becomes visible and gets the renderer before any scroll call
                        // uses it.
                        pageView.setVisibility(View.VISIBLE);
                        pageView.setDocument(renderer);

                        if (volumesItem != null) {
                            volumesItem.setVisible(document.getSeriesInfo().getSerialCount() > 1);
                        }
                        titleView.setText(BidiClassifier.wrap(-1, document.getTitle(TitleType.SHORT)));
                        String itemNo = getIntent().getStringExtra("item_no");

                        // offset may arrive as an Integer, as restart writes it, or as a String;
                        // any other type, or no value, means 0. A non-numeric string throws into
                        // the outer catch, which skips positioning and bottom-bar setup.
                        Object extra = getIntent().getExtras().get("offset");
                        int offset = 0;
                        if (extra instanceof Integer) {
                            offset = (Integer) extra;
                        } else if (extra instanceof String)
                            offset = Integer.parseInt((String) extra);

                        // The start position is chosen in order: search hit first, then item
                        // number, then section and page. Highlighting is enabled first so
                        // onSearchResult finds the search spans.
                        if (searchResultIndex >= 0) {
                            if (!renderer.highlightEnabled)
                                renderer.highlightEnabled = true;
                            onSearchResult(searchResultIndex);
                        } else if (!StringChecks.isBlank(itemNo)) {
                            showItem(document.getItemByNo(itemNo), offset, 0, false);
                        } else {
                        /** set page focus **/
                            int sectionNo = getIntent().getIntExtra("section_no", -10);
                            String sectionTitle = getIntent().getStringExtra("section_title");
                            // -10 stands in for a missing section_no. If no page matches title,
                            // number and page number, the first page is used.
                            Page page = renderer.pageIndex.findPage(sectionTitle, sectionNo, getIntent().getStringExtra("page_no"));
                            if (page == null)
                                page = document.getPageByPosition(0);
                            scrollToPage(page, offset, 0, false);
                        }

                        setupBottomBar(PageViewActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the activity reports result code 1001 and closes.
                    setResult(1001);
                    PageViewActivity.this.finish();
                }
                // The loading screen is hidden on both the success and failure paths of the
                // current task.
                getLoadingMaster().showContent();
            }
        }
    }

    /**
     * The started, changed and cleared events all dismiss the toolbar, the selected comment, the
     * keyboard and the action mode. The finished event opens the toolbar. All four do nothing
     * while ignoreSelection is set.
     */
    public final class SelectionChangeHandler implements SelectionChangeListener {
        /**
         * applyColor sets this around clearSelection so that clearing does not close the toolbar
         * it is working in.
         */
        public boolean ignoreSelection = false;

        @Override
        public final void onSelectionStarted() {
            if (!ignoreSelection) {
                selectionToolbar.setVisibility(View.GONE);
                selectedComment = null;
                View focus = getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

        @Override
        public final void onSelectionChanged() {
            if (!ignoreSelection) {
                selectionToolbar.setVisibility(View.GONE);
                selectedComment = null;
                View focus = getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

        @Override
        public final void onSelectionCleared() {
            if (!ignoreSelection) {
                selectionToolbar.setVisibility(View.GONE);
                selectedComment = null;
                View focus = getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

        @Override
        public final void onSelectionFinished() {
            if (!ignoreSelection) {
                selectedComment = null;
                String selection = pageView.getSelection().toString();
                // The toolbar opens only for a non-empty selection.
                if (!StringChecks.isEmpty(selection)) {
                    showSelectionToolbar(PageViewActivity.this);
                    // The copy-limit toast appears at most once per instance: a 1500-character
                    // selection shows it, and the flag is then turned off.
                    if (showCopyLimitWarning && BidiClassifier.countChars(selection) > 1000) {
                        String warn = getString(R.string.copy_limit_message, 1000);
                        warn = BidiClassifier.wrap(-1, warn);
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, PageViewActivity.this, warn).show();
                        showCopyLimitWarning = false;
                    }
                }
            }
        }
    }

    /**
     * For a selected comment, it recolors the comment, saves it, and reloads the text only when
     * the save returns non-null. It then clears the selection and returns the same comment.
     * Otherwise it creates a comment from the selection; addComment may return null, and only on
     * success is the selection cleared and the text reloaded.
     */
    public static Comment applyColor(PageViewActivity activity, Comment.Color color) {
        Comment comment;
        if (activity.selectedComment != null) {
            activity.selectedComment.setColor(color);
            if (LibraryDataProvider.getInstance().saveComment(activity.selectedComment) != null) {
                activity.pageView.reloadText();
            }
            // clear the selection without closing the selection toolbar
            activity.selectionListener.ignoreSelection = true;
            activity.pageView.clearSelection();
            activity.selectionListener.ignoreSelection = false;
            comment = activity.selectedComment;
        } else {
            TextViewEx.TextRange range = activity.pageView.getSelectionRange();
            Page page = activity.renderer.getPage(activity.pageView.getCurrentPagePos());
            // The current page is passed as both start and end page, with the selection range's
            // start and end offsets.
            comment = activity.renderer.commentEditor.addComment(activity.pageView.getSelectionStory(), page, range.start, page, range.end,
                    activity.pageView.getSelection().toString(), color);
            if (comment != null) {
                activity.selectionListener.ignoreSelection = true;
                activity.pageView.clearSelection();
                activity.selectionListener.ignoreSelection = false;
                activity.pageView.reloadText();
            }
        }
        return comment;
    }

    /**
     * The tooltip title is the start TOC entry of the page's main-text range, or empty when there
     * is no page or no entry. The window is created once, with centered single-line text, and
     * shown over the slider thumb.
     */
    public static void showPageToolTip(PageViewActivity activity, Page page) {
        String title = "";
        if (page != null) {
            TocNode startToc = page.getBreak(Story.MainText).getRange().getStartToc();
            if (startToc != null) {
                title = BidiClassifier.wrap(-1, startToc.getTitle());
            }
            activity.bottomBar.setPageNo(page);
        }
        if (activity.toolTipWindow == null) {
            ToolTipWindow window = new ToolTipWindow(activity, 0);
            activity.toolTipWindow = window;
            window.fixedHorizontal = true;
            window.textViews.setLayoutParams(window.contentLayoutParams);
            activity.toolTipWindow.ellipsizeSingleLine();
            activity.toolTipWindow.textView.setGravity(Gravity.CENTER);
            activity.toolTipWindow.subTextView.setGravity(Gravity.CENTER);
        }
        activity.toolTipWindow.textView.setText(BidiClassifier.wrap(-1, title));
        activity.toolTipWindow.showAtBar(activity.bottomBar, activity.bottomBar.getPageSliderThump());
    }

    /**
     * Starts the action mode first if none is running. The toolbar itself appears only for a
     * selected comment or an active selection in the main text.
     */
    public static void showSelectionToolbar(final PageViewActivity activity) {
        if (activity.actionMode == null)
            activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);

        if (activity.selectedComment == null && !(activity.pageView.selectionActive && activity.pageView.getSelectionStory() == Story.MainText))
            return;

        activity.selectionToolbar.setVisibility(View.VISIBLE);
        activity.selectionToolbar.getCommentLayout().setVisibility(View.GONE);
        // Apply current selection color
        activity.selectionToolbar.setSelectedColor(
                activity.selectedComment != null ? activity.selectedComment.getColor() : null
        );

        // A new coach mark for the comment button is built on every call.
        NoorCoachMark coachMark = new NoorCoachMark(activity, activity.findViewById(R.id.activity_root), NoorCoachMark.Type.SHOW_ONE);
        coachMark.addItem(activity.findViewById(R.id.btn_comment), CoachMarkPosition.COMMENT_BUTTON);
        coachMark.showNext();
    }



    public StringPredicate urlClickListener = new StringPredicate() {
        @Override
        public final boolean accepts(String s) {
            Uri uri = Uri.parse(s);
            String no = uri.getHost();
            String scheme = uri.getScheme();
            if (scheme.equalsIgnoreCase("footnote")) {
                DocItem item = document.getItemByNo(no);
                // The only false result, returned when the footnote item does not exist.
                if (item == null)
                    return false;
                if (item.getRange().getStory().isFootnote()) {
                    StoryParser storyParser = new StoryParser(PageViewActivity.this);
                    CharSequence text = storyParser.parseStory(item.getRange().getXml(), SortDirection.DESCENDING, null);
                    TextDialog.show(PageViewActivity.this, text);
                }
            } else if (scheme.equalsIgnoreCase("image")) {
                String imagePath = LibraryDataProvider.getInstance().bookDirectory(document.getSeriesInfo().getId()).getAbsolutePath() + File.separator + "Image" + File.separator + no;
                Intent intent = new Intent(PageViewActivity.this, ImageActivity.class)
                        .putExtra("img_src", Uri.fromFile(new File(imagePath)).toString());
                startActivity(intent);
            } else {
                DeepLinkRouter.route(PageViewActivity.this, s);
            }
            return true;
        }
    };

    /**
     * Dismisses any selection UI, then toggles the bars and returns the toggle result.
     */
    public GestureDetector.SimpleOnGestureListener tapToggleListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            selectionToolbar.setVisibility(View.GONE);
            selectedComment = null;
            View focus = getCurrentFocus();
            if (focus != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            if (actionMode != null)
                actionMode.finish();
            return toggleActionBar();
        }
    };

    public GestureDetector.SimpleOnGestureListener commentTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            Comment best = null;
            float x = e.getX();
            float y = e.getY();
            // The tap point is converted into content coordinates before looking up comment spans.
            PageTextAdapter.CommentHighlightSpan spans[] = pageView.textView.getSpansAtPoint(pageView.toContentX(x), pageView.toContentY(y), PageTextAdapter.CommentHighlightSpan.class);
            if (spans != null) {
                for (PageTextAdapter.CommentHighlightSpan span : spans) {
                    // When highlights overlap, the most recently created comment wins; on equal
                    // times the first span found stays.
                    if (best == null || span.comment.getCreateTime().after(best.getCreateTime()))
                        best = span.comment;
                }
            }
            // Without a comment under the tap, selectedComment becomes null and false is returned,
            // leaving the tap to other handlers.
            selectedComment = best;
            if (selectedComment != null) {
                showSelectionToolbar(PageViewActivity.this);
                // The comment box is expanded only when the comment already has text.
                if (StringChecks.hasText(selectedComment.getComment())) {
                    if (selectedComment != null) {
                        selectionToolbar.commentEdit.setText(selectedComment.getComment());
                        selectionToolbar.getCommentLayout().setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
            return false;
        }
    };

    public SelectionChangeHandler selectionListener;

    /**
     * Clicking an existing selection reopens the toolbar for it.
     */
    public SelectionClickListener selectionClickListener = new SelectionClickListener() {
        @Override
        public final void onSelectionClick() {
            showSelectionToolbar(PageViewActivity.this);
        }
    };


    /**
     * Shared by the tap listener, the toolbar listener and applyColor. When null, toolbar actions
     * work on the raw selection.
     */
    public Comment selectedComment = null;
    /**
     * Registered with EventBus in onCreate and unregistered in onDestroy, and each handler runs on
     * the main thread. A successful payment relaunches at the current position, and research
     * events reload the renderer's comments.
     */
    public Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL) {
                restart();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.ResearchEvent researchEvent) {
            if (renderer != null) {
                renderer.reloadComments();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ReaderSettingsDialog.ResetEvent resetEvent) {
            // The preference listener is removed first so that clearing the text display category
            // does not trigger the per-key handling above. After restart, the new instance
            // registers it again in onCreate.
            Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(PageViewActivity.this);
            Configuration.getInstance().clearCategory(ConfigKey.Category.TEXT_DISPLAY);
            if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE)
                restart();
            else
                openContinuousView();
        }
    };

    /**
     * Turned off after the first copy-limit toast.
     */
    public boolean showCopyLimitWarning = true;

    /**
     * Draws the note icon at the start of each comment that has text and starts on the current
     * page. The icon's top sits 0.75 of its height above the line top, and its left 0.25 of its
     * width before the character. For a 48x48 icon at (200, 300), the bounds are 188, 264, 236,
     * 312.
     */
    public PageView.PageOverlay pageDrawListener = new PageView.PageOverlay() {
        @Override
        public final void drawOverlay(Canvas canvas) {
            if (document == null)
                return;
            int width = markDrawable.getIntrinsicWidth();
            int height = markDrawable.getIntrinsicHeight();

            /** draw a note mark at the start of each commented passage of the current page **/
            Page page = getCurrentPage();
            List<Comment> comments = renderer.commentEditor.getCommentsForPage(renderer.getPage(page.getPosition()));
            for (Comment comment : comments) {
                if (comment.hasComment()) {
                    if (comment.getStartPage().equals(page.getNumber())) {
                        String text = renderer.getPageText(page.getPosition()).toString();
                        // The stored start offset is converted into a character offset within the
                        // page text before asking the view for its screen position.
                        int offset = BidiClassifier.toCharOffset(comment.getStartOffset(), text);
                        PointF pos = pageView.getCharPosition(offset, TextViewEx.LineVerticalPos.TOP);

                        int top = (int) (pos.y - .75f * height);
                        int left = (int) (pos.x - .25f * width);
                        Rect bounds = new Rect(left, top, left + width, top + height);
                        markDrawable.setBounds(bounds);
                        markDrawable.draw(canvas);
                    }
                }
            }
        }
    };

    public PageTrackListener pageTrackListener = new PageTrackListener() {

        // The renderer page supplies the label, wrapped for Persian and Arabic documents. The
        // document page's top section and number are the bookmark key, and the mark is tinted with
        // the accent color only when the id is above 0.
        @Override
        public final void onPageChanged(int newPagePos) {
            Document document = PageViewActivity.this.document;
            Page pageByPosition = document.getPageByPosition(newPagePos);
            Page page = renderer.getPage(newPagePos);
            String number = page.getNumber();
            Language language = document.getLanguage();
            if (language == Language.fa || language == Language.ar)
                number = BidiClassifier.wrap(-1, number);
            pageNumberView.setText(number);
            Section topPart = pageByPosition.getTopPart();
            bookmarkId = LibraryDataProvider.getInstance().getPageMarkId(PageViewActivity.this.document.getId(), topPart.getSectionNo(), topPart.getTitle(), pageByPosition.getNumber());
            pageMarkView.setColorFilter(ContextCompat.getColor(PageViewActivity.this, bookmarkId > 0 ? R.color.accent_color : R.color.button_dim_color_light), PorterDuff.Mode.SRC_ATOP);
            updateBottomBar(pageByPosition);
        }
    };

    /**
     * Shared by the page-change and click listeners; toolbarClickListener treats -1 as unmarked.
     */
    public int bookmarkId = -1;

    public View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_mark_view:
                    // An unmarked page gets a bookmark holding its cleaned main-text plain text,
                    // and the returned id is kept. A marked page has its bookmark removed by id,
                    // and the id goes back to -1.
                    if(bookmarkId == -1) {
                        Page page = getCurrentPage();
                        Section topPart = page.getTopPart();
                        int pageIndex = pageView.getCurrentPagePos();
                        String pageText =   document.getPageByPosition(pageIndex).getRange(Story.MainText).getPlainText();
                        pageText = BidiClassifier.clean(pageText);
                        bookmarkId = LibraryDataProvider.getInstance().addPageMark(document.getId(), topPart.getSectionNo(), topPart.getTitle(), getCurrentPage().getNumber(),pageText);
                        ((ImageView)v).setColorFilter(ContextCompat.getColor(PageViewActivity.this,R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        LibraryDataProvider.getInstance().removePageMark(bookmarkId, true);
                        bookmarkId = -1;
                        ((ImageView)v).setColorFilter(ContextCompat.getColor(PageViewActivity.this, R.color.button_dim_color_light), PorterDuff.Mode.SRC_ATOP);
                    }
                    break;
                // Tapping the title opens the book index at the current item.
                case R.id.title:
                    openIndex();
                    break;
            }
        }
    };
}
