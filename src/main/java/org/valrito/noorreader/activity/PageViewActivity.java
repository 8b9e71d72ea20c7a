/*
 * Shows one book in a paged PageView and adds reading tools on top of it: page marks, colored
 * highlights with optional notes, stepping through search results, a page slider and live reader
 * display settings. onCreate wires the views and listeners, then starts LoadDocumentTask. book,
 * pageAdapter and searchHighlighter stay null until onDocumentLoaded copies them in on the UI
 * thread, positions the view from the launching intent's extras and builds the bottom bar. Taps
 * and text selections then go through startSelectionModeIfNeeded, the palette and CommentDialog
 * into LibraryService. onPause saves the last reading position and writes back the screen-off
 * timeout that keepScreenOn read earlier.
 */
package org.valrito.noorreader.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;

import org.valrito.noorreader.R;
import org.valrito.noorreader.animation.AnimatedImageView;
import org.valrito.noorreader.animation.PageSwitcher;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.LoadingWithoutDrawerActivity;
import org.valrito.noorreader.library.Comment;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PaletteView;
import org.valrito.noorreader.view.ToolTipWindow;
import org.valrito.search.SearchHighlightSpan;
import org.valrito.util.ApplicationWidgetProvider;
import org.valrito.widget.PageView;

import unnamed.StringUtils2;
import unnamed.DialogFactory;
import unnamed.BookItem;
import unnamed.Book;
import unnamed.Page;
import unnamed.ItemRange;
import unnamed.Section;
import unnamed.FieldType;
import unnamed.TitleFormat;
import unnamed.TocEntry;
import unnamed.CommandListener;
import unnamed.BookActions;
import unnamed.CommentDialog;
import unnamed.FootnoteDisplay;
import unnamed.SeriesInfo;
import unnamed.HighlightSpans;
import unnamed.TextStyle;
import unnamed.CommandListener2;
import unnamed.SelectionActionHandler;
import unnamed.GotoPageDialog;
import unnamed.SuggestionAdapter;
import unnamed.SearchManager;
import unnamed.LayoutUtil;
import unnamed.TextFormatter;
import unnamed.Clock;
import unnamed.Language;
import unnamed.ViewUtils;
import unnamed.DocumentAdapter;
import unnamed.FlowTextView;
import unnamed.SearchHighlighter;

public class PageViewActivity extends LoadingWithoutDrawerActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        Handler.Callback, SearchView.OnQueryTextListener, CommandListener, CommandListener2, SearchView.OnSuggestionListener {


    /**
     * Set to this activity in onCreate; the copy-limit warning dialog and the comment dialog are
     * built with it.
     */
    public Context context;

    private PageView pageView;
    private TextView titleView;
    private TextView pageNoView;
    private ImageView pageMarkView;
    /**
     * Null until onDocumentLoaded assigns the adapter built by LoadDocumentTask;
     * checkServerConnection returns null while it is unset.
     */
    private DocumentAdapter pageAdapter;

    private PaletteView paletteView;

    /**
     * Filled in by the global layout listener registered in onCreate once findViewById finds the
     * action item's view; showGotoPageDialog uses it as the dialog anchor.
     */
    private View gotoPageButton;
    private ActionBar actionBar;

    private MenuItem tocMenuItem;
    /**
     * Kept from onCreateOptionsMenu so that onDocumentLoaded can show this item once the book's
     * volume count is known.
     */
    private MenuItem gotoPageMenuItem;
    private MenuItem bibliographyMenuItem;

    /**
     * Child 1 is shown while stepping through search results and child 0 otherwise; its visibility
     * follows the action bar in showBars and hideBars.
     */
    private ViewSwitcher bottomBarSwitcher;
    private BookViewBottomBar bottomBar;

    /**
     * Null until onDocumentLoaded; onPause, the scroll helpers and onCreateOptionsMenu check for
     * that before using it.
     */
    private Book book;

    /**
     * Created on the first slider drag in showPageTooltip and reused for every later drag.
     */
    private ToolTipWindow tooltip;

    /**
     * Shows the current result one-based, then the localized word from R.string.of, then the
     * total, for example "3 of 12".
     */
    private TextView findCurrentView;
    private SuggestionAdapter suggestionsAdapter;
    /**
     * Created in onCreate with a Handler on this activity, so its state messages reach
     * handleMessage on the main thread.
     */
    private SearchManager searchSession;
    private SearchHighlighter searchHighlighter;
    /**
     * Index of the search result on screen, or -1 when none; the previous and next listeners keep
     * it between 0 and the result count minus one.
     */
    private int searchIndex = -1;
    /**
     * Set true when a suggestion whose item id is "-1" is clicked, and false when a real result is
     * picked or showSearchResults runs.
     */
    private boolean searching = false;

    /**
     * Id of the page mark on the visible page, or -1 when it has none; pageTrackListener refreshes
     * it on every page change, and the page-mark button adds or removes a mark depending on it.
     */
    private int pageMarkId = -1;

    /**
     * Makes the 400-word copy warning appear at most once per activity instance; onSelectionEnd
     * clears it after the first warning.
     */
    private boolean copyLimitWarningEnabled = true;

    /**
     * Built lazily by showCommentDialog and reused; one listener handles both of its buttons.
     */
    private CommentDialog commentDialog;
    /**
     * The comment whose highlight was tapped, or the one just created from a selection. Null means
     * the palette and the action menu act on the raw text selection instead. Hiding the bars or
     * the comment panel resets it.
     */
    private Comment selectedComment = null;

    /**
     * createSelectionCallbacks builds only one of these two callbacks, chosen by API level; the
     * matching mode field below is non-null while that action mode is open.
     */
    private ActionMode.Callback supportSelectionCallback;
    private android.view.ActionMode.Callback selectionCallback;

    /**
     * The destroy callbacks set these back to null, which lets startSelectionModeIfNeeded open a
     * new mode later.
     */
    private android.view.ActionMode actionMode;
    private ActionMode supportActionMode;

    /**
     * System screen-off timeout read by keepScreenOn; restoreScreenTimeout writes it back when the
     * setting still holds Integer.MAX_VALUE.
     */
    private int savedScreenTimeout;

    /**
     * The current loader. onDocumentLoaded ignores the result of any task that is no longer this
     * one or that onDestroy cancelled.
     */
    private LoadDocumentTask loadTask;

    private int pendingSearchPage = 0;

    /**
     * Runs on every page change reported by the page view. It updates the page number label and
     * looks up whether the new page carries a page mark.
     */
    private FlowTextView.PageTrackListener pageTrackListener = new FlowTextView.PageTrackListener() {
        @Override
        public void onPageChanged(int position) {
            Page currentPage = book.getPageByPosition(position);
            String pageNo = pageAdapter.getPage(position).getNumber();
            Language language = book.getLanguage();
            // For Persian and Arabic books the page number is passed through applyDirection with a
            // right-to-left start direction before it is displayed.
            if (language == Language.fa || language == Language.ar) {
                pageNo = TextFormatter.applyDirection(pageNo, TextFormatter.STARTDIRECTION_RIGHTTOLEFT);
            }
            pageNoView.setText(pageNo);

            // Marks are looked up by book id, the index of the page's topmost section within its
            // parent, and the page number; a negative result means the page has no mark.
            pageMarkId = LibraryService.getInstance().findPageMark(book.getId(),
                    currentPage.getTopmostSection().getIndexInParent(), currentPage.getNumber());
            if (pageMarkId >= 0) {
                pageMarkView.setImageResource(R.drawable.remove_page_mark);
            } else {
                // Any negative lookup result becomes -1, the exact value the click listener tests
                // to decide whether to add a mark.
                pageMarkId = -1;
                pageMarkView.setImageResource(R.drawable.add_page_mark);
            }
        }
    };

    /**
     * Shared by the page-mark icon and the title view; the clicked view's id picks the action.
     */
    private View.OnClickListener pageMarkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View p1) {
            switch (p1.getId()) {
            case R.id.page_mark_view:
                // No mark yet: store one with the topmost section's index and title, the page
                // number and an excerpt of the text, then switch the icon to its remove form.
                if (pageMarkId == -1) {
                    Section topSec = checkServerConnection().getTopmostSection();

                    // The excerpt is the plain main text of the page at the view's current
                    // position, passed through abbreviate with a limit of 100.
                    String plainText = TextFormatter.abbreviate(book.getPageByPosition(pageView.getCurrentPagePos())
                            .getRange(FieldType.MainText).getPlainText(), 100);
                    pageMarkId = LibraryService.getInstance().addPageMark(book.getId(), topSec.getIndexInParent(),
                            topSec.getTitle(), checkServerConnection().getNumber(), plainText);
                    pageMarkView.setImageResource(R.drawable.remove_page_mark);
                } else {
                    // An existing mark is deleted by its id, and pageMarkId is reset so that the
                    // next click adds a mark again.
                    LibraryService.getInstance().removePageMark(pageMarkId);
                    pageMarkId = -1;
                    pageMarkView.setImageResource(R.drawable.add_page_mark);
                }

                break;
            // Tapping the title opens the table of contents through the same onCommand path the
            // menu uses.
            case R.id.title:
                onCommand(R.id.action_open_toc);
                break;
            }
        }
    };

    /**
     * A link in the text carries a scheme and an item number after "://". The item number is
     * looked up in the book; unknown items return false so the click is not treated as handled.
     */
    private FlowTextView.UrlClickListener urlClickListener = new FlowTextView.UrlClickListener() {
        @Override
        public boolean onUrlClick(String url, TextView v) {
            Uri uri = Uri.parse(url);
            int firstIndex = url.indexOf("://");
            String itemId = url.substring(firstIndex + "://".length());
            String scheme = uri.getScheme();
            BookItem item = book.getItemByNo(itemId);
            if (item == null) {
                return false;
            }
            // Image links open ImageActivity with a file path made of the books folder, the series
            // id, an "Image" folder and the item id.
            if (scheme.equalsIgnoreCase("image")) {
                Intent intent = new Intent(PageViewActivity.this, ImageActivity.class);

                String src = Configuration.getInstance().getFolderPath("books") + File.separator
                        + book.getSeriesInfo().getId() + File.separator + "Image"
                        + File.separator + itemId;
                intent.putExtra("img_src", src);
                startActivity(intent);
            } else {
                // Any other scheme acts only when the item's story is a footnote. Its XML is
                // rendered to a Spannable in the default style and shown in a footnote popup.
                // Otherwise the click is still reported as handled.
                if (item.getRange().getStory().isFootnote()) {
                    HighlightSpans highlighter = new HighlightSpans(PageViewActivity.this);
                    Spannable footnoteSpannable = highlighter.toSpannable(item.getRange().getXml(), TextStyle.DEFAULT, null);

                    FootnoteDisplay.show(PageViewActivity.this, footnoteSpannable);
                }
            }
            return true;
        }

    };

    /**
     * A single tap selects the comment under the finger. When there is no comment there, it ends
     * any selection and toggles the bars.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean flag = true; // consume event
            // The touch point is mapped to a text offset on the current page, and the comment
            // manager is asked for a comment covering that offset.
            final int textOffset = pageView.getOffsetAt(e.getX(), e.getY());
            selectedComment = pageAdapter.getCommentManager().findComment(checkServerConnection(), textOffset);
            if (selectedComment != null) {
                // Opens the selection action mode, turns on the palette's delete button and
                // preselects the comment's color; the note dialog opens only when the comment
                // already has text.
                startSelectionModeIfNeeded();
                onSelectionModeStarted();
                paletteView.setDeleteButtonVisible(true);
                paletteView.setSelectedColor(selectedComment.getColor());
                if (StringUtils2.isNotEmpty(selectedComment.getComment())) {
                    showCommentDialog();
                }
            } else {
                clearSelectionMode();
                // The result of toggleActionBar becomes the consumed flag. Hiding the bars, or
                // failing to show them because there is no current page, leaves the tap
                // unconsumed.
                flag = toggleActionBar();
            }
            return flag;
        }
    };

    /**
     * Each scale callback moves the text size by one step: up when the scale factor is above 1,
     * down otherwise.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // With size 18 and a pinch outward, the delta is +1 and newSize is 19, which is stored
            // only if it lies within MIN_TEXT_SIZE to MAX_TEXT_SIZE; steps that would leave the
            // range are dropped.
            int delta = detector.getScaleFactor() > 1 ? 1 : -1;

            int newSize = Configuration.getInstance().getTextSize() + delta;
            if (newSize >= Configuration.MIN_TEXT_SIZE && newSize <= Configuration.MAX_TEXT_SIZE) {
                // Only Configuration is written here. The view's size is set from Configuration in
                // onResume, and in onSharedPreferenceChanged for the TEXT_SIZE key.
                Configuration.getInstance().setTextSize(Configuration.getInstance().getTextSize() + delta);
            }
            return true;
        }
    };

    private FlowTextView.SelectionChangeListener selectionListener = new FlowTextView.SelectionChangeListener() {
        @Override
        public void onSelectionStart() {
        }

        @Override
        public void onSelectionUpdate() {

        }

        @Override
        public void onSelectionEnd() {

            // A finished drag selection is new text rather than an existing comment, so
            // selectedComment is cleared and the palette hides its delete button.
            selectedComment = null;
            startSelectionModeIfNeeded();
            paletteView.setDeleteButtonVisible(false);
            String selectedText = pageView.getSelection().toString();
            // A selection of more than 400 words triggers a one-time warning built from
            // R.string.copy_limit_message with 400 filled in. getSelectedText separately cuts
            // copied text to 400 words.
            if (copyLimitWarningEnabled && TextFormatter.countWords(selectedText) > 400) {
                String warningMessage = getResources().getString(R.string.copy_limit_message,
                        Integer.valueOf(400));
                warningMessage = TextFormatter.applyDirection(warningMessage, TextFormatter.STARTDIRECTION_RIGHTTOLEFT);
                DialogFactory.getInstance().createMessageDialog(context, warningMessage).show();
                copyLimitWarningEnabled = false;
            }
        }

        // Cancelling the selection hides the comment panel and finishes whichever action mode is
        // open, through clearSelectionMode.
        @Override
        public void onSelectionCancel() {
            finishSelectionMode();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void finishSelectionMode() {
            clearSelectionMode();
        }

    };
    /**
     * Tapping inside an existing selection reopens the action mode if it had been closed, and
     * always consumes the tap.
     */
    private FlowTextView.SelectionClickListener selectionClickListener = new FlowTextView.SelectionClickListener() {

        @Override
        public boolean onSelectionClick(final float x, float y) {
            startSelectionModeIfNeeded();
            return true;
        }
    };
    /**
     * Handles both dialog buttons. Only the positive button saves anything; both dismiss the
     * dialog.
     */
    private DialogInterface.OnClickListener commentDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_POSITIVE) {

                // Stores the trimmed note on selectedComment and saves it. showCommentDialog opens
                // this dialog only while selectedComment is set.
                selectedComment.setComment(commentDialog.getCommentText().toString().trim());

                LibraryService.getInstance().saveComment(selectedComment);

                Page currentPage = pageAdapter.getPage(pageView.getCurrentPagePos());
                // The note mark sits at the comment's start offset. The exception is a comment
                // that spans pages viewed on its end page: there the mark goes at offset 0, where
                // the comment's part on this page begins.
                int fontOffset = selectedComment.getStartOffset();
                if (!selectedComment.getStartPage().equals(selectedComment.getEndPage())) {
                    if (selectedComment.getEndPage().equals(currentPage.getNumber())) {
                        fontOffset = 0;
                    }
                }

                // A non-empty note adds the mark and an empty note removes it, so clearing the
                // text takes the mark away.
                if ((StringUtils2.isNotEmpty(commentDialog.getCommentText().toString().trim()))) {
                    pageView.addCommentMark(Integer.valueOf(fontOffset));
                } else {
                    pageView.removeCommentMark(Integer.valueOf(fontOffset));
                }
            }
            commentDialog.dismiss();
        }
    };

    /**
     * Steps back one result; at index 0 it does nothing.
     */
    private View.OnClickListener previousResultListener = new View.OnClickListener() {

        public void onClick(View prevButton) {
            if (searchIndex > 0) {
                searchIndex--;
                showSearchResult(searchIndex);
            }
        }
    };

    /**
     * Steps forward one result; at the last index it does nothing.
     */
    private View.OnClickListener nextResultListener = new View.OnClickListener() {

        public void onClick(View nextButton) {
            if (searchIndex < searchSession.getResultCount() - 1) {
                searchIndex++;
                showSearchResult(searchIndex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.context = this;

        // setTheme has to run before setContentView for the inflated layout to use the configured
        // theme; night mode relies on this by restarting the activity.
        setTheme(Configuration.getInstance().getThemeResId());

        Configuration.getInstance().prepareReader();
        setContentView(R.layout.page_view_layout);
        paletteView = (PaletteView) findViewById(R.id.palette_view);
        paletteView.setOnColorChangeListener(new PaletteView.OnColorChangeListener() {

            @Override
            public void onColorSelected(Comment.Color color) {
                applyCommentColor(color);
            }

            @Override
            public void onDeleteHighlight() {
                removeSelectedComment();
            }
        });
        // The loading overlay stays up until onDocumentLoaded hides it, which happens whether
        // loading succeeds or fails.
        setLoadingEnabled(true);
        getLoadingMaster().show(true, false);

        pageView = (PageView) findViewById(R.id.document_view);
        pageView.setJustifyEnabled(LayoutUtil.isJustifySupported());
        titleView = (TextView) findViewById(R.id.title);
        pageMarkView = (ImageView) findViewById(R.id.page_mark_view);
        titleView.setOnClickListener(pageMarkClickListener);
        pageMarkView.setOnClickListener(pageMarkClickListener);
        ViewUtils.applyTypeface(titleView);

        pageNoView = (TextView) findViewById(R.id.page_no);
        ViewUtils.applyTypeface(pageNoView);

        AnimatedImageView animatedView = (AnimatedImageView) findViewById(R.id.animated_view);
        PageSwitcher pageSwitcher = (PageSwitcher) findViewById(R.id.page_switcher);
        pageSwitcher.attach(pageView, animatedView);

        pageView.setOnPageTrackListener(pageTrackListener);
        pageView.setOnURLClickListener(urlClickListener);
        pageView.setGestureListener(gestureListener);
        pageView.setScaleGestureListener(scaleListener);
        pageView.setOnSelectionChangeListener(selectionListener);
        pageView.setOnSelectionClickListener(selectionClickListener);

        bottomBarSwitcher = (ViewSwitcher) findViewById(R.id.page_bottom_bar);
        // The bottom bar starts hidden like the action bar; showBars reveals both together.
        bottomBarSwitcher.setVisibility(View.GONE);

        // Loading runs on a background thread; book and pageAdapter stay null until onPostExecute
        // hands them over.
        loadTask = new LoadDocumentTask();
        loadTask.execute();

        // Registered here and unregistered in onDestroy, so setting changes reach
        // onSharedPreferenceChanged for the activity's whole life.
        Configuration.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

        // Has to run before any selection can start, because startSelectionModeIfNeeded passes
        // these callbacks to the action mode.
        createSelectionCallbacks();

        setupActionBar();
        searchSession = new SearchManager(this);
        searchSession.setHandler(new Handler(this));

        // The listener stays registered and runs on every layout pass, but it looks up the button
        // only while the field is still null.
        pageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (gotoPageButton == null) {
                    gotoPageButton = findViewById(R.id.action_goto_page);
                }
            }
        });
        findCurrentView = (TextView) findViewById(R.id.txt_find_current);

        // Only records the current system timeout. onResume then replaces it and onPause puts it
        // back.
        keepScreenOn();
        setToolbarEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back_dark);
    }

    /**
     * Cancelling the loader makes onDocumentLoaded skip all its work if the background load
     * finishes after the activity is gone.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        Configuration.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Reapplies the window and text settings from Configuration each time the activity comes to
     * the front. reopenInScrollView runs last and may replace this activity when scroll mode is
     * on.
     */
    @Override
    protected void onResume() {

        super.onResume();

        applyFullScreen();
        applyOrientationLock();
        disableScreenTimeout();
        applyBrightness();

        pageView.setTypeface(Configuration.getInstance().getTypeface(Configuration.UIItem.TEXT_VIEW_FA));
        pageView.setTextSize(Configuration.getInstance().getTextSize());
        pageView.setTextColor(Configuration.getInstance().getTextColor());
        pageView.setPadding(Configuration.getInstance().getMarginLeft(), Configuration.getInstance().getMarginTop(),
                Configuration.getInstance().getMarginRight(), Configuration.getInstance().getMarginBottom());
        // The second argument is 1 plus the configured line spacing, so a setting of 0.2 gives
        // 1.2; the first argument is 0.
        pageView.applyLineSpacing(0.f, 1.f + Configuration.getInstance().getLineSpacing());

        reopenInScrollView();
    }

    /**
     * The last position is saved with the current time and the current page. A failure is only
     * logged, so pausing always goes on to the widget update and the timeout restore.
     */
    @Override
    protected void onPause() {

        super.onPause();
        try {
            if (book != null) {
                LibraryService.getInstance().saveLastPosition(book.getId(), Clock.now(), checkServerConnection());
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        }

        // Home-screen widgets are refreshed after the last position has been saved.
        ApplicationWidgetProvider.updateWidgets(this);

        restoreScreenTimeout();
    }

    /**
     * At most one action mode is open at a time: the method returns when either mode field is set.
     * API levels from Honeycomb to 13 use the framework action mode and all others use the support
     * one, matching the callback that createSelectionCallbacks built.
     */
    private void startSelectionModeIfNeeded() {

        if (supportActionMode != null || actionMode != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= 13) {
            if (actionMode == null) {
                actionMode = startActionMode(selectionCallback);
            }
        } else {
            if (supportActionMode == null) {
                supportActionMode = startSupportActionMode(supportSelectionCallback);
            }
        }
        onSelectionModeStarted();
    }

    private void onSelectionModeStarted() {

    }

    /**
     * Recolors the selected comment, or turns the current text selection into a new comment in
     * that color. Returns the comment, which is null when creating it fails.
     */
    private Comment applyCommentColor(Comment.Color color) {

        Comment c;
        if (selectedComment != null) {
            selectedComment.setColor(color);
            if (LibraryService.getInstance().saveComment(selectedComment)) {
            }
            c = selectedComment;
        } else {
            // A new comment starts and ends on the current page, and the selection range arrives
            // in displayed offsets.
            PageView.TextRange range = pageView.getSelectionRange();
            Page startPage = pageAdapter.getPage(pageView.getCurrentPagePos());
            Page endPage = startPage;
            String pageText = getCurrentPageText();

            int startOffset = range.start;
            int endOffset = range.end;

            // Unless raw text mode is on, displayed offsets are converted to stored offsets
            // against the page text from getCurrentPageText before saving. The highlight drawn
            // below still uses the displayed range.
            if (!Configuration.getInstance().isRawTextMode()) {
                startOffset = TextFormatter.toStoredOffset(pageText, startOffset);
                endOffset = TextFormatter.toStoredOffset(pageText, endOffset);
            }

            String content = pageView.getSelection().toString();

            c = pageAdapter.getCommentManager().addComment(startPage, startOffset, endPage, endOffset, content, "", color);
            // On success the highlight is drawn with the color value parsed by Color.parseColor,
            // and the selection is cleared so that the next drag starts fresh.
            if (c != null) {
                pageView.addHighlight(c.getId(), range.start, range.end, Color.parseColor(color.getValue()));
                selectedComment = null;
                pageView.clearSelection();
            }
        }
        return c;
    }

    /**
     * Deletes selectedComment from the library. Only when that succeeds does it remove the
     * highlight, the note mark and the manager entry, close selection mode and toggle the bars.
     * Returns the toggle result, or false otherwise.
     */
    private boolean removeSelectedComment() {

        boolean flag = false;
        if (!(selectedComment == null) && LibraryService.getInstance().deleteComment(selectedComment)) {
            Page currentPage = pageAdapter.getPage(pageView.getCurrentPagePos());
            int startOffset = selectedComment.getStartOffset();
            int endOffset = selectedComment.getEndOffset();

            // A comment spanning pages is only partly on the visible page. On its start page the
            // removed range runs to the page's last character; on its end page it starts at 0. For
            // example, offsets 300 to 40 viewed on the start page with 500 characters remove 300
            // to 499.
            if (!selectedComment.getStartPage().equals(selectedComment.getEndPage())) {
                if (selectedComment.getStartPage().equals(currentPage.getNumber())) {
                    endOffset = pageView.getText().length() - 1;
                } else {
                    startOffset = 0;
                }
            }

            pageView.removeHighlight(selectedComment.getId(), startOffset, endOffset);
            pageView.removeCommentMark(Integer.valueOf(startOffset));

            pageAdapter.getCommentManager().removeComment(selectedComment);
            selectedComment = null;
            clearSelectionMode();
            flag = toggleActionBar();
        }
        return flag;
    }

    /**
     * Renders the current page with a fresh adapter in text style mode 2, and returns that text as
     * the reference for converting between stored and displayed offsets.
     */
    public String getCurrentPageText() {
        HighlightSpans highlighter = new HighlightSpans(PageViewActivity.this);
        // This local pageAdapter hides the field, so the adapter attached to the page view is left
        // untouched.
        DocumentAdapter pageAdapter = new DocumentAdapter(book, highlighter);
        TextStyle style = new TextStyle();
        style.setMode(2);
        pageAdapter.setTextStyle(style);

        CharSequence currentText = pageAdapter.getPageText(pageView.getCurrentPagePos());
        return currentText.toString();
    }

    /**
     * Returns an empty string when no comment is selected. Otherwise the comment's stored offsets
     * are mapped to displayed ones (skipped in raw text mode) and cut from the page view's text.
     */
    private String getSelectedCommentText() {

        String selectedText = "";
        if (selectedComment == null) {

        } else {
            String text = getCurrentPageText();
            int start = selectedComment.getStartOffset();
            int end = selectedComment.getEndOffset();
            if (!Configuration.getInstance().isRawTextMode()) {
                start = TextFormatter.toDisplayedOffset(text, start);
                end = TextFormatter.toDisplayedOffset(text, end);
            }
            selectedText = pageView.getText().subSequence(start, end).toString();
        }
        return selectedText;
    }

    /**
     * The dialog is created once with an empty initial text and refilled from selectedComment each
     * time; with no selected comment nothing is shown.
     */
    private void showCommentDialog() {

        if (commentDialog == null) {
            commentDialog = CommentDialog.newInstance(context, "", commentDialogListener, commentDialogListener);
        }
        if (selectedComment != null) {
            commentDialog.setCommentText(selectedComment.getComment());
            commentDialog.show();
        }
    }

    /**
     * Returns the page at the view's current position, or null before the adapter is loaded.
     * showBars and onPause depend on this to do nothing for an unloaded document.
     */
    @Override
    public Page checkServerConnection() {

        Page page = null;
        if (pageAdapter != null) {
            page = pageAdapter.getPage(pageView.getCurrentPagePos());
        }
        return page;
    }

    /**
     * Maps each changed key to the smallest update needed. Text size, margins and line spacing go
     * straight to the view, brightness is reapplied, window flags and orientation are reset, and
     * hyphenation and night mode need a reload or a restart.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        Configuration.ViewMode viewMode = Configuration.getInstance().getViewMode();

        if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(key)) {
            pageView.setTextSize(Configuration.getInstance().getTextSize());
        } else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(key)) {

            pageView.setPadding(Configuration.getInstance().getMarginLeft(), Configuration.getInstance().getMarginTop(),
                    Configuration.getInstance().getMarginRight(), Configuration.getInstance().getMarginBottom());

        } else if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(key)) {
            applyBrightness();
        } else if (ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(key) && viewMode == Configuration.ViewMode.DAY) {
            // Day brightness is reapplied only in DAY view mode and night brightness only in NIGHT
            // mode; a change to the other mode's key is ignored here.
            applyBrightness();
        } else if (ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(key) && viewMode == Configuration.ViewMode.NIGHT) {
            applyBrightness();
        } else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(key)) {
            applyOrientationLock();
        } else if (ConfigKey.FULL_SCREEN.getKey().equalsIgnoreCase(key)) {
            applyFullScreen();
        } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(key)) {
            keepScreenOn();
        } else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(key)) {
            pageView.applyLineSpacing(0.f, 1.f + Configuration.getInstance().getLineSpacing());
        } else if (ConfigKey.REMOVE_HYPHENATION.getKey().equalsIgnoreCase(key)) {
            // The page index and pixel offset are read before the view reloads, so the reader
            // returns to the same spot after the adapter reset.
            pageAdapter.reset();
            Pair<Integer, Integer> position = pageView.getCurrentPagePositionPixel();
            pageView.reload();
            pageView.setPagePosition(position.first, position.second);
        } else if (ConfigKey.NIGHT_MODE.getKey().equalsIgnoreCase(key)) {
            // Night mode restarts the activity at the current position, because onCreate is where
            // the theme is applied.
            restartAtCurrentPosition();
        }
    }

    private void reopenInScrollView() {

        if (Configuration.getInstance().getTextViewMode() == Configuration.TextViewMode.SCROLL_VIEW) {
            // In scroll mode this activity closes and reopens the same section and page through
            // the launcher builder. onResume calls this every time, so the check must stay on the
            // text view mode. Until the load task has delivered book and the current page, this
            // returns and onDocumentLoaded calls it again.
            Page currentPage = checkServerConnection();
            if (book == null || currentPage == null) {
                return;
            }
            finish();
            BookActions.PageViewLauncherBuilder builder = new BookActions.PageViewLauncherBuilder(book.getId());
            Section topSec = currentPage.getTopmostSection();
            builder.setPage(topSec.getTitle(), currentPage.getNumber()).launch(this);
        }
    }

    /**
     * Reads and remembers the system timeout only when keep-screen-on is enabled. Failures such as
     * a missing setting are swallowed.
     */
    private void keepScreenOn() {

        try {
            if (Configuration.getInstance().isKeepScreenOn()) {
                savedScreenTimeout = android.provider.Settings.System.getInt(
                        getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
            }
        } catch(Exception exp) {

        }
    }

    /**
     * Writes Integer.MAX_VALUE into the system screen-off timeout while reading;
     * restoreScreenTimeout recognizes that exact value as this change. Errors from writing system
     * settings are ignored.
     */
    private void disableScreenTimeout() {

        try {
            if (Configuration.getInstance().isKeepScreenOn()) {
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE);
            }
        } catch(Exception exp) {

        }
    }

    /**
     * Writes the saved value back only when the setting still holds Integer.MAX_VALUE, so a
     * timeout changed elsewhere in the meantime is left alone.
     */
    private void restoreScreenTimeout() {

        try {
            if (android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_OFF_TIMEOUT) == Integer.MAX_VALUE) {
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
            }
        } catch(Exception exp) {

        }
    }

    /**
     * Sets or clears the window's fullscreen flag to match Configuration, on every resume and on
     * every change to the fullscreen key.
     */
    private void applyFullScreen() {

        if (Configuration.getInstance().isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Any lock value other than PORTRAIT or LANDSCAPE falls back to sensor orientation.
     */
    private void applyOrientationLock() {

        Configuration.OrientationLock orientationLock = Configuration.getInstance().getOrientationLock();
        switch (orientationLock) {
        case PORTRAIT:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        case LANDSCAPE:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        default:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
        }
    }

    private void applyBrightness() {

        int brightness = Configuration.getInstance().getBrightness();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Configuration.getInstance().isBrightnessControlEnabled()) {
            // Brightness is treated as a percent; for example 40 becomes 0.4f. When brightness
            // control is disabled, the window returns to the system brightness.
            params.screenBrightness = (float)brightness / 100.f;
            getWindow().setAttributes(params);
        } else {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(params);
        }
    }

    /**
     * book must already be loaded, because its id is read before the switch. Commands arrive from
     * the bottom bar, the options menu and the title view.
     */
    @Override
    public void onCommand(int id) {
        String documentId = book.getId();
        switch (id) {
        // Switching the text view mode only records it. reopenInScrollView then relaunches the
        // reader when the new mode is scroll view, and does nothing for page view.
        case R.id.single_page:
            Configuration.getInstance().setTextViewMode(Configuration.TextViewMode.PAGE_VIEW);
            reopenInScrollView();
            break;
        case R.id.continuous:
            Configuration.getInstance().setTextViewMode(Configuration.TextViewMode.SCROLL_VIEW);
            reopenInScrollView();
            break;
        case R.id.orientation:
            applyOrientationLock();
            break;
        case R.id.display:
            Configuration.getInstance().setViewMode(Configuration.ViewMode.REVERSE);
            break;
        case R.id.setting:
            Intent settingAcTivity = new Intent(PageViewActivity.this, BookSettingsActivity.class);
            startActivity(settingAcTivity);
            break;
        // The table-of-contents screen gets the book id, plus the current page's first main-text
        // item number when the page has one.
        case R.id.action_open_toc:
            Intent marksIntent = new Intent(this, IndexPageMarkActivity.class);
            marksIntent.setAction(Intent.ACTION_VIEW);
            marksIntent.putExtra("document_id", book.getId());
            Page currentPage = pageAdapter.getPage(pageView.getCurrentPagePos());
            if (currentPage != null) {
                BookItem startItem = currentPage.getStartItem(FieldType.MainText);
                if (startItem != null) {
                    marksIntent.putExtra("item_id", startItem.getItemNo());
                }
            }
            startActivity(marksIntent);
            break;
        case R.id.action_search:
            // Opens search with an empty phrase and asks it to clear the last result.
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing search screen to the top of the task
            // instead of stacking a new one.
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("clear_last_result", true);
            searchIntent.putExtra("document_id", documentId);
            searchIntent.putExtra("result_phrase", "");
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(searchIntent);
            break;
        case R.id.action_goto_page:
            showGotoPageDialog();
            break;
        case R.id.action_bibliogrphy:
            Intent bibIntent = new Intent(this, BibliographyActivity.class);
            bibIntent.putExtra("document_id", documentId);
            bibIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(bibIntent);
            break;
        }
    }

    /**
     * Pairs the current page with the pixel offset inside it. On any failure it logs the error and
     * returns a null page with offset 0.
     */
    private Pair<Page, Integer> getCurrentPageWithOffset() {

        Pair<Page, Integer> result = null;
        try {
            Pair<Integer, Integer> pos = pageView.getCurrentPagePositionPixel();
            result = new Pair<Page, Integer>(pageAdapter.getPage(pos.first), pos.second);
        } catch(Exception exp) {
            exp.printStackTrace();
            result = new Pair<Page, Integer>(null, 0);
        }
        return result;
    }

    /**
     * Jumps to the item's start page, then finds the item by counting ItemSpan spans. Returns true
     * even when the text is not Spannable and only the page changed. Any exception, including one
     * from a null item, gives false.
     */
    private boolean scrollToItem(BookItem item, int fontOffset) {

        boolean result = false;
        if (book != null && pageView != null) {
            try {
                Page page = item.getRange().getStartPage();
                pageView.setCurrentPage(page.getPosition());

                CharSequence text = pageView.getText();

                if (text instanceof Spannable) {
                    Spannable spannable = (Spannable)text;
                    BookItem startItem = page.getStartItem(item.getStory());
                    // The index into the spans is the item's serial number minus the serial number
                    // of the page's first item in the same story. Serials 40 and 37 give index 3,
                    // so the scroll targets the start of spans[3] plus fontOffset.
                    int offset = item.getSerialNo() - startItem.getSerialNo();
                    HighlightSpans.ItemSpan[] spans = spannable.getSpans(0, spannable.length(), HighlightSpans.ItemSpan.class);
                    int pos = 0;
                    // When the index is past the last span, position 0 is used, so the scroll
                    // lands at fontOffset from the page text's start.
                    if (offset < spans.length) {
                        pos = spannable.getSpanStart(spans[offset]);
                    }
                    pageView.scrollToOffset(page.getPosition(), pos + fontOffset, 1);
                }

                result = true;
            } catch(Exception e) {
            }
        }
        return result;
    }

    /**
     * Scrolls to a character offset on the page. Returns false when nothing is loaded, when page
     * is null, or when the view throws.
     */
    private boolean scrollToPage(Page page, int fontOffset) {

        boolean result = false;
        if (book != null && pageView != null && page != null) {
            try {
                pageView.scrollToOffset(page.getPosition(), fontOffset, 0);
                result = true;
            } catch (Exception e) {
                Log.e("PageViewActivity", "mPageView can't be set to correct position");
            }
        }
        return result;
    }

    /**
     * Positions the page by a vertical pixel offset, the value restartAtCurrentPosition stores as
     * position_in_view.
     */
    private boolean scrollToPageStart(Page page, int yOffset) {

        boolean result = false;
        if (book != null && pageView != null && page != null) {
            try {
                pageView.setPagePosition(page.getPosition(), yOffset);
                result = true;
            } catch (Exception e) {
                Log.e("PageViewActivity", "mPageView can't be set to correct position");
            }
        }
        return result;
    }


    /**
     * With a search highlighter active, the item's XML is run through it, and the first
     * highlight's start is passed as the offset within the item. Without a highlighter or a match,
     * it scrolls to the item's start.
     */
    public boolean scrollToItemById(final String id) {

        BookItem item = book.getItemByNo(id);
        if (item != null && searchHighlighter != null) {
            final ItemRange range = item.getRange();
            final Spanned spanned = searchHighlighter.highlight(new SpannableStringBuilder(range.getXml()));

            SearchHighlightSpan[] spans = spanned.getSpans(0, spanned.length(), SearchHighlightSpan.class);
            if (spans.length > 0) {
                return scrollToItem(item, spanned.getSpanStart(spans[0]));
            }
        }
        // For an unknown id the item is null; scrollToItem catches the resulting exception and
        // returns false.
        return scrollToItem(book.getItemByNo(id), 0);
    }

    /**
     * Back first hides visible bars, and closes the reader only when the bars are already hidden.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (actionBar.isShowing()) {
                hideBars();
            } else {
                finish();
            }
            break;

        // When toggleActionBar returns false, because it hid the bars or found no page, this case
        // falls through to the default handling.
        case KeyEvent.KEYCODE_MENU:
            if (toggleActionBar()) {
                break;
            }

        default:
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Builds a "page X from Y" line, where Y is the last page's number, plus the title of the
     * main-text break's starting contents entry, and shows them anchored at the slider thumb.
     */
    private void showPageTooltip(Page page) {

        String paperInfo = "";
        String sectionInfo = "";

        if (page != null) {
            Page lastPage = pageAdapter.getPage(pageAdapter.getPageCount() - 1);

            paperInfo = "" + getResources().getString(R.string.page) + " "
                    + page.getNumber() + " " + getResources().getString(R.string.from) + " " +
                    TextFormatter.applyDirection(lastPage != null ? lastPage.getNumber() : "",
                            TextFormatter.STARTDIRECTION_RIGHTTOLEFT);
            // With a section title, both strings get a right-to-left start direction; without one,
            // only the last page number does.
            TocEntry section = page.getBreak(FieldType.MainText).getRange().getStartToc();
            if (section != null) {
                sectionInfo = TextFormatter.applyDirection(section.getTitle(),
                        TextFormatter.STARTDIRECTION_RIGHTTOLEFT);
                paperInfo = TextFormatter.applyDirection(paperInfo,
                        TextFormatter.STARTDIRECTION_RIGHTTOLEFT);
            }
        }

        // Built once with fixed styling and reused for every later drag.
        if (tooltip == null) {
            tooltip = new ToolTipWindow(PageViewActivity.this, 2500L);
            tooltip.setDismissOnTouch(true);
            tooltip.setArrowVisible(true);
            tooltip.setTextGravity(Gravity.CENTER);
        }

        tooltip
        .setTitle(sectionInfo)
        .setMessage(paperInfo)
        .show(bottomBar, bottomBar.getPageSliderThump());
    }

    /**
     * Relaunches the same intent with the current section title, page number and pixel offset.
     * item_id is dropped so that onDocumentLoaded takes the section-and-page branch. Unless the
     * intent already carries offset_in_page, the pixel offset is restored through
     * scrollToPageStart.
     */
    public void restartAtCurrentPosition() {

        Pair<Page, Integer> pageOffset = getCurrentPageWithOffset();
        Intent intent = getIntent();
        intent.removeExtra("item_id");
        intent.putExtra("section_title", pageOffset.first.getTopmostSection().getTitle());
        intent.putExtra("page_no", pageOffset.first.getNumber());
        intent.putExtra("position_in_view", pageOffset.second);
        intent.putExtra("document_id", book.getId());
        finish();
        startActivity(intent);
    }

    /**
     * Returns true only when it showed the bars. Hiding them, or failing to show them without a
     * current page, returns false.
     */
    public boolean toggleActionBar() {

        boolean result = false;
        if (actionBar.isShowing()) {
            hideBars();
        } else {
            result = showBars();
        }
        return result;
    }

    /**
     * Hiding the bars also drops selectedComment.
     */
    private void hideBars() {

        bottomBarSwitcher.setVisibility(View.GONE);
        actionBar.hide();
        selectedComment = null;
    }

    /**
     * Called when an action mode ends or a selection is cleared; it drops selectedComment together
     * with the palette.
     */
    private void hideCommentPanel() {
        paletteView.setVisibility(View.GONE);
        selectedComment = null;
    }

    private boolean showBars() {

        boolean result = false;

        //Check document to not be empty
        Page currentPage = checkServerConnection();
        if (currentPage != null) {
            bottomBarSwitcher.setVisibility(View.VISIBLE);
            actionBar.show();
            if (bottomBar != null) {
                // The slider range runs from 0 to the last page position and starts at the current
                // page's position.
                bottomBar.setPageRange(0, book.getPageCount() - 1, checkServerConnection().getPosition());
            }
            result = true;
        }

        return result;
    }

    /**
     * Only a series with more than one book gets the dialog. It is anchored to the button's
     * on-screen rectangle, built from the button's size and moved by getLocationOnScreen.
     */
    public void showGotoPageDialog() {

        SeriesInfo seriesInfo = LibraryService.getInstance().getSeriesInfo(book.getSeriesInfo().getId());
        if (seriesInfo.getBookCount() > 1) {
            int[] location = new int[2];
            gotoPageButton.getLocationOnScreen(location);
            Rect anchor = new Rect(0, 0, gotoPageButton.getWidth(), gotoPageButton.getHeight());
            anchor.offset(location[0], location[1]);

            new GotoPageDialog(this, gotoPageButton).setSeriesInfo(seriesInfo).show(gotoPageButton, anchor);
        }
    }

    /**
     * Hides the palette first, then finishes whichever action mode is open; that mode's
     * onDestroyActionMode clears its field.
     */
    private void clearSelectionMode() {

        hideCommentPanel();
        if (supportActionMode != null) {
            supportActionMode.finish();
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * The action bar starts hidden with an empty title; a tap or the menu key shows it through
     * toggleActionBar.
     */
    private void setupActionBar() {

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("");
        actionBar.hide();
    }

    /**
     * Bibliography stays hidden. Go-to-page shows only for a loaded book with more than one
     * volume, and onDocumentLoaded repeats this check when the menu was created before the book
     * arrived.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.page_view_menu, menu);
        tocMenuItem = menu.findItem(R.id.action_open_toc);
        gotoPageMenuItem = menu.findItem(R.id.action_goto_page);
        bibliographyMenuItem = menu.findItem(R.id.action_bibliogrphy);
        bibliographyMenuItem.setVisible(false);

        if (book != null) {
            try {
                gotoPageMenuItem.setVisible(book.getSeriesInfo().getVolumeCount() > 1);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Every item except home is forwarded to onCommand with its own id, so the options menu and
     * the bottom bar share one command switch.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        case R.id.action_open_toc:
            onCommand(item.getItemId());
            handled = true;
            break;
        case R.id.action_search:
            onCommand(item.getItemId());
            handled = true;
            break;
        case R.id.action_goto_page:
            onCommand(item.getItemId());
            handled = true;
            break;
        case R.id.action_bibliogrphy:
            onCommand(item.getItemId());
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Builds only the callback matching the API-level split used in startSelectionModeIfNeeded.
     * Both variants inflate the text selection menu with the comment item hidden and return false
     * from onPrepareActionMode, since the menu never changes. The comment item goes through
     * applyCommentColor and showCommentDialog; other items go to SelectionActionHandler.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createSelectionCallbacks() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= 13) {
            selectionCallback = new android.view.ActionMode.Callback() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override

                public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {

                    mode.getMenuInflater().inflate(R.menu.text_selection_menu, menu);
                    menu.findItem(R.id.comment).setVisible(false);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {

                    return false;
                }

                @Override
                public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {

                    boolean flag = true;
                    if (item.getItemId() == R.id.comment) {
                        // With no comment selected, the selection is first saved as a comment in
                        // the palette's current color, so the note has a comment to attach to.
                        if (selectedComment == null) {
                            Comment.Color color = paletteView.getSelectedColor();
                            selectedComment = applyCommentColor(color);
                        }
                        showCommentDialog();
                    } else {
                        flag = new SelectionActionHandler(PageViewActivity.this).handleAction(item.getItemId());
                    }

                    return flag;
                }

                @Override
                public void onDestroyActionMode(android.view.ActionMode mode) {
                    // Clearing the field lets startSelectionModeIfNeeded open a new mode later.
                    actionMode = null;
                    hideCommentPanel();
                }

            };
        } else {
            supportSelectionCallback = new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                    mode.getMenuInflater().inflate(R.menu.text_selection_menu, menu);
                    menu.findItem(R.id.comment).setVisible(false);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean flag = true;
                    if (item.getItemId() == R.id.comment) {
                        if (selectedComment == null) {
                            Comment.Color color = paletteView.getSelectedColor();
                            selectedComment = applyCommentColor(color);
                        }
                        showCommentDialog();
                    } else {
                        flag = new SelectionActionHandler(PageViewActivity.this).handleAction(item.getItemId());
                    }

                    return flag;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    supportActionMode = null;
                    hideCommentPanel();
                }

            };

        }
    } // create selection callbacks

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Takes the selected comment's text, or else the raw selection, and caps the result at 400
     * words, the same limit the copy warning uses.
     */
    @Override
    public String getSelectedText() {

        String result = null;
        if (selectedComment != null) {
            result = getSelectedCommentText();
        } else {
            result = pageView.getSelection().toString();

        }
        result = TextFormatter.limitWords(result, 400);
        return result;
    }

    @Override
    public String getTitleText() {
        return book.getTitle(TitleFormat.SHORT);
    }

    public boolean onSuggestionSelect(int i) {
        return false;
    }

    /**
     * Suggestion rows stand for result indexes. Picking one with a real item id installs the
     * session's highlighter on the adapter, shows that result and switches the bottom bar to child
     * 1. When there are no results it resets searchIndex to -1 and returns to child 0.
     */
    public boolean onSuggestionClick(int i) {
        final int resultCount = searchSession.getResultCount();
        String key = searchSession.getResultItemId(i);

        if (key.equals("-1")) {
            searching = true;
            String id = book.getId();
            String[] searchArgs = new String[1];
            searchArgs[0] = id;
            Resources resources = getApplicationContext().getResources();
            String message = resources.getString(R.string.finding_more);
        } else {
            searching = false;
            if (resultCount > 0) {
                pageAdapter.setSearchHighlighter(searchSession.getHighlighter(false));
                searchIndex = i;
                showSearchResult(searchIndex);
                bottomBarSwitcher.setDisplayedChild(1);
            } else {
                searchIndex = -1;
                bottomBarSwitcher.setDisplayedChild(0);

            }
        }

        // Returning false leaves the SearchView's default handling of the click in place.
        return false;
    }

    /**
     * Submitting hands the phrase and the book id to SearchActivity instead of searching here.
     */
    public boolean onQueryTextSubmit(String s) {
        String id = book.getId();
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("document_id", id);
        intent.putExtra("result_phrase", s);
        startActivity(intent);
        return true;
    }

    public boolean onQueryTextChange(String s) {
        return true;
    }

    /**
     * Indexes outside 0 to the result count minus one are ignored. The check uses the parameter,
     * while the lookup and the label read the field this.searchIndex; every caller passes the
     * field's value, so the two agree.
     */
    private void showSearchResult(int searchIndex) {
        final int resultCount = searchSession.getResultCount();
        if (searchIndex >= 0 && searchIndex < resultCount) {
            String resultIndex = searchSession.getResultItemId(this.searchIndex);
            scrollToItemById(resultIndex);
            // The label is one-based: index 2 of 12 results shows "3 of 12" with the localized
            // word in between.
            findCurrentView.setText(String.format("%d %s %d", this.searchIndex + 1,
                    getResources().getString(R.string.of), resultCount));
        }
    }

    /**
     * Runs from onDocumentLoaded after the adapter is attached, since the slider range needs the
     * page count.
     */
    private void setupBottomBar() {
        findViewById(R.id.btn_find_next).setOnClickListener(nextResultListener);
        findViewById(R.id.btn_find_prev).setOnClickListener(previousResultListener);

        bottomBar = (BookViewBottomBar) findViewById(R.id.bottom_bar);
        bottomBar.setCommandListener(this);
        bottomBar.setPageRange(0, pageAdapter.getPageCount() - 1, pageView.getCurrentPagePos());

        bottomBar.setOnPageTrackListener(new SeekBar.OnSeekBarChangeListener() {

            // Releasing the slider closes the tooltip and jumps to the chosen page position; while
            // dragging, the tooltip is only refreshed if it is showing.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (tooltip != null && tooltip.isShowing()) {
                    tooltip.dismiss();
                }
                pageView.setCurrentPage(bar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // At the start of a drag the tooltip shows the page currently in view, before the
                // slider moves.
                showPageTooltip(pageAdapter.getPage(pageView.getCurrentPagePos()));
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int page, boolean fromUser) {

                if (tooltip != null && tooltip.isShowing()) {
                    Page currentPage = pageAdapter.getPage(page);
                    showPageTooltip(currentPage);
                }
            }

        });
    }

    /**
     * Only the SearchManager END state, compared by its ordinal in msg.what, is acted on; every
     * message is reported as handled.
     */
    public boolean handleMessage(Message msg) {
        boolean result = true;
        if (msg.what == SearchManager.State.END.ordinal()) {
            showSearchResults();
        }
        return result;
    }

    /**
     * With results, the suggestion filter yields one row per result. Without results, a single
     * not-found row is shown and the bottom bar returns to child 0.
     */
    private void showSearchResults() {
        searching = false;
        final int resultCount = searchSession.getResultCount();
        if (resultCount > 0) {
            suggestionsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
                public Cursor runQuery(CharSequence constraint) {

                    MatrixCursor matrixCursor = new MatrixCursor(SuggestionAdapter.COLUMNS);
                    for (int i = 0; i < resultCount; i++) {
                        // Each row follows SuggestionAdapter.COLUMNS: the result index, then an
                        // empty label.
                        matrixCursor.addRow(new Object[] {i, ""});
                    }

                    return matrixCursor;
                }
            });

        } else {

            showNotFoundMessage(getApplicationContext().getResources().getString(R.string.not_found));
            bottomBarSwitcher.setDisplayedChild(0);
            bottomBarSwitcher.invalidate();
        }
    }

    private void showNotFoundMessage(final String notFound) {
        suggestionsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                MatrixCursor matrixCursor = new MatrixCursor(SuggestionAdapter.COLUMNS);
                // The single row has id -1 and holds the not-found message as its text.
                matrixCursor.addRow(new Object[] {
                        -1, notFound});
                return matrixCursor;
            }
        });
    }

    /**
     * Loads on a background thread into the task's own fields and hands them to the activity only
     * in onPostExecute. Because of this, the activity's fields are written only on the UI thread.
     */
    class LoadDocumentTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Whether the launching intent has a result_phrase extra; it chooses between
         * highlight-based and plain scrolling to item_id.
         */
        private boolean hasResultPhrase;
        private Book loadedBook;
        private DocumentAdapter loadedAdapter;
        private SearchHighlighter loadedHighlighter;

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadDocument(params);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            onDocumentLoaded(result);
        }

        /**
         * Runs on the background thread. It fills the task's own fields, which onDocumentLoaded
         * copies into book, pageAdapter and searchHighlighter on the UI thread. Returning false makes onDocumentLoaded
         * set result 1001 and finish.
         */
        protected Boolean loadDocument(Void... params) {

            try {
                String docId = getIntent().getStringExtra("document_id");
                final LibraryService lh = LibraryService.getInstance();
                loadedBook = lh.getBook(docId);
                // A book whose id differs from the requested one counts as a failed load.
                if (!loadedBook.getId().equals(docId)) {
                    return false;
                }

                HighlightSpans highlighter = new HighlightSpans(PageViewActivity.this);
                loadedAdapter = new DocumentAdapter(loadedBook, highlighter);
                // The display adapter uses render mode 1, while getCurrentPageText builds its own
                // adapter with text style mode 2 for offset conversion.
                loadedAdapter.setRenderMode(1);
                hasResultPhrase = getIntent().hasExtra("result_phrase");
                if (hasResultPhrase) {
                    // The highlight comes from the shared SearchManager instance, not from the
                    // activity's own searchSession.
                    loadedHighlighter = SearchManager.getInstance().getHighlighter(false);
                    loadedAdapter.setSearchHighlighter(loadedHighlighter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * A result from an outdated or cancelled task is dropped entirely, including the call that
         * hides the loading overlay.
         */
        protected void onDocumentLoaded(Boolean success) {
            if (loadTask == this && !isCancelled()) {
                if (success) {
                    book = loadedBook;
                    pageAdapter = loadedAdapter;
                    searchHighlighter = loadedHighlighter;
                    try {
                        // The adapter has to be in the view before setupBottomBar reads the page
                        // count and before the scrolls below.
                        pageView.setAdaptor(pageAdapter);
                        setupBottomBar();
                        if (gotoPageMenuItem != null) {
                            gotoPageMenuItem.setVisible(book.getSeriesInfo().getVolumeCount() > 1);
                        }
                        titleView.setText(TextFormatter.applyDirection(book.getTitle(TitleFormat.SHORT),
                                TextFormatter.STARTDIRECTION_RIGHTTOLEFT));
                        // Positioning priority: item_id wins. Otherwise section_title and page_no
                        // choose the page, falling back to the first page with offset 0 when that
                        // page is not found.
                        String itemId = getIntent().getStringExtra("item_id");
                        if (!StringUtils2.isEmpty(itemId)) {
                            if (hasResultPhrase) {
                                scrollToItemById(itemId);
                            } else {
                                int offsetInItem = getIntent().getIntExtra("offset_in_item", 0);
                                scrollToItem(book.getItemByNo(itemId), offsetInItem);
                            }
                        } else {
                            String topmostSectionTitle = getIntent().getStringExtra("section_title");
                            String pageNo = getIntent().getStringExtra("page_no");
                            Page pageToView = book.getPageByNo(topmostSectionTitle, pageNo);
                            int offsetInPage = getIntent().getIntExtra("offset_in_page", -1);
                            if (pageToView == null) {
                                pageToView = book.getPageByPosition(0);
                                offsetInPage = 0;
                            }
                            // offset_in_page defaults to -1. A value of 0 or more scrolls by
                            // character offset; otherwise position_in_view (default 0) sets a
                            // pixel offset. A restart intent with no offset_in_page and
                            // position_in_view 120 calls scrollToPageStart with 120.
                            if (offsetInPage >= 0) {
                                scrollToPage(pageToView, offsetInPage);
                            } else {
                                int positionInView = getIntent().getIntExtra("position_in_view", 0);
                                scrollToPageStart(pageToView, positionInView);
                            }
                        }
                        reopenInScrollView();
                    } catch (Exception e) {
                        // A failure while setting up the view is only logged, and the loading
                        // overlay is still hidden below.
                        e.printStackTrace();
                    }
                } else {
                    setResult(1001);
                    finish();
                }
                getLoadingMaster().hide();
            }
        }
    }

}
