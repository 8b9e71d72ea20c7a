/*
 * Displays a FlowTextDocument as a scrolling list with one TextViewEx per document item, built by
 * the private TextAdapter from the style fields kept here, and adds multi-item text selection,
 * link taps and key navigation on top of ListView. Touches go through onTouchEvent to
 * GestureHandler and ScaleHandler, which select a word on long press, grab a start or end thumb on
 * down, and drag it through moveSelectionThumb on later moves. The shared Selection holds an item
 * index and character offset for each end. Highlights are painted only on visible children and are
 * re-applied in getView as items scroll in. Scroll state changes and setSelection post item-track
 * reports to an ItemTrackListener.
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
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.extended.TextViewEx;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.app.Configuration;

import unnamed.AttrIds;
import unnamed.FlowTextDocument;
import unnamed.FlowTextView;
import unnamed.LayoutUtils;

public class LazyTextView extends ListView implements AbsListView.OnScrollListener, FlowTextView {

    /**
     * Source of item count and item text; while it is null the adapter reports zero items, so
     * getView is never asked to read from it.
     */
    private FlowTextDocument document;
    private TextAdapter textAdapter;
    private SelectionChangeListener selectionListener;
    private UrlClickListener urlClickListener;
    private SelectionClickListener selectionClickListener;
    private Typeface typeface;

    private int textColor = Color.BLACK;
    /**
     * Passed to TextViewEx.setTextSize with COMPLEX_UNIT_PX, so the value is in pixels, not scaled
     * points.
     */
    private int textSize = 18;
    private float lineSpacingExtra = 1;
    private float lineSpacingMultiplier = 1;
    private int paddingLeftExtra = 0;
    private int paddingRightExtra = 0;
    private int paddingTopExtra = 0;
    private int paddingBottomExtra = 0;
    private boolean justifyEnabled;

    private List<GestureDetector.OnGestureListener> gestureListeners;
    private List<ScaleGestureDetector.OnScaleGestureListener> scaleListeners;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Read from styled attribute index 0 in readAttributes and used as the colour of the stroke
     * paint built while a selection is active.
     */
    private int selectionColor;
    /**
     * Read from styled attribute index 1 and passed to TextViewEx.highlightRange for every
     * selected range, both in applyItemHighlight and in the adapter's getView.
     */
    private int highlightColor;

    /**
     * True from a successful selectWordAt until clearSelection; touch, key, draw and getView logic
     * all branch on it.
     */
    private boolean selectionActive;
    /**
     * Shared mutable range; selectWordAt replaces the instance, moveSelectionThumb edits its
     * fields in place, and getSelectionRange hands out copies so callers cannot change it.
     */
    private Selection selection;

    /**
     * Reused for every word lookup; each caller sets its text before querying, so no state carries
     * over between items.
     */
    private BreakIterator wordBreaker;

    /**
     * A nonzero id makes draw fetch the thumb drawable anew from resources; zero falls back to the
     * endThumb or startThumb field.
     */
    private int startThumbResId;
    private int endThumbResId;

    private Drawable startThumb;
    private Drawable endThumb;

    // 0:No drag, 1: start, 2: end
    private int activeThumb = 0;

    /**
     * Padding of the page background drawable, measured once in the constructor and added to every
     * item's padding in getView.
     */
    private Rect backgroundPadding;

    private ItemTrackListener itemTrackListener;

    public LazyTextView(Context context) {
        this(context, null);
    }

    public LazyTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LazyTextView(Context context, AttributeSet attrs, int defStyle) {
        // Attributes must be read before anything else, because thumb rectangles and highlights
        // depend on the drawables and colours they set.
        super(context, attrs, defStyle);

        readAttributes(context, attrs);

        textAdapter = new TextAdapter();
        // Calls the superclass directly because the overridden setAdapter throws; this adapter is
        // the only one the view ever uses.
        super.setAdapter(textAdapter);

        // The view listens to its own scroll state so onScrollStateChanged can emit item-track
        // notifications.
        setOnScrollListener(this);

        justifyEnabled = false;
        selectionActive = false;

        selection = new Selection();

        wordBreaker = BreakIterator.getWordInstance();

        gestureDetector = new GestureDetector(context, new GestureHandler());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleHandler());

        gestureListeners = new ArrayList<GestureDetector.OnGestureListener>();
        scaleListeners = new ArrayList<ScaleGestureDetector.OnScaleGestureListener>();

        setDivider(null);
        setFadingEdgeLength(0);

        // The page background is inflated here only to read its padding; items get the same
        // background in getView, so this padding keeps text inside the background's content area.
        Drawable background = getResources().getDrawable(Configuration.getInstance().getPageBackgroundResId());
        backgroundPadding = new Rect();
        background.getPadding(backgroundPadding);

        // Scrolling and animation caches are turned off, so children are drawn directly during
        // scrolls.
        setScrollingCacheEnabled(false);
        setAnimationCacheEnabled(false);
    }

    /**
     * Reads the selection colour, highlight colour and both thumb drawables from the four known
     * attribute indexes; any other index is ignored.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {

        final TypedArray attributes = context.obtainStyledAttributes(
                attributeSet, AttrIds.Styleable.LazyTextView);

        // Only attributes actually present in the XML or style are iterated, so absent ones keep
        // their defaults.
        final int indexCount = attributes.getIndexCount();

        // Set default values in case the given drawables is malformed.
        endThumb = new BitmapDrawable(getResources());
        startThumb = new BitmapDrawable(getResources());

        try {
            // Colours default to white when an attribute is present but its value cannot be read
            // as a colour.
            for (int i = 0; i < indexCount; i++) {
                final int attr = attributes.getIndex(i);

                switch (attr) {
                    case 0: // selection background color
                        selectionColor = attributes.getColor(
                                attr, Color.WHITE);
                        break;
                    case 1: // highlight color
                        this.highlightColor = attributes.getColor(
                                attr, Color.WHITE);
                        break;
                    case 2: // end thumbnail
                        // Both the resource id and a drawable are kept: the id drives drawing,
                        // while the drawable supplies intrinsic size for the thumb rectangles.
                        endThumbResId = attributes.getResourceId(attr, 0);
                        this.endThumb = attributes.getDrawable(attr);
                        break;

                    case 3: // start thumbnail
                        startThumbResId = attributes.getResourceId(attr, 0);
                        this.startThumb = attributes.getDrawable(attr);
                        break;
                }
            }

            // TypedArray.getDrawable can return null for an unusable value, replacing the empty
            // default; such a null is turned into an explicit exception.
            if (endThumb == null || startThumb == null) {
                throw new NullPointerException("textSelectionThumbnail attribute of " + PageView.class + " is not defined!");
            }
        } finally {
            // Recycled in finally so the TypedArray is returned to the framework even when the
            // exception above is thrown.
            attributes.recycle();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Returns the internal adapter, not the FlowTextDocument; use getFlowTextDocument for the
     * document itself.
     */
    public Object getDocument() {
        return textAdapter;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Maps an adapter position to a child index by subtracting the first visible position;
     * positions off screen, including the -1 returned by pointToPosition when no item is hit, give
     * an out-of-range index, for which getChildAt returns null.
     */
    private TextViewEx getChildTextView(int itemIndex) {
        return (TextViewEx) getChildAt(itemIndex - getFirstVisiblePosition());
    }

    private TextView getFirstVisibleItemView() {
        return getChildTextView(getFirstVisiblePosition());
    }

    private TextView getLastVisibleItemView() {
        return getChildTextView(getLastVisiblePosition());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Always throws, so callers cannot swap the adapter; content comes from
        // setFlowTextDocument instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public void draw(Canvas canvas) {
        // The list and its text are drawn first, so the thumbs appear on top of the text.
        super.draw(canvas);

        if (selectionActive) {
            final Paint cursorPaint = new Paint();
            cursorPaint.setStrokeWidth(3);
            cursorPaint.setColor(selectionColor);
            cursorPaint.setStyle(Paint.Style.STROKE);

            // Draw start and end thumbnail
            try {
                // Thumbs are drawn from the resource ids and fetched on every draw. When an
                // attribute gave no resource id, the startThumb and endThumb fields are drawn
                // instead. The fields also supply the intrinsic sizes used for the thumb
                // rectangles.
                Drawable startThumb = startThumbResId != 0 ? getResources().getDrawable(startThumbResId) : this.startThumb;
                // Bounds are recomputed on every draw from the current selection, so thumbs follow
                // scrolling without extra bookkeeping.
                startThumb.setBounds(getStartSelectionThumbRect());
                startThumb.draw(canvas);

                Drawable endThumb = endThumbResId != 0 ? getResources().getDrawable(endThumbResId) : this.endThumb;
                endThumb.setBounds(getEndSelectionThumbRect());
                endThumb.draw(canvas);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Defaults to consumed; only the default branch and ACTION_OUTSIDE can report the event as
        // unhandled.
        boolean handled = true;

        if(ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            handled = super.onTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                // ACTION_UP during a thumb drag with a listener reports completion and stops;
                // without a listener it falls through and moves the thumb once more to the lift
                // point, like a move.
                case MotionEvent.ACTION_UP:
                    if (selectionActive) {
                        if (activeThumb != 0 && selectionListener != null) {
                            selectionListener.onSelectionCompleted();

                            break;
                        }
                    }
                // A move while a thumb is held drags that thumb and skips the detectors, so the
                // list does not scroll under the finger; otherwise control falls through to the
                // default branch.
                case MotionEvent.ACTION_MOVE:
                    if (selectionActive) {
                        if (activeThumb != 0) {
                            moveSelectionThumb(activeThumb, ev.getX(), ev.getY());
                            break;
                        }
                    }
                default:
                    // Every other event, and up or move without an active thumb, feeds the scale
                    // detector first and then the gesture detector; ListView's own handling runs
                    // only when the gesture detector declines.
                    scaleDetector.onTouchEvent(ev);
                    handled = gestureDetector.onTouchEvent(ev);
                    if (!handled)
                        handled = super.onTouchEvent(ev);

            }
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Up and down arrows scroll by one line when nothing is selected and are consumed;
            // other keys go to the superclass.
            if (!selectionActive) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return navigate(NavigationKey.ARROWUP);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return navigate(NavigationKey.ARROWDOWN);
                }
            } else {
                // While a selection is active, any key press cancels it and any thumb drag before
                // the event continues to the superclass.
                activeThumb = 0;
                clearSelection();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Each style setter stores its value and calls notifyDataSetChanged so visible items are
     * rebound by getView with the new value.
     */
    public void setJustifyEnabled(boolean justifyEnabled) {
        this.justifyEnabled = justifyEnabled;
        textAdapter.notifyDataSetChanged();
    }

    public void addScaleListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        // Duplicates, by equals, are ignored, so a listener added twice is still called only once
        // per gesture.
        if (scaleListeners.indexOf(listener) < 0)
            scaleListeners.add(listener);
    }

    @Override
    public void addGestureListener(GestureDetector.OnGestureListener listener) {
        if (gestureListeners.indexOf(listener) < 0)
            gestureListeners.add(listener);
    }

    public void setOnItemTrackListener(ItemTrackListener trackListener) {
        this.itemTrackListener = trackListener;
    }

    public void setOnSelectionChangeListener(SelectionChangeListener selectionChangeListener) {
        this.selectionListener = selectionChangeListener;
    }

    public void setOnSelectionClickListener(SelectionClickListener selectionClickListener) {
        this.selectionClickListener = selectionClickListener;
    }

    public void setOnURLClickListener(UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    public void setTypeface(Typeface tf) {
        this.typeface = tf;
        textAdapter.notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textAdapter.notifyDataSetChanged();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        textAdapter.notifyDataSetChanged();
    }

    public void setLineSpacing(float extra, float multiplier) {
        this.lineSpacingExtra = extra;
        this.lineSpacingMultiplier = multiplier;
        textAdapter.notifyDataSetChanged();
    }

    public void setContentPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeftExtra = paddingLeft;
        this.paddingTopExtra = paddingTop;
        this.paddingRightExtra = paddingRight;
        this.paddingBottomExtra = paddingBottom;
        textAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canScrollTo(NavigationKey key) {
        switch (key) {
            case HOME:
            case ARROWUP:
            case PAGEUP:
                if (getFirstVisiblePosition() > 0)
                    return true;

                TextView itemView = getFirstVisibleItemView();
                if (itemView != null && itemView.getTop() < getPaddingTop())
                    return true;

                return false;

            case END:
            case ARROWDOWN:
            case PAGEDOWN:
                // Downward keys can scroll when a later item exists or when the last visible
                // item's bottom is below the bottom content edge, for example bottom 1250 in a
                // view of height 1200 with padding 0.
                if (getLastVisiblePosition() < getCount() - 1)
                    return true;

                itemView = getLastVisibleItemView();
                if (itemView != null && itemView.getBottom() > getHeight() - getPaddingBottom())
                    return true;

                return false;
        }

        return false;
    }

    @Override
    public boolean navigate(NavigationKey key) {
        switch (key) {
            case HOME:
                return scrollToEdge(View.FOCUS_UP);
            case END:
                return scrollToEdge(View.FOCUS_DOWN);
            case PAGEUP:
                return scrollPage(View.FOCUS_UP);
            case PAGEDOWN:
                return scrollPage(View.FOCUS_DOWN);
            case ARROWUP:
                return scrollLine(View.FOCUS_UP);
            case ARROWDOWN:
                return scrollLine(View.FOCUS_DOWN);
        }

        return false;
    }

    public boolean scrollToEdge(int direction) {
        if(direction == View.FOCUS_UP) {
            // Both branches go through the overridden setSelection, which also requests focus and
            // posts an item-track report of mode 3.
            setSelection(0);
        } else {
            setSelection(getCount() - 1);
            TextView itemView = getLastVisibleItemView();
            if(itemView != null) {
                // After jumping to the last item, scrolls by its bottom minus the view height so
                // its end meets the bottom edge; for bottom 1500 in a 1200 tall view it scrolls
                // 300 px.
                scrollBy(0, itemView.getBottom() - getHeight());
            }
        }

        return true;
    }

    public boolean scrollPage(int direction) {
        if (direction == View.FOCUS_UP) {
            // A page is the measured height less one line, so one line stays visible across the
            // jump; for height 1200 and line height 40 it scrolls 1160 px over 400 ms.
            smoothScrollBy(-(getMeasuredHeight() - getLineHeight()), 400);
        } else {
            smoothScrollBy(getMeasuredHeight() - getLineHeight(), 400);
        }

        return true;
    }

    public boolean scrollLine(int direction) {
        if (direction == View.FOCUS_UP) {
            // Scrolls one line height over 250 ms; with no visible child the line height is 0 and
            // nothing moves.
            smoothScrollBy(-1 * getLineHeight(), 250);
        } else {
            smoothScrollBy(getLineHeight(), 250);
        }
        return true;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // The child is looked up after super.setSelection; if that position is not yet laid out as
        // a child, no focus is requested.
        TextView itemView = getChildTextView(position);
        if (itemView != null)
            itemView.requestFocus();

        notifyItemTrack(3);
    }

    /**
     * Returns the item index and character offset of the first text line fully visible at the top,
     * or null when no child exists.
     */
    public Pair<Integer, Integer> getFirstPosition() {

        if (getChildCount() > 0) {
            int itemIndex = getFirstVisiblePosition();
            TextView itemView = getChildTextView(getFirstVisiblePosition());
            if (itemView != null) {
                // Converts the list's top content edge into the first item's text coordinates; for
                // item top -50, item padding 10, list padding 0 and scrollY 0, dy is 40.
                float dy = (getPaddingTop() + getScrollY()) - itemView.getTop() - itemView.getPaddingTop();

                Layout layout = itemView.getLayout();
                int line = layout.getLineForVertical((int) dy);

                // A line whose baseline lies at or above the top edge is treated as cut off; with
                // a baseline of 30 and the edge at 40, the next line's start is returned, or
                // offset 0 of the next item when it was that item's last line.
                if (layout.getLineBaseline(line) <= getPaddingTop() - itemView.getTop() - itemView.getPaddingTop()) {
                    if (line < layout.getLineCount() - 1) {
                        return new Pair<Integer, Integer>(itemIndex, layout.getLineStart(line + 1));
                    } else {
                        return new Pair<Integer, Integer>(++itemIndex, 0);
                    }
                } else {
                    return new Pair<Integer, Integer>(itemIndex, layout.getLineStart(line));
                }
            }
        }

        return null;
    }

    /**
     * Returns the first visible item index and how many pixels of it lie above the list's top
     * content edge; for item top -120 and padding 0 that is 120.
     */
    public Pair<Integer, Integer> getCurrentItemPositionPixel() {

        if (getChildCount() > 0) {
            int itemIndex = getFirstVisiblePosition();
            TextView itemView = getChildTextView(getFirstVisiblePosition());
            if (itemView != null) {
                float dy = (getPaddingTop() + getScrollY()) - itemView.getTop();

                return new Pair<Integer, Integer>(itemIndex, (int) dy);
            }
        }

        return null;
    }

    /**
     * Looks up the same first visible item and returns the start of the line at the top edge,
     * without the cut-off line check of getFirstPosition.
     */
    public Pair<Integer, Integer> getLastPosition() {
        int itemIndex = getFirstVisiblePosition();
        TextView itemView = getChildTextView(itemIndex);
        if (itemView != null) {
            float dy = (getPaddingTop() + getScrollY()) - itemView.getTop() - itemView.getPaddingTop();

            Layout layout = itemView.getLayout();
            int line = layout.getLineForVertical((int) dy);

            return new Pair<Integer, Integer>(itemIndex, layout.getLineStart(line));
        }

        return null;
    }

    /**
     * Returns the word under the point as a one-item Selection; when no word is found all offsets
     * stay 0, so the result is empty.
     */
    public Selection getWordRange(float x, float y) {
        final Pair<Integer, Integer> charPosition = getPositionForPoint(x, y);
        final int itemIndex = charPosition.first;
        final int charOffset = charPosition.second;
        final Selection result = new Selection();
        result.startItem = result.endItem = itemIndex;

        TextView itemView = getChildTextView(itemIndex);
        if (itemView != null) {
            CharSequence itemText = itemView.getText();
            if (itemText.length() > 0) {
                if (charOffset >= 0 && charOffset < itemText.length()) {
                    wordBreaker.setText(itemText.toString());
                    // At a boundary the offset itself starts the word, else the preceding boundary
                    // does; in "hello world" offset 2 gives 0..5, while offset 5 is a boundary and
                    // gives the single space 5..6.
                    int wordStart = wordBreaker.isBoundary(charOffset) ? charOffset : Math.max(0, wordBreaker.preceding(charOffset));
                    int wordEnd = Math.min(itemText.length(), wordBreaker.following(charOffset));

                    if (wordEnd > wordStart) {
                        result.startOffset = wordStart;
                        result.endOffset = wordEnd;
                    }
                }

            }
        }

        return result;
    }

    public void selectWordAt(float x, float y) {
        final Selection wordRange = getWordRange(x, y);

        if (!wordRange.isEmpty()) {
            // The found range replaces the selection object outright, so any earlier range is
            // dropped without its highlights being cleared here.
            this.selection = wordRange;
            applyHighlights();

            // Invalidates only the thumb areas; the text highlight is repainted by the item views
            // themselves.
            invalidate(getStartSelectionThumbRect());
            invalidate(getEndSelectionThumbRect());

            selectionActive = true;

            if (selectionListener != null)
                selectionListener.onSelectionCompleted();
        }
    }

    /**
     * Clearing highlights and invalidating the old thumb rectangles must happen before reset,
     * because reset zeroes the range they are computed from.
     */
    public void clearSelection() {
        selectionActive = false;

        clearHighlights();

        invalidate(getStartSelectionThumbRect());
        invalidate(getEndSelectionThumbRect());

        selection.reset();

        if (selectionListener != null)
            selectionListener.onSelectionCleared();
    }

    public Rect getStartSelectionThumbRect() {
        // Thumbs sit one line height below the selection point, which is the top of the line, so
        // they hang under the selected line.
        final int dist = getLineHeight();
        int width = startThumb.getIntrinsicWidth();
        int height = startThumb.getIntrinsicHeight();

        PointF startPoint = selection.getStartPoint();

        Rect thumbRect = new Rect(
                (int) startPoint.x,
                (int) startPoint.y + dist,
                (int) startPoint.x + width,
                (int) startPoint.y + dist + height);
        // The start thumb is shifted left by a fifth of its width; with width 50 and start x 200,
        // it spans 190 to 240.
        thumbRect.offset(-width / 5, 0);

        return thumbRect;
    }

    public Rect getEndSelectionThumbRect() {
        final int dist = getLineHeight();
        int width = endThumb.getIntrinsicWidth();
        int height = endThumb.getIntrinsicHeight();

        PointF endPoint = selection.getEndPoint();
        Rect thumbRect = new Rect(
                (int) endPoint.x,
                (int) endPoint.y + dist,
                (int) endPoint.x + width,
                +dist + (int) endPoint.y + height);
        // The end thumb is shifted left by four fifths of its width; with width 50 and end x 300,
        // it spans 260 to 310.
        thumbRect.offset(-4 * width / 5, 0);

        return thumbRect;
    }

    public void setFlowTextDocument(FlowTextDocument document) {
        this.document = document;
        textAdapter.notifyDataSetChanged();
    }

    public FlowTextDocument getFlowTextDocument() {
        return this.document;
    }

    /**
     * Builds the text from the adapter rather than from child views, so items scrolled out of view
     * are included; item texts are joined with no separator.
     */
    public CharSequence getSelection() {
        if (selection.isEmpty())
            return "";

        final SpannableStringBuilder resultBuilder = new SpannableStringBuilder();

        int itemIndex;
        int offset;
        CharSequence itemText;

        for (itemIndex = selection.startItem; itemIndex <= selection.endItem; itemIndex++) {
            itemText = textAdapter.getTextAt(itemIndex);

            // The first item is cut from startOffset, the last up to endOffset, and items between
            // are taken whole.
            offset = itemIndex == selection.startItem ? selection.startOffset : 0;
            int end = itemIndex == selection.endItem ? selection.endOffset : itemText.length();
            resultBuilder.append(itemText.subSequence(offset, end));
        }

        return resultBuilder;
    }

    public Selection getSelectionRange() {
        // Returns a copy so callers cannot change the live range.
        return selection.copy();
    }

    private void moveSelectionThumb(int thumb, float x, float y) {
        // The touch is moved up one line height because the thumb is drawn one line below the text
        // it marks.
        final Pair<Integer, Integer> charPosition = getPositionForPoint(x, y - getLineHeight());
        final int itemIndex = charPosition.first;
        final int charOffset = charPosition.second;

        TextView itemView = getChildTextView(itemIndex);
        if (itemView == null)
            return;

        CharSequence itemText = itemView.getText();
        if (itemText.length() <= 0)
            return;

        // Out-of-range offsets, including -1 from a point without a laid-out item, leave the
        // selection unchanged.
        if (charOffset < 0 || charOffset > itemText.length())
            return;

        wordBreaker.setText(itemText.toString());

        int finalOffset = charOffset;

        // An offset inside a word is snapped to a word edge: the start thumb to the word's end,
        // the end thumb to its start.
        if ((charOffset < itemText.length()) && (!wordBreaker.isBoundary(charOffset))) {
            int wordStart = Math.max(0, wordBreaker.preceding(charOffset));
            int wordEnd = Math.min(itemText.length(), wordBreaker.following(charOffset));

            // When the touched word shares an edge offset with either selection end, the raw
            // offset is kept; it is not a boundary, so the check below rejects the move.
            if (selection.startOffset == wordStart || selection.startOffset == wordEnd ||
                    selection.endOffset == wordStart || selection.endOffset == wordEnd) {
                finalOffset = charOffset;
            } else if (thumb == 1) {
                finalOffset = wordEnd;
            } else if (thumb == 2) {
                finalOffset = wordStart;
            } else {
                finalOffset = wordStart;
            }
        }

        // Only boundaries or the end of the text are accepted as new selection ends.
        if (finalOffset != itemText.length() && (finalOffset < 0 || finalOffset >= itemText.length() || !wordBreaker.isBoundary(finalOffset)))
            return;

        // Highlights are cleared before the range changes, since the cleared items are found from
        // the current range.
        clearHighlights();

        if (thumb == 1) {
            // The start may only move while it stays before the end, so the selection can never
            // become empty or inverted by dragging.
            if ((itemIndex < selection.endItem) ||
                    ((itemIndex == selection.endItem) && (finalOffset < selection.endOffset) ) ) {

                // Invalidated before and after the change so both the old and new thumb positions
                // are repainted.
                invalidate(getStartSelectionThumbRect());

                selection.startItem = itemIndex;
                selection.startOffset = finalOffset;

                invalidate(getStartSelectionThumbRect());

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        } else if (thumb == 2) {
            // Mirror of the start-thumb rule: the end must stay after the start.
            if ((itemIndex > selection.startItem) ||
                    ((itemIndex == selection.startItem) && (finalOffset > selection.startOffset))) {

                invalidate(getEndSelectionThumbRect());

                selection.endItem = itemIndex;
                selection.endOffset = finalOffset;

                invalidate(getEndSelectionThumbRect());

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        }

        // Runs even when the move was rejected, restoring the highlights cleared above.
        applyHighlights();
    }

    private void clearHighlights() {
        // Limited to the intersection of the selection with the visible positions; off-screen
        // items have no child view and get their highlight from getView when they appear.
        int startIndex = Math.max(getFirstVisiblePosition(), selection.startItem);
        int endIndex = Math.min(getLastVisiblePosition(), selection.endItem);

        for (int index = startIndex; index <= endIndex; index++) {
            clearItemHighlight(index);
        }
    }

    private void clearItemHighlight(int itemIndex) {
        TextViewEx itemView = getChildTextView(itemIndex);
        if (itemView != null)
            itemView.clearHighlights();
    }

    private void applyHighlights() {
        int startIndex = Math.max(getFirstVisiblePosition(), selection.startItem);
        int endIndex = Math.min(getLastVisiblePosition(), selection.endItem);

        for (int index = startIndex; index <= endIndex; index++) {
            applyItemHighlight(index);
        }
    }

    private void applyItemHighlight(int itemIndex) {
        // Clears first so a shrinking range does not leave stale highlighted text behind.
        clearItemHighlight(itemIndex);

        if (itemIndex < selection.startItem || itemIndex > selection.endItem)
            return;

        TextViewEx itemView = getChildTextView(itemIndex);
        if (itemView == null)
            return;

        // Interior items are highlighted whole; for a selection from item 2 offset 5 to item 4
        // offset 3, item 3 uses 0 up to its text length.
        int startOffset = (itemIndex == selection.startItem) ? selection.startOffset : 0;
        int endOffset = (itemIndex == selection.endItem) ? selection.endOffset : itemView.getText().length();

        itemView.highlightRange(highlightColor, startOffset, endOffset);
    }

    /**
     * Turns an x relative to the text area into a character offset on the given line.
     */
    private int getOffsetForX(TextView view, int line, float x) {
        Layout layout = view.getLayout();
        float dx = x;

        boolean rtl = layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT;
        // For right-to-left paragraphs under the LEFTINDENTNEEDED indent mode, x is shifted by the
        // line's left edge, or by its right edge minus the view width when the paragraph alignment
        // differs from the layout's.
        if (rtl && LayoutUtils.getIndentMode() == LayoutUtils.IndentMode.LEFTINDENTNEEDED) {
            Layout.Alignment paragraphAlignment = layout.getParagraphAlignment(line);

            float left = paragraphAlignment == layout.getAlignment() ?
                    layout.getLineLeft(line) :
                    layout.getLineRight(line) - view.getWidth();

            dx -= left;
        }

        int offset = layout.getOffsetForHorizontal(line, dx);

        return offset;
    }

    /**
     * Inverse of getOffsetForX: the same left edge is added back here, so an offset converted to x
     * and back lands on the same character.
     */
    private float getCharX(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float dx = layout.getPrimaryHorizontal(offset);

        boolean rtl = layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT;
        if (rtl && LayoutUtils.getIndentMode() == LayoutUtils.IndentMode.LEFTINDENTNEEDED) {
            Layout.Alignment paragraphAlignment = layout.getParagraphAlignment(line);
            float left = paragraphAlignment == layout.getAlignment() ?
                    layout.getLineLeft(line) :
                    layout.getLineRight(line) - view.getWidth();

            dx += left;
        }

        return dx;
    }

    /**
     * @return item index and char offset of the char at (x,y) point.
     */
    public Pair<Integer, Integer> getPositionForPoint(float x, float y) {
        // pointToPosition yields -1 when no item lies under the point; the char offset stays -1
        // when no item view or layout is found.
        int itemIndex = pointToPosition((int) x, (int) y);
        int charOffset = -1;

        TextView itemView = getChildTextView(itemIndex);

        if (itemView != null) {

            Layout layout = itemView.getLayout();

            if ( layout != null ) {
                // Point coordinates are made relative to the item's text area by removing the item
                // position and its padding.
                float dx = x - itemView.getLeft() - itemView.getPaddingLeft();
                float dy = y - itemView.getTop() - itemView.getPaddingTop();

                int line = layout.getLineForVertical((int) dy);
                charOffset = getOffsetForX(itemView, line, dx);
            }
        }


        return new Pair<Integer, Integer>(itemIndex, charOffset);
    }

    private PointF getPointForOffset(int itemIndex, int charOffset) {
        // Items that are not visible, or not yet laid out, yield (-100, -100), which moves their
        // thumb rectangle toward or past the view's top-left corner.
        PointF result = new PointF(-100, -100);


        TextView itemView = getChildTextView(itemIndex);
        if (itemView != null) {
            Layout layout = itemView.getLayout();

            if (layout == null)
                return result;

            int line = layout.getLineForOffset(charOffset);

            float x = itemView.getLeft() + itemView.getPaddingLeft() + getCharX(itemView, charOffset);
            // The y is the top of the character's line, which the thumb rectangles then shift down
            // by one line height.
            float y = itemView.getTop() + itemView.getPaddingTop() + layout.getLineTop(line);

            result.set(x, y);



        }

        return result;
    }

    private int getLineHeight() {
        // Measured from the last visible child; with no children it returns 0, which makes line
        // and page scrolls and thumb offsets use no line height.
        TextViewEx itemView = getChildTextView(getLastVisiblePosition());
        return itemView != null ? itemView.getLineHeight() : 0;
    }

    /**
     * Finds a link near a tap and returns it with the item view that holds it, or null when none
     * is found.
     */
    private Pair<TextView, URLSpan> findUrlSpanAt(float x, float y) {
        final int itemIndex = pointToPosition((int) x, (int) y);
        final TextView itemView = getChildTextView(itemIndex);

        if (itemView == null)
            return null;

        float dx = x - itemView.getLeft() - itemView.getPaddingLeft();
        float dy = y - itemView.getTop() - itemView.getPaddingTop();

        Layout layout = itemView.getLayout();
        TextPaint textPaint = layout.getPaint();
        float spacing = textPaint.getFontSpacing();

        if (layout == null)
            return null;

        final int line = layout.getLineForVertical((int) dy);
        int offset = getOffsetForX(itemView, line, dx);
        int clickedLine = layout.getLineForOffset(offset);
        float xBoundOfLine = getCharX(itemView, offset);

        // A tap whose offset is reported on another line than the tapped one is ignored.
        if ( line != clickedLine)
            return null;

        // The item text is wrapped as a Spannable so getSpans can be queried; plain text yields no
        // spans.
        Spannable spannableText = Spannable.Factory.getInstance().newSpannable(itemView.getText());

        // Search up to 15 pixels to both sides of the touch point for a link.
        for (int i = 0; i < 15; i++) {
            // Checks offsets at dx plus i first, then dx minus i; the first URLSpan touching
            // either offset wins, so nearer links are found before farther ones.
            offset = getOffsetForX(itemView, line, dx + i);
            URLSpan[] spans = spannableText.getSpans(offset, offset, URLSpan.class);
            if (spans.length > 0)
                return new Pair<TextView, URLSpan>(itemView, spans[0]);

            offset = getOffsetForX(itemView, line, dx - i);
            spans = spannableText.getSpans(offset, offset, URLSpan.class);
            if (spans.length > 0)
                return new Pair<TextView, URLSpan>(itemView, spans[0]);
        }

        return null;
    }

    /**
     * Reports the item at the top of the view.
     * mode: 1 scrolling started, 2 scrolling continues, 3 position set or scrolling stopped.
     */
    private void notifyItemTrack(final int mode) {
        if (itemTrackListener != null) {
            // Posted to run after the current layout or scroll pass, so the item found reflects
            // the position once the change is applied.
            post(new Runnable() {
                @Override
                public void run() {
                    // The reported item is the one under the horizontal middle of the top content
                    // edge; -1, when no item is there, is not reported.
                    final int itemIndex = getPositionForPoint(getWidth() / 2, getPaddingTop()).first;
                    if (itemIndex >= 0)
                        itemTrackListener.onItemTrack(mode, itemIndex);
                }
            });
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        // Moving from idle to a touch scroll or fling reports 1, moving between those two reports
        // 2, and returning to idle from either reports 3.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                    notifyItemTrack(1);
                else
                    notifyItemTrack(2);
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (this.scrollState != OnScrollListener.SCROLL_STATE_IDLE)
                    notifyItemTrack(3);
                break;
        }

        // Saved after the switch, since the switch compares the new state with the previous one.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Builds and restyles one TextViewEx per document item from the view's current style fields.
     */
    private class TextAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (document != null)
                return document.getItemCount();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return getTextAt(i);
        }

        public CharSequence getTextAt(int position) {
            if (document != null)
                return document.getItemText(position);
            else
                return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextViewEx textView = null;

            // New views get the page background once; recycled views keep it.
            if (view == null) {
                textView = new TextViewEx(getContext());
                textView.setBackgroundResource(Configuration.getInstance().getPageBackgroundResId());
            } else {
                textView = (TextViewEx) view;

                // Recycled views have their layout params reset to full width and content height
                // before reuse.
                ViewGroup.LayoutParams lp = textView.getLayoutParams();
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.WRAP_CONTENT;
            }

            textView.setJustifyEnabled(justifyEnabled);
            // Item padding is the page background's padding plus the extra content padding; for a
            // background left of 12 and an extra of 8, text starts 20 px in.
            textView.setPadding(
                    backgroundPadding.left + paddingLeftExtra,
                    backgroundPadding.top + paddingTopExtra,
                    backgroundPadding.right + paddingRightExtra,
                    backgroundPadding.bottom + paddingBottomExtra);

            if (typeface != null)
                textView.setTypeface(typeface);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

            // Right gravity is only set, never reset, so a recycled view keeps whatever gravity it
            // already had when this test fails.
            if (LayoutUtils.isRightToLeft()) {
                textView.setGravity(Gravity.RIGHT);
            }

            textView.setText(document.getItemText(i));

            // Items entering view during an active selection are highlighted here, covering the
            // parts clearHighlights and applyHighlights skip as off-screen.
            if (selectionActive && (i >= selection.startItem && i <= selection.endItem)) {
                int startOffset = (i == selection.startItem) ? selection.startOffset : 0;
                int endOffset = (i == selection.endItem) ? selection.endOffset : textView.getText().length();

                textView.highlightRange(highlightColor, startOffset, endOffset);
            }
            return textView;
        }
    }

    /**
     * Routes detector callbacks: selection and link behaviour first, then registered listeners in
     * the order added, stopping at the first that returns true.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // A tap during a thumb drag is swallowed; a tap outside a non-empty selection clears
            // it; a tap inside goes to the selection click listener when one is set.
            if (selectionActive) {
                //don't track singleTap while selecting texts
                if (activeThumb != 0)
                    return true;

                if (!selection.isEmpty()) {
                    final Pair<Integer, Integer> itemIndexAndOffset = getPositionForPoint(e.getX(), e.getY());
                    if (!selection.contains(itemIndexAndOffset.first, itemIndexAndOffset.second)) {
                        clearSelection();
                        return true;
                    }

                    if (selectionClickListener != null) {
                        return selectionClickListener.onSelectionClick(e.getX(), e.getY());
                    }
                }
            } else {
                // Links are looked up only without an active selection; a link tap is consumed
                // only when the URL listener returns true.
                if (urlClickListener != null) {
                    Pair<TextView, URLSpan> urlSpanAndView = findUrlSpanAt(e.getX(), e.getY());
                    if (urlSpanAndView != null && urlClickListener.onUrlClick(urlSpanAndView.second.getURL(), urlSpanAndView.first))
                        return true;
                }
            }

            // Other taps reach the registered listeners, and then the default handler.
            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onSingleTapUp(e))
                    return true;
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (selectionActive) {
                // While a thumb is held, flings and scrolls are consumed here, so neither
                // registered listeners nor the default handler see them.
                if (activeThumb != 0) { //don't track onFling while selecting texts
                    return true;
                }

            }

            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (selectionActive) {
                if (activeThumb != 0) { //don't track onScroll while selecting texts
                    return true;
                }

            }

            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Record the xs and ys to compare with the inserting thumbnail x
            // and y.
            final int x = (int) e.getX();
            final int y = (int) e.getY();

            // On each down during a selection the thumb under the finger becomes active; otherwise
            // activeThumb is reset to 0, which ends any earlier drag state.
            if (selectionActive) {

                // Touch tolerance around the thumbnails.

                final int xOffset = 15;
                final int yOffset = 10;
                final Rect startThumbRect = getStartSelectionThumbRect();

                // The start thumb is tested first, so where the two widened rectangles overlap,
                // the start thumb is grabbed.
                if (x >= startThumbRect.left - xOffset && x <= startThumbRect.right + xOffset) {
                    if (y >= startThumbRect.top - yOffset && y <= startThumbRect.bottom + yOffset) {
                        activeThumb = 1;

                        if (selectionListener != null)
                            selectionListener.onSelectionDragStarted();

                        // Grabbing a thumb consumes the down, so registered listeners do not get
                        // it.
                        return true;
                    }
                }

                final Rect endThumbRect = getEndSelectionThumbRect();
                if (x >= endThumbRect.left - xOffset && x <= endThumbRect.right + xOffset) {
                    if (y >= endThumbRect.top - yOffset && y <= endThumbRect.bottom + yOffset) {
                        activeThumb = 2;

                        if (selectionListener != null)
                            selectionListener.onSelectionDragStarted();

                        return true;
                    }
                }

                activeThumb = 0;
            }

            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onDown(e)) {
                    return true;
                }
            }

            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press away from the thumbs replaces the current selection with the word under
            // the finger; during a thumb drag it is ignored.
            if (selectionActive) {
                //omit long press while selecting texts by swiping thumbnails.
                if (activeThumb == 0) {
                    clearSelection();
                    selectWordAt(e.getX(), e.getY());
                }

            } else {
                selectWordAt(e.getX(), e.getY());
            }
        }
    }

    /**
     * Passes scale events to registered listeners in the order added; the first returning true
     * stops the chain.
     */
    class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            for (ScaleGestureDetector.OnScaleGestureListener listener : scaleListeners) {
                if (listener.onScale(detector))
                    return true;
            }

            return super.onScale(detector);
        }
    }

    /**
     * A range from (startItem, startOffset) up to (endItem, endOffset), where offsets index into
     * each item's text and the end offset is exclusive when building text.
     */
    public class Selection {

        public int startOffset;
        public int startItem;
        public int endOffset;
        public int endItem;


        @Override
        public Object clone() {
            return copy();
        }

        public void reset() {
            // All zeros make the range empty, because the end offset does not exceed the start
            // offset on the same item.
            startOffset = endOffset = startItem = endItem = 0;
        }

        public boolean isEmpty() {
            // Empty when the end item precedes the start item, or on one item when the end offset
            // is not past the start offset, as with 3..3.
            return endItem < startItem || (startItem == endItem && endOffset <= startOffset);
        }

        public boolean contains(int itemIndex, int offset) {
            // Both ends are inclusive: for a range from item 2 offset 5 to item 3 offset 0,
            // positions (2,5) and (3,0) are inside, but (2,4) is not.
            return (itemIndex > startItem || (itemIndex == startItem && offset >= startOffset))
                    && (itemIndex < endItem || (itemIndex == endItem && offset <= endOffset));
        }

        public Selection copy() {
            Selection result = new Selection();

            result.startItem = startItem;
            result.startOffset = startOffset;
            result.endItem = endItem;
            result.endOffset = endOffset;

            return result;
        }

        public PointF getStartPoint() {
            // Both points come from getPointForOffset, so they move with scrolling and are
            // off-screen markers for items not currently visible.
            return getPointForOffset(startItem, startOffset);
        }

        public PointF getEndPoint() {
            return getPointForOffset(endItem, endOffset);
        }
    }

    public interface ItemTrackListener {

        /**
         * The type is the mode passed to notifyItemTrack: 1, 2 or 3.
         */
        void onItemTrack(int type, int position);
    }
}
