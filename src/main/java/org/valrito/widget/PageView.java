/*
 * Shows one page of a DocumentAdapter at a time inside a vertical scroller, in a single TextViewEx
 * child, and adds word selection, two draggable selection thumbs, link taps, permanent highlights
 * and attachment markers on top of it. Text appears only after loadPage, which pulls the page's
 * Spanned text from the adapter. Touches go through onTouchEvent to the scale detector and then
 * the gesture detector. The inner listeners handle selection and links first and pass unconsumed
 * gestures on to registered listeners. The selection range, selectionActive and dragHandle are
 * shared by the gesture callbacks, onTouchEvent and draw. Helper methods convert between touch
 * points, content coordinates and character offsets, with a matching right-to-left correction on
 * both sides.
 */
package org.valrito.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.extended.TextViewEx;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;

import unnamed.AttrIds;
import unnamed.DocumentAdapter;
import unnamed.FlowTextView;
import unnamed.HighlightSpans;
import unnamed.LayoutUtils;

/**
 * Implements FlowTextView so callers can drive it with NavigationKey values through canScroll and
 * scroll.
 */
public class PageView extends ScrollView implements FlowTextView {
    /**
     * draw reloads the thumb images from these resource ids on every frame. The Drawable fields
     * below are used only for their intrinsic size when the thumb rectangles are computed.
     */
    private int startThumbResId;
    private int endThumbResId;
    private Drawable startThumbDrawable;
    private Drawable endThumbDrawable;
    /**
     * selectionColor only goes into the stroke Paint built in draw. highlightColor is the colour
     * applied to the selected range by applyHighlight. Each stays 0 when its attribute is absent
     * from the style.
     */
    private int selectionColor;
    private int highlightColor;

    private TextViewEx textView;
    private DocumentAdapter adaptor;

    /**
     * currentPage is the page whose text the child shows. loadPage does nothing for that same page
     * unless needsReload is set, and setAdaptor and markNeedsReload set it.
     */
    private int currentPage;
    private boolean needsReload;

    /**
     * selectionActive is true from a successful startSelection until clearSelection. selection
     * holds character offsets into the current page text as [start, end).
     */
    private boolean selectionActive;
    private TextRange selection;
    /**
     * 0 means no thumb is held, 1 the start thumb and 2 the end thumb. onDown sets it, and it
     * stays set until the next down event.
     */
    private int dragHandle = 0;
    /**
     * Start offset of the first HighlightSpan on the page, or -1 if the page has none.
     * findFirstSpan refreshes it on every load, and moveSelectionHandle reads it.
     */
    int firstSpanStart = -1;

    /**
     * Character offsets at which draw paints the attach icon.
     */
    private List<Integer> attachOffsets = new ArrayList<Integer>();
    private Drawable attachDrawable = getResources().getDrawable(
            R.drawable.attach);

    /**
     * Shared by getWordRange and moveSelectionHandle. Both call setText before each use, so no
     * text carries over between calls.
     */
    BreakIterator wordIterator;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * These receive only the gestures that the view's own selection and link handling did not
     * consume. They are asked in registration order, and the first one to return true ends the
     * dispatch.
     */
    private List<GestureDetector.OnGestureListener> gestureListeners;
    private List<ScaleGestureDetector.OnScaleGestureListener> scaleListeners;

    public Object getDocument() {
        return this.getAdaptor();
    }

    private PageTrackListener pageTrackListener;
    private SelectionChangeListener selectionChangeListener;
    private UrlClickListener urlClickListener;
    private SelectionClickListener selectionClickListener;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes runs first, so the thumb drawables that the rectangle helpers size against
     * exist before any layout or draw.
     */
    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);

        // Makes the child at least as tall as the viewport when a page is short.
        setFillViewport(true);

        textView = new TextViewEx(context);
        textView.setBackgroundColor(Color.TRANSPARENT);
        this.addView(textView);
        // addView has already given the child default layout params, so they can be edited in
        // place here. Matching the width and wrapping the height lets the text grow past the
        // viewport and scroll.
        ViewGroup.LayoutParams kidLayout = textView.getLayoutParams();
        kidLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        kidLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (LayoutUtils.isRightToLeft()) //noinspection WrongConstant
            textView.setGravity(Gravity.RIGHT);
        // With no fading edges, the first and last visible lines are drawn at full strength.
        setFadingEdgeLength(0);

        selectionActive = false;
        currentPage = 0;
        // Starting with needsReload true lets the first loadPage(0) load text, even though
        // currentPage is already 0.
        needsReload = true;
        selection = new TextRange();
        wordIterator = BreakIterator.getWordInstance();

        gestureDetector = new GestureDetector(context, new GestureListener());
        gestureListeners = new ArrayList<GestureDetector.OnGestureListener>();

        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleListener());
        scaleListeners = new ArrayList<ScaleGestureDetector.OnScaleGestureListener>();

    }

    /**
     * Walks only the attributes actually set in attrs. Cases 0 to 3 give the selection colour,
     * highlight colour, end thumb and start thumb. It throws if either thumb drawable ends up
     * null, and the finally block recycles the TypedArray even on that throw.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AttrIds.Styleable.PageView);

        final int N = a.getIndexCount();

        // endThumbDrawable starts as an empty BitmapDrawable, so its null check fails only if the
        // attribute is present but getDrawable returns null. A missing start thumb attribute
        // always throws.
        endThumbDrawable = new BitmapDrawable(getResources());
        try {
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        selectionColor = a.getColor(attr, 0xffffffff);
                        break;
                    case 1:
                        highlightColor = a.getColor(attr, 0xffffffff);
                        break;
                    case 2:
                        endThumbResId = a.getResourceId(attr, 0);
                        endThumbDrawable = a.getDrawable(attr);
                        break;
                    case 3:
                        startThumbResId = a.getResourceId(attr, 0);
                        startThumbDrawable = a.getDrawable(attr);
                        break;
                    default:
                        break;
                }
            }

            if (endThumbDrawable == null || startThumbDrawable == null)
                throw new NullPointerException(
                        "textSelectionThumbnail attribute of " + PageView.class
                                + " is not defined!");
        } finally {
            a.recycle();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public DocumentAdapter getAdaptor() {
        return adaptor;
    }

    /**
     * Always true: selection is always offered by this view.
     */
    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    /**
     * Only resets state: the page number goes back to 0 and a reload is flagged. The caller must
     * still call loadPage to put the new document's text on screen.
     */
    public void setAdaptor(DocumentAdapter documentAdaptor) {
        adaptor = documentAdaptor;
        needsReload = true;
        currentPage = 0;
    }

    /**
     * Runs after the child text is drawn, so the thumbs and attach icons sit on top of it. The
     * canvas is already shifted by the scroll, so it takes content coordinates like those from
     * getCharPosition.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (selectionActive) {
            Paint p = new Paint();
            p.setStrokeWidth(3);
            p.setColor(selectionColor);
            p.setStyle(Paint.Style.STROKE);
            // Any exception while loading or drawing a thumb is swallowed. If a thumb resource id
            // is 0, for example, the handles are simply not drawn.
            try {
                Drawable d;
                d = getResources().getDrawable(startThumbResId);
                d.setBounds(getStartSelectionThumbRect());
                d.draw(canvas);
                d = getResources().getDrawable(endThumbResId);
                d.setBounds(getEndSelectionThumbRect());
                d.draw(canvas);
            } catch (Exception e) {
            }
        }
        // Each icon is 32 by 32 pixels, centred horizontally on the character and vertically on
        // the top edge of its line.
        for (Integer offset : attachOffsets) {
            PointF point = getCharPosition(offset);
            attachDrawable.setBounds((int) point.x - 16, (int) point.y - 16,
                    (int) point.x + 16, (int) point.y + 16);
            attachDrawable.draw(canvas);
        }
    }

    /**
     * While a thumb is held, MOVE drags it and UP reports the end of the drag, and both return
     * early. This keeps the ScrollView from scrolling under the finger. Every other event feeds
     * both detectors, and super handles normal scrolling only when the gesture detector did not
     * consume the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b;
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            b = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                // dragHandle is not cleared on UP. The next onDown decides it again.
                case MotionEvent.ACTION_UP: {
                    if (selectionActive) {
                        if (dragHandle != 0 && selectionChangeListener != null) {
                            selectionChangeListener.onSelectionCompleted();
                            return true;
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    if (selectionActive) {
                        if (dragHandle != 0) {
                            moveSelectionHandle(dragHandle, event.getX(),
                                    event.getY());
                            return true;
                        }
                    }
                }
                break;
            }
            // The scale detector's result is ignored. It only notifies the scale listeners.
            scaleDetector.onTouchEvent(event);
            b = gestureDetector.onTouchEvent(event);
            if (!b) {
                b = super.onTouchEvent(event);
            }
        }
        return b;
    }

    /**
     * With no selection, D-pad up and down turn into arrow scrolls through scroll(). While a
     * selection is active, any key-down clears it and the key is still passed to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!selectionActive) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return scroll(FlowTextView.NavigationKey.ARROWUP);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return scroll(FlowTextView.NavigationKey.ARROWDOWN);
                }
            } else {
                dragHandle = 0;
                clearSelection();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Duplicates are ignored, and registration order sets which listener gets the first chance to
     * consume a scale event.
     */
    public void addScaleListener(ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener) {
        if (scaleListeners.indexOf(onScaleGestureListener) < 0)
            scaleListeners.add(onScaleGestureListener);
    }

    @Override
    public void addGestureListener(GestureDetector.OnGestureListener onGestureListener) {
        if (gestureListeners.indexOf(onGestureListener) < 0)
            gestureListeners.add(onGestureListener);
    }

    public void setOnPageTrackListener(PageTrackListener pageTrackListener) {
        this.pageTrackListener = pageTrackListener;
    }

    public void setOnSelectionChangeListener(
            SelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    public void setOnSelectionClickListener(
            SelectionClickListener selectionClickListener) {
        this.selectionClickListener = selectionClickListener;
    }

    public void setOnURLClickListener(UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    public void setJustifyEnabled(boolean isJustify) {
        textView.setJustifyEnabled(isJustify);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

    /**
     * The size is in raw pixels, not scaled units.
     */
    public void setTextSize(int px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setLineSpacing(float add, float mult) {
        textView.setLineSpacing(add, mult);
    }

    /**
     * Answers for every key without moving anything. With no adapter, every direction is false.
     * height is the viewport minus vertical padding. PAGEUP needs at least one full height
     * scrolled: with height 800, a scrollY of 500 gives false. PAGEDOWN needs a full height left
     * below the view: a text height of 3000 at scrollY 1500 leaves 3000 - 2300 = 700, which is
     * under 800, so false.
     */
    @Override
    public boolean canScroll(NavigationKey direction) {
        boolean canScroll = true;
        if (adaptor == null) {
            canScroll = false;
        } else {
            int height = getHeight()
                    - (getPaddingTop() + getPaddingBottom());
            switch (direction) {
                case ARROWUP:
                    if (getScrollY() <= 0) {
                        canScroll = false;
                    }
                    break;
                case PAGEUP:
                    if (getScrollY() < height) {
                        canScroll = false;
                    }
                    break;
                case ARROWDOWN:
                    // False once the child's bottom edge is within the view, meaning the end of
                    // the page is visible.
                    if (textView.getBottom() - getScrollY() <= getHeight()) {
                        canScroll = false;
                    }
                    break;
                case PAGEDOWN:
                    if (textView.getHeight() - (getScrollY() + height) < height) {
                        canScroll = false;
                    }
                    break;
                // HOME and END are judged by page number, not scroll position.
                case HOME:
                    if (currentPage <= 0) {
                        canScroll = false;
                    }
                    break;
                case END:
                    if (currentPage >= adaptor.getPageCount() - 1) {
                        canScroll = false;
                    }
                    break;
                case PREVPAGE:
                    if (getCurrentPagePos() <= 0) {
                        canScroll = false;
                    }
                    break;
                case NEXTPAGE:
                    if (getCurrentPagePos() >= adaptor.getPageCount() - 1) {
                        canScroll = false;
                    }
                    break;
                default:
                    canScroll = false;
            }
        }
        return canScroll;
    }

    /**
     * HOME and END scroll to the top or bottom of the current page with fullScroll. PREVPAGE and
     * NEXTPAGE load a neighbouring page, and loadPage's range check makes them return false past
     * the first or last page.
     */
    @Override
    public boolean scroll(NavigationKey direction) {
        boolean b = false;
        switch (direction) {
            case ARROWUP:
                b = arrowScroll(View.FOCUS_UP);
                break;
            case PAGEUP:
                b = pageScroll(View.FOCUS_UP);
                break;
            case ARROWDOWN:
                b = arrowScroll(View.FOCUS_DOWN);
                break;
            case PAGEDOWN:
                b = pageScroll(View.FOCUS_DOWN);
                break;
            case HOME:
                b = fullScroll(View.FOCUS_UP);
                break;
            case END:
                b = fullScroll(View.FOCUS_DOWN);
                break;
            case PREVPAGE:
                b = loadPage(getCurrentPagePos() - 1);
                break;
            case NEXTPAGE:
                b = loadPage(getCurrentPagePos() + 1);
                break;
            default:
                b = false;
        }
        return b;
    }

    /**
     * Scrolls by the view height minus one text line, so one line stays visible across the jump. A
     * measured height of 1000 with 40-pixel lines moves 960. It always returns true, even when
     * nothing can move.
     */
    @Override
    public boolean pageScroll(int direction) {
        if (direction == FOCUS_UP) {
            smoothScrollBy(
                    0,
                    -(getMeasuredHeight() - getLineHeight()));
        } else {
            smoothScrollBy(0, getMeasuredHeight() - getLineHeight());
        }
        return true;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Makes the next loadPage call for the current page fetch its text again.
     */
    public void markNeedsReload() {
        needsReload = true;
    }

    /**
     * Returns false, doing nothing, when there is no adapter, the page is out of range, or it is
     * already showing and no reload is flagged. The scroll resets to the top before the new text
     * is set. The selection survives a reload of the same page, since its offsets still point into
     * the same page. The page listener fires on every successful load, including reloads.
     */
    public boolean loadPage(int page) {
        boolean ok = false;
        if (adaptor != null && page >= 0 && page < adaptor.getPageCount()
                && (needsReload || page != this.currentPage)) {
            scrollTo(0, 0);
            Spanned text = adaptor.getPageText(page);
            textView.setText(text);
            findFirstSpan();
            if (this.currentPage != page) {
                clearSelection();
            }
            this.currentPage = page;
            needsReload = false;
            if (pageTrackListener != null) {
                pageTrackListener.onPageChanged(page);
            }
            ok = true;
        }
        return ok;
    }

    /**
     * Assumes the child holds a SpannableString. It records the start of the first HighlightSpan
     * that getSpans returns, or -1 when the page has none.
     */
    private void findFirstSpan() {
        firstSpanStart = -1;
        SpannableString spanText = (SpannableString) textView.getText();
        HighlightSpans.HighlightSpan[] spans = spanText.getSpans(0,
                spanText.length(), HighlightSpans.HighlightSpan.class);
        if (spans.length > 0) {
            firstSpanStart = spanText.getSpanStart(spans[0]);
        }
    }

    public int getCurrentPagePos() {
        return currentPage;
    }

    public void loadPageAtOffset(int pageId, final int offset,
                                 final int aboveLines) {
        loadPage(pageId);

        if (offset != 0 || aboveLines != 0) {
            post(new Runnable() {
                public void run() {
                    Layout layout = textView.getLayout();
                    if (layout != null) {
                        int line = layout.getLineForOffset(offset);
                        int lineTop = layout.getLineTop(Math.max(0, line
                                - aboveLines));
                        scrollTo(0, Math.max(0, lineTop));
                    }
                }
            });
        }
    }

    /**
     * The pixel scroll is posted, for the same layout-timing reason as in loadPageAtOffset.
     */
    public void loadPageAtScroll(int pageId, final int scroll) {
        loadPage(pageId);

        if (scroll != 0) {
            post(new Runnable() {
                public void run() {
                    PageView.this.scrollTo(0, scroll);
                }
            });
        }
    }

    /**
     * Turns the top edge of the visible area into text coordinates and returns the page with the
     * start offset of the line at that height. The child must already have a layout.
     */
    public Pair<Integer, Integer> getFirstPosition() {
        final float viewTopPos = getScrollY() + getPaddingTop() - textView.getTop();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical((int) viewTopPos);
        int offset = layout.getLineStart(line);
        return new Pair<Integer, Integer>(getCurrentPagePos(), offset);
    }

    /**
     * A raw pixel position that, unlike getFirstPosition, does not add the top padding.
     */
    public Pair<Integer, Integer> getCurrentPagePositionPixel() {
        final float viewTopPos = getScrollY() + 0 - textView.getTop();
        return new Pair<Integer, Integer>(getCurrentPagePos(), (int) viewTopPos);
    }

    public Pair<Integer, Integer> getLastPosition() {
        final float viewTopPos = getScrollY() + getPaddingTop()
                - textView.getTop();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical((int) viewTopPos);
        int offset = layout.getLineStart(line);
        return new Pair<Integer, Integer>(getCurrentPagePos(), offset);
    }

    /**
     * This returns an empty (0,0) range when the point is off the text or no word is found.
     * BreakIterator.DONE (-1) from preceding is clamped to 0. An offset on a boundary starts the
     * range: in "ab cd", offset 3 gives [3,5).
     */
    public TextRange getWordRange(float x, float y) {
        TextRange tr = new TextRange();
        Integer offset = getOffsetAt(x, y);
        CharSequence text = textView.getText();

        // offset is -1 when the child has no layout yet, and that case is rejected here.
        if (text.length() > 0 && (offset >= 0 && offset < text.length())) {
            wordIterator.setText(text.toString());
            int start = wordIterator.isBoundary(offset) ? offset : Math.max(0, wordIterator.preceding(offset));
            int end = Math.min(text.length(), wordIterator.following(offset));
            // The word iterator also yields runs of spaces and punctuation as segments. In "ab
            // cd", offset 2 is a boundary, so the range becomes the single space [2,3).
            if (start < end) {
                tr.start = start;
                tr.end = end;
            }
        }

        return tr;
    }

    /**
     * Nothing changes when no word is under the point. Otherwise the new range replaces any old
     * one, its highlight is drawn and the thumb areas are repainted. Listeners get
     * onSelectionCompleted, not onSelectionChanged.
     */
    public void startSelection(float x, float y) {
        TextRange tr = getWordRange(x, y);
        if (!tr.isEmpty()) {
            selection = tr;
            applyHighlight();
            invalidate(getStartSelectionThumbRect());
            invalidate(getEndSelectionThumbRect());
            selectionActive = true;
            if (selectionChangeListener != null) {
                selectionChangeListener.onSelectionCompleted();
            }
        }
    }

    /**
     * Resets the range to [0,0) and removes the temporary highlight. It notifies
     * onSelectionCleared even when nothing was selected.
     */
    public void clearSelection() {
        selectionActive = false;
        selection.reset();
        clearHighlight();
        invalidate(getStartSelectionThumbRect());
        invalidate(getEndSelectionThumbRect());
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionCleared();
        }
    }

    /**
     * An inner, non-static class, so its point getters can reach the outer view's getCharPosition.
     */
    public class TextRange {
        public int start;
        public int end;

        /**
         * Returns copy() directly, so it never goes through Object.clone and needs no Cloneable.
         */
        public Object clone() {
            return copy();
        }

        public void reset() {
            start = 0;
            end = 0;
        }

        public boolean isEmpty() {
            return end <= start;
        }

        /**
         * The end is inclusive here, unlike in isEmpty. For [3,5), offset 5 still counts as
         * inside, so a tap just after the last character does not clear the selection.
         */
        public boolean contains(int pos) {
            return pos >= start && pos <= end;
        }

        public TextRange copy() {
            TextRange tr = new TextRange();
            tr.start = start;
            tr.end = end;
            return tr;
        }

        public PointF getStartPoint() {
            return getCharPosition(start);
        }

        public PointF getEndPoint() {
            return getCharPosition(end);
        }
    }

    /**
     * The start point is the top of the start character's line, so adding one line height puts the
     * thumb just under that line. The thumb is shifted left by a fifth of its width: a 50-pixel
     * thumb moves 10 pixels.
     */
    public Rect getStartSelectionThumbRect() {
        final int lh = getLineHeight();

        final int w = startThumbDrawable.getIntrinsicWidth();
        final int h = startThumbDrawable.getIntrinsicHeight();
        PointF p = selection.getStartPoint();
        Rect r = new Rect((int) p.x, (int) p.y + lh, (int) p.x + w,
                (int) p.y + lh + h);
        r.offset(-w / 5, 0);
        return r;
    }

    /**
     * Same layout as the start thumb, but shifted left by four fifths of its width (40 pixels for
     * a 50-pixel thumb). This leaves most of the thumb under the last selected characters.
     */
    public Rect getEndSelectionThumbRect() {
        final int lh = getLineHeight();
        final int w = endThumbDrawable.getIntrinsicWidth();
        final int h = endThumbDrawable.getIntrinsicHeight();
        PointF p = selection.getEndPoint();
        Rect r = new Rect((int) p.x, (int) p.y + lh, (int) p.x + w, (int) p.y
                + lh + h);
        r.offset(w * -4 / 5, 0);
        return r;
    }

    /**
     * Reads the text from the adapter, using the position reported by the current page, rather
     * than from the child. It needs an adapter whenever the range is non-empty, and returns an
     * empty string when it is empty.
     */
    public CharSequence getSelection() {
        CharSequence selText = "";
        if (!selection.isEmpty()) {
            int pagePos = adaptor.getPage(getCurrentPagePos()).getPosition();
            selText = adaptor.getPageText(pagePos).subSequence(selection.start,
                    selection.end);
        }
        return selText;
    }

    /**
     * Returns a copy, so callers cannot move the live selection.
     */
    public TextRange getSelectionRange() {
        return selection.copy();
    }

    /**
     * The touch point is raised by one line height, because the finger is on the thumb below the
     * line. offset may equal the text length, so the end thumb can reach the very end. When
     * firstSpanStart is -1, neither span guard can match, because offset is at least 0 here.
     */
    private void moveSelectionHandle(int handle, float x, float y) {
        final float handleOffset = -getLineHeight();
        Integer offset = getOffsetAt(x, y + handleOffset);
        CharSequence text = textView.getText();

        if (text.length() <= 0 || (offset < 0 || offset > text.length()))
            return;

        // a handle may not be dragged across the start of the first highlight span
        if (handle == 2 && selection.start < firstSpanStart
                && offset > firstSpanStart) {
            // Only offset is reset here. The update code sits in the else branch, so the thumb
            // does not move on this event.
            offset = selection.end;
        } else if (handle == 1 && selection.end > firstSpanStart
                && offset <= firstSpanStart) {
            offset = selection.start;
        } else {
            wordIterator.setText(text.toString());
            // Inside a word, the target snaps to a word edge unless that word touches either end
            // of the selection. In "hello world" with selection [0,5), dragging the end thumb to
            // offset 8 gives word [6,11), which touches neither end, so offset becomes 6 and the
            // selection becomes [0,6).
            if ((offset < text.length()) && !wordIterator.isBoundary(offset)) {
                int start = Math.max(0, wordIterator.preceding(offset));
                int end = Math.min(text.length(), wordIterator.following(offset));
                if (selection.start != start && selection.start != end
                        && selection.end != start && selection.end != end) {
                    offset = handle != 1 ? start : end;
                }
            }

            if ((offset == text.length())
                    || ((offset < text.length()) && (offset >= 0) && wordIterator
                    .isBoundary(offset))) {
                // Start must stay below end and end above start, so a drag can never invert or
                // empty the range. A move that breaks this is dropped, but the highlight is still
                // reapplied.
                if (handle == 1 && offset < selection.end) {
                    invalidate(getStartSelectionThumbRect());
                    selection.start = offset;
                    invalidate(getStartSelectionThumbRect());
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionChanged();
                    }
                } else if (handle == 2 && offset > selection.start) {
                    invalidate(getEndSelectionThumbRect());
                    selection.end = offset;
                    invalidate(getEndSelectionThumbRect());
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionChanged();
                    }
                }
                applyHighlight();
            }
        }
    }

    private void clearHighlight() {
        textView.clearHighlights();
    }

    /**
     * Clears all temporary highlights first, so only the current selection is ever shown.
     */
    private void applyHighlight() {
        textView.clearHighlights();
        textView.highlightRange(highlightColor, selection.start, selection.end);
    }

    /**
     * For right-to-left paragraphs in LEFTINDENTNEEDED mode, x is shifted by the line's left edge,
     * or by its right edge minus the view width, before the layout is asked. getHorizontalOffset
     * adds back the same amount, so the two must change together or taps and drawn positions will
     * drift apart.
     */
    private int getOffsetForHorizontal(int line, float x) {
        Layout layout = textView.getLayout();
        return layout
                .getOffsetForHorizontal(
                        line,
                        (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT
                                && LayoutUtils.getIndentMode() == LayoutUtils.IndentMode.LEFTINDENTNEEDED ? x
                                - (layout.getAlignment() == layout
                                .getParagraphAlignment(line) ? layout
                                .getLineLeft(line) : layout.getLineRight(line)
                                - textView.getWidth())
                                : x));
    }

    private float getHorizontalOffset(int offset) {
        Layout layout = textView.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset);

        return layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT
                && LayoutUtils.getIndentMode() == LayoutUtils.IndentMode.LEFTINDENTNEEDED ? x
                + (layout.getAlignment() == layout.getParagraphAlignment(line) ? layout
                .getLineLeft(line) : layout.getLineRight(line)
                - textView.getWidth())
                : x;
    }

    /**
     * Converts a point in view coordinates to text coordinates by taking away the child's position
     * and adding the scroll. It returns -1 when no layout exists. getLineForVertical clamps, so a
     * point below the text maps into the last line.
     */
    public int getOffsetAt(float x, float y) {
        int offset = -1;
        final float textX = x - textView.getLeft() + getScrollX();
        final float textY = y - textView.getTop() + getScrollY();
        Layout layout = textView.getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical((int) textY);
            offset = getOffsetForHorizontal(line, textX);
        }
        return offset;
    }

    /**
     * Returns content coordinates: x is the character's corrected horizontal position, and y is
     * the top of its line, not the baseline. It returns (0,0) when there is no layout.
     */
    private PointF getCharPosition(int offset) {

        PointF p = new PointF();

        Layout layout = textView.getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(offset);
            float x = textView.getLeft() + getHorizontalOffset(offset);
            int y = textView.getTop();
            p.set(x, y + layout.getLineTop(line));
        }
        return p;
    }

    private int getLineHeight() {
        return textView.getLineHeight();
    }

    /**
     * Gives taps some slack. It probes up to 15 pixels on each side of the tap, first right and
     * then left at each step, and returns the first URLSpan it finds.
     */
    private URLSpan findUrlSpanAt(float x, float y) {
        URLSpan span = null;
        Layout layout = textView.getLayout();
        if (layout != null) {
            final float textX = x - textView.getLeft() + getScrollX();
            final float textY = y - textView.getTop() + getScrollY();
            int line = layout.getLineForVertical((int) textY);
            int offset = getOffsetForHorizontal(line, textX);
            int lineStart = layout.getLineForOffset(offset);
            float pos = getHorizontalOffset(offset);
            // At a line break, an offset can belong to the next line. The search runs only when
            // the offset maps back to the tapped line.
            if (line == lineStart) {
                Spannable text = (Spannable) Spannable.Factory.getInstance()
                        .newSpannable(textView.getText());
                for (int i = 0; i < 15; i++) {
                    offset = getOffsetForHorizontal(line, textX + i);
                    URLSpan[] spans = text.getSpans(offset, offset,
                            URLSpan.class);
                    if (spans.length > 0) {
                        span = spans[0];
                        break;
                    }
                    offset = getOffsetForHorizontal(line, textX - i);
                    spans = text.getSpans(offset, offset, URLSpan.class);
                    if (spans.length > 0) {
                        span = spans[0];
                        break;
                    }
                }
            }
        }
        return span;
    }

    /**
     * The arguments are passed on reordered, with the colour before start and length.
     */
    public void addHighlight(Long id, int start, int length, int color) {
        textView.highlightPermanently(id, color, start, length);
    }

    /**
     * Removes the permanent highlight spans that overlap [start, start + length) and carry this
     * tag. Setting the text again makes the child redraw without them.
     */
    public void removeHighlight(Long id, int start, int length) {
        Spannable t = (Spannable) textView.getText();
        Object[] spans = t.getSpans(start, start + length,
                PermanentHighlightColorSpan.class);

        PermanentHighlightColorSpan s;
        for (int i = 0; i < spans.length; i++) {
            s = (PermanentHighlightColorSpan) spans[i];
            if (s != null && s.getTag() == id) {
                t.removeSpan(spans[i]);
            }
        }
        textView.setText(t);
    }

    /**
     * Keeps the caller's list object itself, so later calls to addAttachOffset and
     * removeAttachOffset change that same list.
     */
    public void setAttachOffsetList(List<Integer> offsets) {
        attachOffsets = offsets;
        invalidate();
    }

    public void addAttachOffset(Integer offset) {
        if (!attachOffsets.contains(offset)) {
            attachOffsets.add(offset);
            invalidate();
        }
    }

    /**
     * The argument is an Integer, so List.remove(Object) runs: the value is removed, not the
     * element at that index.
     */
    public void removeAttachOffset(Integer offset) {
        attachOffsets.remove(offset);
        invalidate();
    }

    /**
     * Every callback gives a held thumb first claim, then the registered listeners in order, then
     * the default behaviour.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // While a thumb is held, flings and scrolls are consumed so the page stays still
            // during the drag.
            if (selectionActive) {
                if (dragHandle != 0) {
                    return true;
                }
            }
            for (GestureDetector.OnGestureListener onGestureListener : gestureListeners) {
                if (onGestureListener.onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (selectionActive) {
                if (dragHandle != 0) {
                    return true;
                }
            }
            for (GestureDetector.OnGestureListener onGestureListener : gestureListeners) {
                if (onGestureListener.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // While selecting, a tap outside the range clears it. A tap inside returns the
            // selection listener's answer directly, even false, which skips the registered
            // listeners. Without a selection, a tap on a link goes to the URL listener first.
            if (selectionActive) {
                if (dragHandle != 0) {
                    return true;
                }
                if (!selection.isEmpty()) {
                    int offset = getOffsetAt(e.getX(), e.getY());
                    if (!selection.contains(offset)) {
                        clearSelection();
                        return true;
                    }
                    if (selectionClickListener != null) {
                        return selectionClickListener.onSelectionClick(e.getX(),
                                e.getY());
                    }
                }
            } else if (urlClickListener != null) {
                URLSpan span = findUrlSpanAt(e.getX(), e.getY());
                if (span != null) {
                    if (urlClickListener.onUrlClick(span.getURL(),
                            textView)) {
                        return true;
                    }
                }
            }

            for (GestureDetector.OnGestureListener onGestureListener : gestureListeners) {
                if (onGestureListener.onSingleTapUp(e)) {
                    return true;
                }
            }
            return super.onSingleTapUp(e);
        }

        /**
         * Adds the scroll so the touch is in content coordinates, the same space as the thumb
         * rectangles. Each hit box is widened by 15 pixels on the left and right and 10 on the top
         * and bottom. The start thumb is tested first, so it wins where the two overlap.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY() + getScrollY();
            if (selectionActive) {
                Rect rect = getStartSelectionThumbRect();
                if (x >= (rect.left - 15) && x <= (rect.right + 15)
                        && y >= (rect.top - 10) && y <= (rect.bottom + 10)) {
                    dragHandle = 1;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionDragStarted();
                    }
                    return true;
                } else {
                    rect = getEndSelectionThumbRect();
                    if (x >= (rect.left - 15) && x <= (rect.right + 15)
                            && y >= (rect.top - 10) && y <= (rect.bottom + 10)) {
                        dragHandle = 2;
                        if (selectionChangeListener != null) {
                            selectionChangeListener.onSelectionDragStarted();
                        }
                        return true;
                    }
                }
                // A down event away from both thumbs releases any drag state left from an earlier
                // touch.
                dragHandle = 0;
            }

            for (GestureDetector.OnGestureListener onGestureListener : gestureListeners) {
                if (onGestureListener.onDown(e)) {
                    return true;
                }
            }
            return super.onDown(e);
        }

        /**
         * Ignored while a thumb is held. Otherwise the old selection is cleared and the word under
         * the finger is selected. If no word is there, the selection is just gone.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (selectionActive) {
                if (dragHandle == 0) {
                    clearSelection();
                    startSelection(e.getX(), e.getY());
                }
            } else {
                startSelection(e.getX(), e.getY());
            }
        }
    }

    /**
     * Only onScale is forwarded to the registered listeners. Begin and end of a scale use the
     * default behaviour.
     */
    class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            for (ScaleGestureDetector.OnScaleGestureListener onGestureListener : scaleListeners) {
                if (onGestureListener.onScale(detector)) {
                    return true;
                }
            }
            return super.onScale(detector);
        }
    }
}
