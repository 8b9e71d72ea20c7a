/*
 * Shows a stored document as one continuously scrolling list of pages, with comment highlights,
 * in-book search navigation, automatic scrolling and a reader toolbar that can be toggled on and
 * off. onCreate wires the views and listeners, then starts LoadDocumentTask, which opens the
 * document and builds the PageTextAdapter on a background thread. Its onPostExecute attaches the
 * adapter and scrolls to a location read from intent extras. restart and switchToSinglePageView
 * save the current position into intent extras, finish, and launch again. Preference changes and
 * EventBus events either restyle the view in place or go through those relaunch paths, and most
 * handlers share document, bookAdapter, documentView and selectedComment.
 */
package org.valrito.noorreader.library.ui;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewSwitcher;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Arrays;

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
import org.valrito.noorreader.library.ui.view.LazyStickyTextView;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.search.FindBar;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.util.ApplicationWidgetProvider;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;
import org.valrito.noorreader.view.SelectionToolbarView;
import org.valrito.noorreader.view.ToolTipWindow;
import org.valrito.util.DateTime;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityDatabase;
import unnamed.AppContextHolder;
import unnamed.AutoScrollRunnable;
import unnamed.BaseActivity;
import unnamed.BidiClassifier;
import unnamed.BookViewLauncher;
import unnamed.BottomBarTrackListener;
import unnamed.CoachMarkPosition;
import unnamed.DelayedChromeTask;
import unnamed.FootnoteDismissListener;
import unnamed.LoginChecker;
import unnamed.PageTextAdapter;
import unnamed.SearchHighlightSpan;
import unnamed.SearchManager;
import unnamed.SelectionChangeListener;
import unnamed.SelectionClickListener;
import unnamed.SelectionRange;
import unnamed.Series;
import unnamed.SortDirection;
import unnamed.SpanStartComparator;
import unnamed.StoryParser;
import unnamed.StringChecks;
import unnamed.StringPredicate;
import unnamed.ShelfQuickActionPopup;
import unnamed.TextDialog;
import unnamed.ReaderTextSelectionCallback;
import unnamed.ToastHelper;

/**
 * Registers itself as a preference listener in onCreate and unregisters in onDestroy. The reset
 * event also unregisters it early.
 */
public class ScrollViewActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Has the same value as the flag onPostExecute passes to scrollToItem and scrollToPage when
     * opening at a stored location. Search hits use 1 instead.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * The only load whose result onPostExecute accepts. Starting a new load replaces it, and
     * onStop sets it to null, so an older task finds loadTask != this and drops its result.
     */
    public LoadDocumentTask loadTask;
    // Set when onStop drops a load that had not finished, so onRestart can start it again.
    private boolean loadPending = false;
    /**
     * Created in onCreate after the load has started. showSelectionToolbar passes it to
     * startSupportActionMode.
     */
    public ReaderTextSelectionCallback actionModeCallback;
    /**
     * Null until showSelectionToolbar starts an action mode. Taps and selection callbacks call
     * finish on it when it is set.
     */
    public ActionMode actionMode;
    public LazyStickyTextView documentView;

    /**
     * Looked up only in onPostExecute after a successful load, so it is null before then.
     * showReaderChrome checks for null, but showPageTooltip does not.
     */
    public BookViewBottomBar bottomBar;
    /**
     * Filled in by a global layout listener once the volumes action view can be found. Used to
     * anchor the volumes popup.
     */
    public View volumesAnchor;
    /**
     * Set in onCreateOptionsMenu. onPostExecute also updates its visibility, because either of the
     * two may run first.
     */
    public MenuItem volumesMenuItem;

    public PageSwitcher pageSwitcher;
    /**
     * Built on the background thread in doInBackground, so it is null until loading succeeds. Many
     * handlers check it for null for this reason.
     */
    public PageTextAdapter bookAdapter;
    public SelectionToolbarView selectionToolbar;
    /**
     * Child 0 is the page bar, shown by showReaderChrome. Child 1 is the find bar, shown by
     * updateBottomBar only while search results exist.
     */
    public ViewSwitcher bottomBarSwitcher;
    public FindBar findBar;
    /**
     * Its suppressed flag is raised around notifyDataChanged calls in applyCommentColor, so
     * selection callbacks fired by the redraw do nothing.
     */
    public SelectionListener selectionListener;

    /**
     * Loaded in onCreate and drawn once for each visible comment by highlightDrawer.
     */
    public Drawable commentIcon;
    /**
     * The comment the selection toolbar acts on. When it is null, applyCommentColor and
     * getSelectedText fall back to the current text selection.
     */
    public Comment selectedComment;
    /**
     * Created on the first showPageTooltip call and reused after that.
     */
    public ToolTipWindow toolTipWindow;
    /**
     * in order to prevent displaying more than one copy warning
     */
    public boolean copyWarningArmed = true;

    public NoorCoachMark coachMark;
    /**
     * Holds the result of coachMark.showNext(). onCreate only calls showNext while this is still
     * null.
     */
    public AppContextHolder coachMarkResult;

    /**
     * Assigned on the background thread in doInBackground. highlightDrawer and onPause check it
     * for null because either can run before loading finishes.
     */
    public Document document;
    public boolean autoScrollActive = false;

    /**
     * A new instance is created on each onResume. toggleAutoScroll posts it on documentView, and
     * cancelScheduledScroll removes it.
     */
    public AutoScrollRunnable scrollHideTask;
    /**
     * Kept up to date by dispatchTouchEvent: false between the first finger down and the last
     * finger up.
     */
    public boolean touchReleased = true;

    /**
     * Handles two cases. If a comment is selected, it is recolored and saved. Otherwise a new
     * comment is created from the live selection. Returns the comment, or null when addComment
     * returns null. Callers store the result in selectedComment.
     */
    public static Comment applyCommentColor(ScrollViewActivity activity, Comment.Color color) {
        Comment comment = null;
        if (activity.selectedComment != null) {
            comment = activity.selectedComment;
            comment.setColor(color);
            // The selection is cleared only when the save succeeds. The redraw below runs either
            // way.
            if (activity.bookAdapter.commentEditor.saveComment(activity.selectedComment))
                activity.documentView.clearSelection();
            // The redraw can report selection changes. The flag keeps those callbacks from
            // clearing selectedComment or hiding the toolbar while it is set.
            activity.selectionListener.suppressed = true;
            activity.documentView.notifyDataChanged();
            activity.selectionListener.suppressed = false;
            comment = activity.selectedComment;
        } else {
            // A selection can span two pages. For example, a start at position 4, offset 120 and
            // an end at position 5, offset 30 give different first and last pages, each with its
            // own character offset.
            SelectionRange selectionRange = activity.documentView.getSelectionRange();
            Page firstPage = activity.bookAdapter.getPage(selectionRange.startPosition);
            Page lastPage = activity.bookAdapter.getPage(selectionRange.endPosition);
            comment = activity.bookAdapter.commentEditor.addComment(activity.documentView.getSelectionStory(),
                    firstPage, selectionRange.startOffset, lastPage, selectionRange.endOffset,
                    activity.documentView.getSelection().toString(), color);
            // A null comment means nothing was created, so the selection and the view are left as
            // they are.
            if (comment != null) {
                activity.selectionListener.suppressed = true;
                activity.documentView.notifyDataChanged();
                activity.selectionListener.suppressed = false;
                // This runs after suppressed is reset, so any clear callback is handled normally.
                // The caller reassigns selectedComment from the return value afterwards.
                activity.documentView.clearSelection();
            }
        }
        return comment;
    }

    /**
     * The tooltip title comes from the table-of-contents node where the page's main-text range
     * starts. It stays empty when the page is null or has no such node. The bottom bar's page
     * number is updated only for a non-null page.
     */
    public static void showPageTooltip(ScrollViewActivity activity, Page p) {
        String title = "";
        if (p != null) {
            TocNode toc = p.getBreak(Story.MainText).getRange().getStartToc();
            if (toc != null) {
                title = BidiClassifier.wrap(-1, toc.getTitle());
            }
            activity.bottomBar.setPageNo(p);
        }
        // Only the first call sets the window up: fixed horizontal position, one ellipsized line
        // and centered text. Later calls just replace the text and reposition it over the slider
        // thumb.
        if (activity.toolTipWindow == null) {
            activity.toolTipWindow = new ToolTipWindow(activity, 0);
            activity.toolTipWindow.fixedHorizontal = true;
            activity.toolTipWindow.textViews.setLayoutParams(activity.toolTipWindow.contentLayoutParams);
            activity.toolTipWindow.ellipsizeSingleLine();
            activity.toolTipWindow.textView.setGravity(Gravity.CENTER);
            activity.toolTipWindow.subTextView.setGravity(Gravity.CENTER);
        }

        activity.toolTipWindow.textView.setText(BidiClassifier.wrap(-1, title));
        activity.toolTipWindow.showAtBar(activity.bottomBar, activity.bottomBar.getPageSliderThump());
    }

    /**
     * A separate object registered on EventBus in onCreate and unregistered in onDestroy. Its MAIN
     * thread mode lets the handlers touch views directly.
     */
    public Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            // Only a successful payment relaunches. restart saves the current position first, so
            // reading resumes where it was.
            if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL) {
                restart();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ReaderSettingsDialog.ResetEvent event) {
            // The listener is removed before the TEXT_DISPLAY category is cleared, so clearing
            // those keys does not reach onSharedPreferenceChanged one key at a time. It is not
            // registered again on this instance.
            Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(ScrollViewActivity.this);
            Configuration.getInstance().clearCategory(ConfigKey.Category.TEXT_DISPLAY);
            if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS) {
                restart();
            } else {
                switchToSinglePageView();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.ResearchEvent event) {
            // Events that arrive before loading finishes are ignored, because bookAdapter is still
            // null.
            if (bookAdapter != null) {
                bookAdapter.reloadComments();
            }
        }
    };

    /**
     * intercepts all touch events to track whether the touch is released
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The mask (1 << 8) - 1 keeps only the low action bits and drops the pointer index. For
        // example, a second finger's ACTION_POINTER_DOWN (0x105) becomes 5, which matches neither
        // DOWN nor UP. A cancel also leaves touchReleased unchanged.
        int action = ev.getAction() & ((1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) - 1);
        if (action == MotionEvent.ACTION_DOWN) {
            touchReleased = false;
        } else if (action == MotionEvent.ACTION_UP) {
            touchReleased = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Dispatches a tapped link by its scheme, using the URI host as the identifier. It returns
     * false only when a footnote item number is not found. Every other path returns true,
     * including a footnote link whose item is not in a footnote story, where nothing is shown.
     */
    public StringPredicate urlHandler = new StringPredicate() {
        @Override
        public boolean accepts(String url) {
            Uri uri = Uri.parse(url);
            String fragment = uri.getHost();
            String protocol = uri.getScheme();
            if (protocol.equalsIgnoreCase("footnote")) {
                DocItem item = document.getItemByNo(fragment);
                if (item == null)
                    return false;
                if (item.getRange().getStory().isFootnote()) {
                    // Auto-scroll is stopped before the dialog opens. Dismiss handling is left to
                    // FootnoteDismissListener.
                    cancelScheduledScroll();
                    StoryParser parser = new StoryParser(ScrollViewActivity.this);
                    // The footnote's XML is parsed into styled text with the same StoryParser
                    // class the adapter uses.
                    final SpannableStringBuilder seq =
                            parser.parseStory(item.getRange().getXml(), SortDirection.DESCENDING, null);
                    TextDialog.show(ScrollViewActivity.this, seq)
                            .setOnDismissListener(new FootnoteDismissListener(ScrollViewActivity.this));
                }
            } else if (protocol.equalsIgnoreCase("image")) {
                String seriesId = document.getSeriesInfo().getId();
                File f = LibraryDataProvider.getInstance().bookDirectory(seriesId);
                String path = f.getAbsolutePath() + File.separator + "Image" + File.separator + fragment;
                Uri imgUri = Uri.fromFile(new File(path));
                Intent imageIntent = new Intent(ScrollViewActivity.this, ImageActivity.class).
                        putExtra("img_src", imgUri.toString());
                startActivity(imageIntent);
            } else {
                // Any scheme other than footnote or image goes to DeepLinkRouter.
                DeepLinkRouter.route(ScrollViewActivity.this, url);
            }

            return true;
        }
    };

    /**
     * draws the comment icon inside the list view
     */
    public LazyStickyTextView.DrawListener highlightDrawer =
            new LazyStickyTextView.DrawListener() {
                @Override
                public void onDraw(Canvas canvas) {
                    // Nothing is drawn until a document has loaded.
                    if (document == null)
                        return;
                    int width = commentIcon.getIntrinsicWidth();
                    int height = commentIcon.getIntrinsicHeight();

                    // The range of visible list positions is inclusive at both ends.
                    int first = documentView.getFirstVisiblePosition();
                    int last = documentView.getLastVisiblePosition();
                    for (int i = first; i <= last; i++) {
                        Page page = bookAdapter.getPage(i);
                        for (Comment comment : bookAdapter.commentEditor.getCommentsForPage(bookAdapter.getPage(page.getPosition()))) {
                            if (comment.hasComment()) {
                                // A comment that spans two pages is listed for both, but this
                                // check draws its icon only on the page where it starts.
                                if (!comment.getStartPage().equals(page.getNumber()))
                                    continue;
                                final String pageText = bookAdapter.getPageText(i).toString();
                                // The comment's stored start offset is converted into a character
                                // offset within the page's rendered text before the point lookup.
                                int offset = BidiClassifier.toCharOffset(comment.getStartOffset(), pageText);
                                PointF center = documentView.getCharPointAt(
                                        i,
                                        offset,
                                        TextViewEx.LineVerticalPos.TOP);
                                // The icon is placed so its bottom quarter overlaps the top of the
                                // line and it starts a quarter of its width to the left. For
                                // example, a 48x48 icon at point (200, 300) is drawn in the
                                // rectangle (188, 264)-(236, 312).
                                int dY = (int) (center.y - 0.75f * height);
                                int dX = (int) (center.x - ((float) width) / 4);
                                Rect source = new Rect(dX, dY, dX + width, dY + height);
                                commentIcon.setBounds(source);
                                commentIcon.draw(canvas);
                            }
                        }
                    }
                }
            };

    public GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                // Flinging hides the reader chrome through updateBottomBar. Returning false leaves
                // the fling to the view.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    updateBottomBar();
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Auto-scroll is re-armed only while the action bar is hidden. If the bar is
                    // showing, showReaderChrome hides it, and updateBottomBar re-arms scrolling
                    // there.
                    if (!getSupportActionBar().isShowing())
                        toggleAutoScroll();

                    selectionToolbar.setVisibility(View.GONE);
                    selectedComment = null;
                    final View currentView = getCurrentFocus();
                    if (currentView != null) {
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                currentView.getWindowToken(), 0);
                    }
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    // Toggles the chrome: hides it if shown, shows it if hidden. The result is
                    // true only when the chrome was just shown. The event argument is never read,
                    // which is why onDeleteClick can pass null.
                    return showReaderChrome();
                }
            };

    public GestureDetector.SimpleOnGestureListener commentTapListener =
            new GestureDetector.SimpleOnGestureListener() {
                // A tap on a comment highlight selects that comment and opens the toolbar. If the
                // comment already has text, the text editor opens with it. The tap is consumed
                // only when a comment was hit.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Comment comment = getCommentAt(e.getX(), e.getY());
                    selectedComment = comment;
                    if (selectedComment != null) {
                        showSelectionToolbar(ScrollViewActivity.this);
                        if (StringChecks.isNotEmpty(selectedComment.getComment())) {
                            if (selectedComment != null) {
                                selectionToolbar.commentEdit.setText(selectedComment.getComment());
                                selectionToolbar.getCommentLayout().setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }
                    return false;
                }

                private Comment getCommentAt(float sX, float sY) {
                    Comment selectedComment = null;
                    LazyStickyTextView view = documentView;
                    // Screen coordinates are mapped first to a list position, then into the
                    // content coordinates of that row's text view, and highlight spans are read at
                    // that point.
                    TextViewEx textView = view.getItemView(
                            view.getWrappedList().pointToPosition((int) sX, (int) sY));
                    Pair pair = null;
                    if (textView != null) {
                        pair = new Pair<>(textView, textView.getSpansAtPoint(view.toContentX(textView, sX),
                                view.toContentY(textView, sY), PageTextAdapter.CommentHighlightSpan.class));
                    }
                    if (pair != null && pair.second != null) {
                        for (PageTextAdapter.CommentHighlightSpan span : (PageTextAdapter.CommentHighlightSpan[]) pair.second) {
                            Comment comment = span.comment;
                            // When highlights overlap, the comment with the latest creation time
                            // wins. With equal times, the first one found is kept.
                            if (selectedComment == null || comment.getCreateTime().after(selectedComment.getCreateTime())) {
                                selectedComment = comment;
                            }
                        }
                    }
                    return selectedComment;
                }
            };

    /**
     * Despite the name, this returns the screen to reading mode. It re-arms auto-scroll when the
     * selection toolbar is hidden, hides the action bar, and leaves the find bar visible only
     * while search results exist.
     */
    public void updateBottomBar() {
        if (selectionToolbar.getVisibility() == View.GONE) {
            toggleAutoScroll();
        }
        getSupportActionBar().hide();

        final boolean findbar = findBar.resultCount > 0;
        if (findbar) {
            bottomBarSwitcher.setDisplayedChild(1);
        } else {
            bottomBarSwitcher.setVisibility(View.GONE);
        }

        selectionToolbar.getVisibility();
    }

    public SelectionClickListener selectionClickListener = new SelectionClickListener() {
        @Override
        public void onSelectionClick() {
            // Tapping an existing selection reopens the toolbar for it.
            showSelectionToolbar(ScrollViewActivity.this);
        }
    };

    /**
     * The start, change and clear callbacks all restore reading mode identically. All of them
     * are skipped while suppressed is set.
     */
    public final class SelectionListener implements SelectionChangeListener {
        public boolean suppressed = false;

        @Override
        public void onSelectionStarted() {
            if (!suppressed) {
                if (!getSupportActionBar().isShowing())
                    toggleAutoScroll();

                selectionToolbar.setVisibility(View.GONE);
                selectedComment = null;
                final View currentView = getCurrentFocus();
                if (currentView != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            currentView.getWindowToken(), 0);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

        @Override
        public void onSelectionChanged() {
            if (!suppressed) {
                if (!getSupportActionBar().isShowing())
                    toggleAutoScroll();

                selectionToolbar.setVisibility(View.GONE);
                selectedComment = null;
                final View currentView = getCurrentFocus();
                if (currentView != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            currentView.getWindowToken(), 0);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

        @Override
        public void onSelectionCleared() {
            if (!suppressed) {
                if (!getSupportActionBar().isShowing())
                    toggleAutoScroll();

                selectionToolbar.setVisibility(View.GONE);
                selectedComment = null;
                final View currentView = getCurrentFocus();
                if (currentView != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            currentView.getWindowToken(), 0);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

        @Override
        public void onSelectionFinished() {
            // Once a drag ends with non-blank text, the toolbar opens. Selections of more than
            // LIMIT words also trigger a warning, shown only once.
            if (!suppressed) {
                selectedComment = null;
                String selectedText = documentView.getSelection().toString();
                if (!StringChecks.isBlank(selectedText)) {
                    showSelectionToolbar(ScrollViewActivity.this);

                    // LIMIT is also formatted into the warning text. For example, a 1500-word
                    // selection shows the warning the first time, and later long selections show
                    // nothing.
                    final int LIMIT = 1000;
                    if (copyWarningArmed && BidiClassifier.countWords(selectedText) > LIMIT) {
                        final String message = BidiClassifier.wrap(-1, getApplicationContext().getString(R.string.copy_limit_message, LIMIT));
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, ScrollViewActivity.this, message).show();
                        copyWarningArmed = false;
                    }
                }
            }
        }
    }

    /**
     * Jumps to search hit searchIndex. If the hit is in a different document, the intent extras
     * are rewritten and a new load starts. That load's onPostExecute calls back here with the same
     * index, now on the matching document.
     */
    public void showSearchResult(int searchIndex) {
        String docId = SearchManager.getInstance().getDocumentId(searchIndex);
        if (!document.getId().equals(docId)) {
            getIntent().putExtra("doc_id", docId);
            getIntent().putExtra("search_result_index", searchIndex);
            loadTask = new LoadDocumentTask();
            loadTask.execute();
            return;
        }
        docId = getIntent().getStringExtra("doc_id");
        // The negated result becomes the resetSearch flag for the scroll calls below.
        boolean loggedIn = LoginChecker.canOpenBook(this, docId, false);
        String itemNo = SearchManager.getInstance().getItemNo(searchIndex);
        DocItem item = document.getItemByNo(itemNo);
        if (item != null) {
            CharSequence renderedItem = bookAdapter.getItemText(item);
            if (renderedItem instanceof Spannable) {
                Spannable spannable = (Spannable) renderedItem;
                SearchHighlightSpan[] spans = spannable.getSpans(0, renderedItem.length(), SearchHighlightSpan.class);

                // An item with no highlight spans is scrolled to its top.
                if (spans == null || spans.length <= 0) {
                    scrollToItem(item, 0, 1, !loggedIn);
                } else {
                    // The spans are sorted by start so that spans[0] is the earliest hit in the
                    // item.
                    Arrays.sort(spans, new SpanStartComparator(spannable));
                    int start = spannable.getSpanStart(spans[0]);
                    // The last page marker that starts before the hit gives the page, and the
                    // offset is counted from that marker. For example, a hit at 540 with a marker
                    // at 400 scrolls to that page at offset 140.
                    StoryParser.PageSpan[] pageSpans = spannable.getSpans(0, start, StoryParser.PageSpan.class);
                    if (pageSpans == null || pageSpans.length <= 0) {
                        scrollToItem(item, start, 1, !loggedIn);
                    } else {
                        Arrays.sort(pageSpans, new SpanStartComparator(spannable));
                        StoryParser.PageSpan pageSpan = pageSpans[pageSpans.length - 1];
                        int pageStart = spannable.getSpanStart(pageSpan);
                        Page page = document.getPage(item.getSection(), pageSpan.pageNumber);
                        scrollToPage(page, start - pageStart, 1, !loggedIn);
                    }
                }
            } else {
                scrollToItem(item, 0, 1, !loggedIn);
            }
        }
        bottomBarSwitcher.setVisibility(View.VISIBLE);
        // The hit count falls back to 0 when there is no stored result. updateBottomBar then shows
        // the find bar only when resultCount > 0.
        findBar.setSearchResult(SearchManager.getInstance().result == null ? 0 : SearchManager.getInstance().result.hits.size(), searchIndex, SearchManager.getInstance().query);
        updateBottomBar();
    }

    /**
     * The action mode is started only once. The toolbar itself appears only for a selected comment
     * or for an active selection in the main text, so selections elsewhere get only the action
     * mode. The color is preselected from the comment, or left unset for a plain selection.
     */
    public static void showSelectionToolbar(final ScrollViewActivity activity) {
        if (activity.actionMode == null) {
            activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
        }
        if (activity.selectedComment != null
                || (activity.documentView.selectionActive && activity.documentView.getSelectionStory() == Story.MainText)) {
            activity.cancelScheduledScroll();
            activity.selectionToolbar.setVisibility(View.VISIBLE);
            activity.selectionToolbar.getCommentLayout().setVisibility(View.GONE);
            activity.selectionToolbar.setSelectedColor(
                    activity.selectedComment != null ? activity.selectedComment.getColor() : null);
            NoorCoachMark coachMark = new NoorCoachMark(activity, activity.findViewById(R.id.activity_root),
                    NoorCoachMark.Type.SHOW_ONE);
            coachMark.addItem(activity.findViewById(R.id.btn_comment), CoachMarkPosition.COMMENT_BUTTON);
            coachMark.showNext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String docId = getIntent().getStringExtra("doc_id");
        // The theme is applied before setContentView, so the inflated layout uses it.
        setTheme(Configuration.getInstance().getThemeResId());
        ReaderApp.applyLocale(this);

        setContentView(R.layout.scroll_view_layout);

        selectionToolbar = findViewById(R.id.palette_view);
        addPaddingToToolBar();
        enableParentActivity(true);
        setTitle("");

        selectionToolbar.setOnColorChangeListener(new SelectionToolbarView.ColorClickListener() {
            @Override
            public void onColorSelected(Comment.Color c) {
                // Recolors the selected comment, or creates one from the selection, and keeps the
                // returned comment as the new selection.
                selectedComment = applyCommentColor(ScrollViewActivity.this, c);
            }

            @Override
            public void onTranslateClick() {
            }

            @Override
            public void onCommentClick() {
                if (selectedComment == null) {
                    // With no selected comment, one is first created from the selection in the
                    // toolbar's current color, so the editor always has a comment to attach text
                    // to.
                    selectedComment = applyCommentColor(ScrollViewActivity.this, selectionToolbar.getSelectedColor());
                }
                if (selectedComment != null) {
                    selectionToolbar.commentEdit.setText(selectedComment.getComment());
                    selectionToolbar.getCommentLayout().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onButtonClick(int which) {
                switch (which) {
                    // Only button -1 saves the trimmed text. Every button then hides the toolbar,
                    // stops auto-scroll and closes the keyboard.
                    case -1:
                        //save comment...
                        if (selectedComment != null) {
                            String text = selectionToolbar.getText().toString().trim();
                            selectedComment.setComment(text);
                            bookAdapter.commentEditor.saveComment(selectedComment);
                        }
                        break;
                }
                cancelScheduledScroll();
                selectionToolbar.setVisibility(View.GONE);
                //close keyboard...
                final View currentView = getCurrentFocus();
                if (currentView != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            currentView.getWindowToken(), 0);
                }
            }

            @Override
            public void onDeleteClick() {
                if (selectedComment != null) {
                    if (bookAdapter.commentEditor.removeComment(selectedComment)) {
                        documentView.clearSelection();
                        selectedComment = null;
                        // After a successful removal, the tap handler is reused to restore reading
                        // mode. It never reads its event, so passing null is fine.
                        gestureListener.onSingleTapUp(null);
                    }
                }
            }
        });
        selectionToolbar.getDictionaryIcon().setVisibility(View.GONE);

        documentView = findViewById(R.id.document_view);
        documentView.setItemBackground(Configuration.getInstance().getPageBackground());
        AnimatedImageView animatedView = findViewById(R.id.animated_view);
        pageSwitcher = findViewById(R.id.switcher);

        documentView.setOnURLClickListener(urlHandler);

        selectionListener = new SelectionListener();
        documentView.setOnSelectionChangeListener(selectionListener);
        documentView.setOnSelectionClickListener(selectionClickListener);
        documentView.setGestureListener(commentTapListener);
        // The switcher is given both the text list and the animated image view. The coach-mark
        // handlers below page it vertically.
        pageSwitcher.setViews(documentView, animatedView);

        documentView.setGestureListener(gestureListener);

        bottomBarSwitcher = findViewById(R.id.page_bottom_bar);
        // The bottom bars stay hidden until showReaderChrome or a search result shows them.
        bottomBarSwitcher.setVisibility(View.GONE);

        findBar = bottomBarSwitcher.findViewById(R.id.find_navigate);
        findBar.setOnNavigateListener(new FindBar.OnNavigateListener() {
            @Override
            public void onNavigate(int resultIndex) {
                showSearchResult(resultIndex);
            }

            @Override
            public void onClose() {
                // A resultCount of -1 marks that no search is active. updateBottomBar then hides
                // the bar, and restart drops search_result_index.
                findBar.resultCount = -1;
                findBar.currentIndex = 0;
                if (bookAdapter != null) {
                    if (bookAdapter.highlightEnabled)
                        bookAdapter.highlightEnabled = false;
                    documentView.clearSelection();
                }
                updateBottomBar();
            }
        });

        commentIcon = ContextCompat.getDrawable(this, R.drawable.ic_note);
        // registers the comment icon drawer on the document view, after any drawers already there
        documentView.drawListeners.add(highlightDrawer);
        // Loading starts before actionModeCallback is assigned. This works because onPostExecute
        // runs on the main thread, after onCreate has returned.
        loadTask = new LoadDocumentTask();
        loadTask.execute();
        actionModeCallback = new ReaderTextSelectionCallback(this);

        // This listener stays registered and runs on every layout pass, but it only looks the view
        // up while volumesAnchor is still null.
        documentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (volumesAnchor == null)
                    volumesAnchor = findViewById(R.id.action_volumes);
            }
        });

        // The toolbar overlays the content and starts hidden, so reading opens without any chrome.
        setToolbarOverlay(true);
        getSupportActionBar().hide();

        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(eventSubscriber);

        coachMark = new NoorCoachMark(this, findViewById(R.id.activity_root),
                NoorCoachMark.Type.SHOW_ONE);
        int margin = getResources().getDimensionPixelSize(R.dimen.punchhole_coach_circle_size);
        // The first hint takes the padding values shown and prev/next handlers that page the
        // switcher vertically. The second hint's handlers do nothing.
        coachMark.addPaddedItem(NoorCoachMark.Orientation.VERTICAL,
                margin, 110, margin, 20, CoachMarkPosition.VERTICAL_SCROLL,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageSwitcher.goBack(PageSwitcher.Orientation.VERTICAL);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageSwitcher.goForward(PageSwitcher.Orientation.VERTICAL);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        coachMark.addPaddedItem(NoorCoachMark.Orientation.VERTICAL,
                0, 0, 0, 0, CoachMarkPosition.VERTICAL_TAP,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Do nothing
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        if (coachMarkResult == null) {
            coachMarkResult = coachMark.showNext();
        }
    }

    @Override
    public void onDestroy() {
        // The EventBus and preference registrations made in onCreate are undone here. A load still
        // running is cancelled with interruption, and loadTask may already be null after onStop.
        super.onDestroy();
        EventBus.getDefault().unregister(eventSubscriber);
        Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key shows the chrome when it is hidden and consumes the key. When the
            // chrome is showing, showReaderChrome hides it, returns false, and the key falls
            // through to super.
            case KeyEvent.KEYCODE_MENU:
                if (showReaderChrome()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back with the chrome showing hides the chrome instead of leaving the activity.
                if (getSupportActionBar().isShowing()) {
                    updateBottomBar();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.book_reading_menu, menu);
        // Each lookup is wrapped separately, so a missing item or a document that has not loaded
        // yet does not stop the rest of the menu setup, and true is still returned.
        try {
            MenuItem bookInfoMenuItem = menu.findItem(R.id.action_biblio);
            bookInfoMenuItem.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MenuItem authorMenuItem = menu.findItem(R.id.action_about_author);
            authorMenuItem.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        volumesMenuItem = menu.findItem(R.id.action_volumes);
        try {
            // Volumes is offered only for a series with more than one volume.
            volumesMenuItem.setVisible(document.getSeriesInfo().getSerialCount() > 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The creator is read before the switch, so every menu action needs document to be loaded.
        // A creator may be null, and the intents leave out the author in that case.
        Creator creator = document.getSeriesInfo().getMainCreator();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_settings:
                new ReaderSettingsDialog(this).showAtCorner();
                return true;
            case R.id.action_biblio:
                Intent intent = new Intent(this, BiblioActivity.class)
                        .putExtra("series_id", document.getSeriesInfo().getId())
                        .putExtra("title", document.getSeriesInfo().getTitle(TitleType.MAIN))
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (creator != null) {
                    intent.putExtra("author", creator.getName());
                }
                startActivity(intent);
                return true;
            case R.id.action_about_author:
                if (creator != null) {
                    startActivity(new Intent(ScrollViewActivity.this, AuthorActivity.class)
                            .putExtra("author_id", creator.getId())
                            .putExtra("title", document.getSeriesInfo().getTitle(TitleType.MAIN))
                            .putExtra("author", creator.getName())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    return true;
                }
                break;
            case R.id.action_volumes:
                final Series book = LibraryDataProvider.getInstance().getSeries(document.getSeriesInfo().getId());
                // The popup is anchored on volumesAnchor and opens only for multi-volume series.
                // The item is consumed either way.
                if (book.getSerialCount() > 1) {
                    final int location[] = new int[2];
                    volumesAnchor.getLocationOnScreen(location);
                    Rect anchorRect = new Rect(0, 0, volumesAnchor.getWidth(), volumesAnchor.getHeight());
                    anchorRect.offset(location[0], location[1]);
                    ShelfQuickActionPopup popup = new ShelfQuickActionPopup(ScrollViewActivity.this);
                    popup.setBook(book);
                    popup.showAsDropDown(volumesAnchor);
                }
                return true;
            case R.id.action_open_toc:
                // The first visible position, as a page position and an offset, is mapped to the
                // document item there. The index screen then opens at the item the reader is on.
                Pair<Integer, Integer> pos = documentView.getFirstPosition();
                Page p = bookAdapter.getPage(pos.first);
                Pair itemAtPosition = bookAdapter.findItemAt(p, pos.second);
                startActivity(
                        new Intent(this, BookIndexActivity.class).
                                setAction(Intent.ACTION_VIEW).
                                putExtra("doc_id", document.getId()).
                                putExtra("item_no", ((DocItem) itemAtPosition.first).getItemNo()).
                                setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                return true;
            case R.id.action_search:
                // The search opens with an empty query, limited to this series, and with the last
                // result cleared.
                startActivity(
                        new Intent(this, LibrarySearchActivity.class).putExtra("search_query", "")
                                .putExtra("SearchType", SearchType.BOOK_CONTENT).
                                putExtra("series_id", document.getSeriesInfo().getId()).
                                putExtra("clear_last_result", true).
                                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll is stopped first. The last-read record then stores the first visible page
        // with the current time. Failures are only logged, so the pause always completes.
        cancelScheduledScroll();
        try {
            if (document != null) {
                LibraryDataProvider.getInstance().updateLastRead(
                        document.getId(),
                        DateTime.now(),
                        getFirstVisiblePage());
            }
            ApplicationWidgetProvider.requestWidgetUpdate(this);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every display preference is applied again on resume, since any of them may have changed
        // while the screen was away.
        setScreenOrientation();
        if (Configuration.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Configuration.FontFamily font = Configuration.getInstance().getFontFamily();
        documentView.setTypeface(font.getTypeface(this));
        documentView.setTextSize(font.getTextSize());
        documentView.setTextColor(Configuration.getInstance().getPrimaryTextColor());
        documentView.setHeaderTextColor(
                ContextCompat.getColor(Configuration.getInstance().context,
                        (Configuration.getInstance().getDisplayMode() == Configuration.DisplayMode.NIGHT)
                                ? R.color.secondary_text_color_dark : R.color.secondary_text_color_light
                )
        );
        documentView.setItemPadding(
                Configuration.getInstance().getMarginLeft(),
                Configuration.getInstance().getMarginTop(),
                Configuration.getInstance().getMarginRight(),
                Configuration.getInstance().getMarginBottom());
        // The stored line spacing is passed plus 1.0. For example, a setting of 0.5 is passed as
        // 1.5.
        documentView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1.0F);
        // When single-page view is configured, this finishes the activity and launches the other
        // reader instead.
        switchToSinglePageView();
        documentView.clearSelection();
        // A new runnable is made on each resume, and toggleAutoScroll then posts or cancels it
        // according to the scrolling setting.
        scrollHideTask = new AutoScrollRunnable(this);
        toggleAutoScroll();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key updates only what it affects. Keys are compared case-insensitively, and
        // brightness keys are ignored here.
        if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(key)) {
            documentView.setTextSize(Configuration.getInstance().getFontFamily().getTextSize());
        } else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(key)) {
            documentView.setItemPadding(
                    Configuration.getInstance().getMarginLeft(),
                    Configuration.getInstance().getMarginTop(),
                    Configuration.getInstance().getMarginRight(),
                    Configuration.getInstance().getMarginBottom());
        } else if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(key) ||
                ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(key)) {
            //do nothing
        } else if (ConfigKey.DISPLAY_MODE.getKey().equalsIgnoreCase(key)) {
            // The display mode decides the theme, which is applied only in onCreate, so the
            // activity is relaunched at its current position.
            restart();
        } else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(key)) {
            setScreenOrientation();
        } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(key)) {
            if (Configuration.getInstance().isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(key)) {
            documentView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1.0F);
        } else if (ConfigKey.REMOVE_HYPHENATION.getKey().equalsIgnoreCase(key)) {
            // Removing hyphenation changes the rendered text, so the adapter's caches are dropped
            // and the rows are redrawn.
            bookAdapter.resetCaches();
            documentView.getWrappedList().invalidateViews();
        } else if (ConfigKey.PAGE_VIEW_TYPE.getKey().equalsIgnoreCase(key)) {
            switchToSinglePageView();
        } else if (ConfigKey.READING_FONT.getKey().equalsIgnoreCase(key)) {
            Configuration.FontFamily font = Configuration.getInstance().getFontFamily();
            documentView.setTypeface(font.getTypeface(this));
            documentView.setTextSize(font.getTextSize());
            documentView.getWrappedList().invalidateViews();
        } else if (ConfigKey.SCROLLING.getKey().equalsIgnoreCase(key)) {
            toggleAutoScroll();
        } else if (ConfigKey.SCROLL_SPEED.getKey().equalsIgnoreCase(key)) {
        }
    }

    /**
     * This does not flip a state. It sets scrolling from the configuration. Cancelling before
     * posting ensures at most one pending runnable.
     */
    public synchronized void toggleAutoScroll() {
        if (Configuration.getInstance().isScrolling()) {
            cancelScheduledScroll();
            autoScrollActive = true;
            documentView.post(scrollHideTask);
        } else {
            autoScrollActive = false;
            cancelScheduledScroll();
        }
    }

    /**
     * Shows the chrome when hidden and hides it otherwise. It returns true only when the chrome
     * was just shown. Showing fails with false until the adapter exists and a first visible page
     * can be found.
     */
    public boolean showReaderChrome() {
        if (getSupportActionBar().isShowing()) {
            updateBottomBar();
        } else {
            cancelScheduledScroll();
            Page page = bookAdapter != null ? getFirstVisiblePage() : null;
            if (page == null)
                return false;
            if (bottomBar != null) {
                // The slider maximum is the last page position. For example, a 250-page document
                // read at position 40 gives a maximum of 249 and progress 40.
                bottomBar.setSliderProgress(
                        document.getPageCount() - 1,
                        getFirstVisiblePage().getPosition());
                bottomBar.setData(bookAdapter.pageIndex);
                bottomBar.setPageNo(page);
            }
            getSupportActionBar().show();
            bottomBarSwitcher.setVisibility(View.VISIBLE);
            bottomBarSwitcher.setDisplayedChild(0);
            // DelayedChromeTask runs 500 ms after the chrome is shown.
            new Handler().postDelayed(new DelayedChromeTask(ScrollViewActivity.this), 500);
            return true;
        }
        return false;
    }

    public void setScreenOrientation() {
        Configuration.ScreenOrientation orientation = Configuration.getInstance().getScreenOrientation();
        switch (orientation) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                // Any other setting lets the system choose the orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Only removes a pending post. It does not change autoScrollActive.
     */
    public void cancelScheduledScroll() {
        documentView.removeCallbacks(scrollHideTask);
    }


    /**
     * Loads the document named by the doc_id extra. Extras are read on the main thread before the
     * background work, and onPostExecute chooses the starting position: a search index first, then
     * item_no, then section and page, then position 0.
     */
    public final class LoadDocumentTask extends AsyncTask<Void, Void, Boolean> {
        public String docId = "";
        public int searchResultIndex = -1;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            docId = getIntent().getStringExtra("doc_id");
            searchResultIndex = getIntent().getIntExtra("search_result_index", -1);
            documentView.setVisibility(View.INVISIBLE);
            getLoadingMaster().setLoadingMessage(getString(R.string.openinig_book));
            getLoadingMaster().showLoading(false);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                document = LibraryDataProvider.getInstance().openMbkDocument(docId);
                // A document whose id does not match the one requested counts as a failed load.
                if (!document.getId().equals(docId)) {
                    return false;
                }
                bookAdapter = new PageTextAdapter(
                        ScrollViewActivity.this,
                        document,
                        new StoryParser(ScrollViewActivity.this),
                        LibraryDataProvider.getInstance().bookDirectory(document.getSeriesInfo().getId()));
                // Sets bit 2 of the adapter's story flags before any page is rendered.
                bookAdapter.storyFlags |= 2;
                selectedComment = null;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // The result is dropped when a newer task replaced this one (showSearchResult,
            // onRestart), when onStop cleared loadTask, or when onDestroy cancelled it. A dropped
            // result leaves the loading screen up.
            if (loadTask != this || isCancelled()) {
                return;
            }
            if (success) {
                try {
                    SeriesInfo series = document.getSeriesInfo();
                    String seriesId = series.getId();
                    String seriesTitle = series.getTitle(TitleType.MAIN);
                    ActivityDatabase activityDatabase = ActivityDatabase.getInstance();
                    String readingDocId = document.getId();
                    Ownership ownership = Ownership.UNKNOWN;
                    try {
                        // Any failure in the ownership lookup leaves it as UNKNOWN, so the reading
                        // record is still written.
                        ownership = ReaderApp.getBookService().getBookContext(readingDocId).ownership;
                    } catch (Exception e) {
                    }
                    activityDatabase.recordOwnership(Activity.Reading, readingDocId, ownership);
                    Creator creator = document.getMainCreator();
                    setTitles(document.getTitle(TitleType.SHORT), creator != null ? creator.getName() : "");
                    documentView.setVisibility(View.VISIBLE);
                    documentView.setDocument(bookAdapter);
                    bottomBar = findViewById(R.id.bottom_bar);
                    if (!documentView.isReady())
                        bottomBar.pageSlider.setRotation(0.0F);
                    bottomBar.setOnPageTrackListener(new BottomBarTrackListener(ScrollViewActivity.this));
                    if (volumesMenuItem != null)
                        volumesMenuItem.setVisible(document.getSeriesInfo().getSerialCount() > 1);

                    String itemId = getIntent().getStringExtra("item_no");
                    // The offset extra can be an Integer (as restart writes it) or a String. A
                    // non-numeric string throws, which the outer catch logs, and no scroll
                    // happens.
                    Object offset = getIntent().getExtras().get("offset");
                    int intOffset = 0;
                    if (offset instanceof Integer) {
                        intOffset = (Integer) offset;
                    } else if (offset instanceof String) {
                        intOffset = Integer.parseInt((String) offset);
                    }

                    if (searchResultIndex >= 0) {
                        if (!bookAdapter.highlightEnabled) {
                            bookAdapter.highlightEnabled = true;
                        }
                        showSearchResult(searchResultIndex);
                    } else if (!StringChecks.isEmpty(itemId)) {
                        DocItem item = document.getItemByNo(itemId);
                        scrollToItem(item, intOffset, 0, false);
                    } else {
                        // -10 stands in for a missing section number. findPage receives it along
                        // with the title and page number, and a null result falls back to the
                        // first page.
                        int sectionNo = getIntent().getIntExtra("section_no", -10);
                        String sectionTitle = getIntent().getStringExtra("section_title");
                        String pageNo = getIntent().getStringExtra("page_no");
                        Page page = bookAdapter.pageIndex.findPage(sectionTitle, sectionNo, pageNo);
                        if (page == null) {
                            page = document.getPageByPosition(0);
                        }
                        scrollToPage(page, intOffset, 0, false);
                    }
                    toggleAutoScroll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A failed load ends the activity with result code 1001.
                setResult(1001);
                finish();
            }
            getLoadingMaster().showContent();
        }
    }

    @Override
    public void onStop() {
        // A load still running is remembered, and loadTask is cleared so that load's onPostExecute
        // discards its result. onRestart then starts a fresh one.
        loadPending = loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
        loadTask = null;
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (loadPending) {
            loadPending = false;
            loadTask = new LoadDocumentTask();
            loadTask.execute();
        }
    }

    public void restart() {
        Pair<Page, Integer> pageAndOffset = null;
        try {
            // Captures the first visible page and its offset. For example, a position of (12, 350)
            // becomes the page at position 12 with offset 350. If this fails, the page is null and
            // offset 0.
            Pair<Integer, Integer> position = documentView.getFirstPosition();
            pageAndOffset = new Pair<Page, Integer>(bookAdapter.getPage(position.first), position.second);
        } catch (Exception e) {
            e.printStackTrace();
            pageAndOffset = new Pair<Page, Integer>(null, 0);
        }
        Page page = pageAndOffset.first;
        Integer offset = pageAndOffset.second;
        Intent intent = getIntent();
        intent.putExtra("doc_id", document.getId());
        try {
            // With a null page this throws and is logged, so only doc_id is updated and older
            // position extras stay.
            Section section = page.getTopPart();
            intent.putExtra("section_no", section.getSectionNo());
            intent.putExtra("section_title", section.getTitle());
            intent.putExtra("page_no", page.getNumber());
            intent.putExtra("offset", offset);
            // item_no is removed so the relaunch takes the section/page path. A search index is
            // kept only while results are active.
            intent.removeExtra("item_no");
            if (findBar.resultCount > 0)
                intent.putExtra("search_result_index", findBar.getCurrentResultIndex());
            else
                intent.removeExtra("search_result_index");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same intent, with its updated extras, launches a fresh copy of this activity after
        // this one finishes.
        finish();
        startActivity(intent);
    }

    public void switchToSinglePageView() {
        if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE) {
            try {
                // Waits for the load to finish so that document and bookAdapter are set before the
                // current page is read. Errors are only logged.
                loadTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Page page = bookAdapter != null ? getFirstVisiblePage() : null;
            finish();
            // Falls back to the intent's doc_id when no document has loaded. The page is passed
            // only when one is visible.
            BookViewLauncher launcher = new BookViewLauncher(document != null ? document.getId() : getIntent().getStringExtra("doc_id"));
            if (page != null)
                launcher.setPage(page.getTopPart(), page.getNumber());
            launcher.launch(this);
        }
    }

    public Page getFirstVisiblePage() {
        Pair<Integer, Integer> position = documentView.getFirstPosition();
        return bookAdapter.getPage(position.first);
    }

    public boolean scrollToItem(final DocItem item,
                                final int offset, final int flag, boolean resetSearch) {
        try {
            // The adapter converts the item and offset into a page and an in-page offset. Any
            // exception, such as for a null item, gives false.
            Pair<Page, Integer> pageOffset = bookAdapter.locateItem(item, offset);
            return scrollToPage(pageOffset.first, pageOffset.second, flag, resetSearch);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean scrollToPage(final Page page, final int offset,
                                final int flag, final boolean resetSearch) {
        // Returns true once the scroll is posted, not when it finishes.
        if (page == null || documentView == null) {
            return false;
        }
        try {
            // The scroll is posted so it runs after the current main-thread work, such as
            // setDocument in onPostExecute.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (resetSearch) {
                        // When resetSearch is set, the adapter gets the target as focusPage and
                        // both caches are trimmed before scrolling.
                        bookAdapter.focusPage = page;
                        bookAdapter.contentCache.trimToSize(-1);
                        bookAdapter.commentCache.trimToSize(-1);
                    }
                    documentView.scrollToPosition(page.getPosition(), offset, flag);
                }
            });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getSelectedText() {
        // A selected comment's stored text takes priority over the live selection. Either one goes
        // through BidiClassifier.clean.
        return BidiClassifier.clean(selectedComment != null ? selectedComment.getText() :
                documentView.getSelection().toString());
    }
}
