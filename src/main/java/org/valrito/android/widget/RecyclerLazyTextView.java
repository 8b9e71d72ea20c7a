/*
 * Shows a DocumentAdapter's items as a vertical list of TextViewEx rows, and adds word selection
 * with two draggable thumbs, keyboard and page scrolling, and URL taps. A long press calls
 * selectAt, which fills selectionRange with an adapter position and character offset for each end.
 * applySelectionSpans paints the rows that are attached, and onBindViewHolder paints rows as they
 * scroll into view. SelectionGestureListener.onDown sets selectionState when a touch lands on a
 * thumb, and onTouchEvent's ACTION_MOVE then moves that end of the range. Text style fields are
 * read only at bind time, so their setters rebind every row.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;

import unnamed.DocumentAdapter;
import unnamed.FontStyleable;
import unnamed.SelectionChangeListener;
import unnamed.SelectionClickListener;
import unnamed.SelectionRange;
import unnamed.StringPredicate;
import unnamed.Strings;

public class RecyclerLazyTextView extends RecyclerView implements DocumentView {

    /**
     * Receives every event that onTouchEvent forwards through gestureDetector, and handles
     * selection before offering the event to the registered listeners.
     */
    public SelectionGestureListener gestureListener;
    /**
     * Extra gesture listeners; each SelectionGestureListener callback tries them in insertion
     * order and stops at the first one that returns true.
     */
    public ArrayList<GestureDetector.OnGestureListener> listeners;
    public GestureDetector gestureDetector;
    /**
     * The only adapter this view accepts; the public setAdapter throws, so the constructor
     * installs it through super.setAdapter.
     */
    public TextPageAdapter adapter;

    public LinearLayoutManager layoutManager;
    /**
     * Supplies row text and row count; while it is null the adapter reports zero rows, so
     * onBindViewHolder is never reached with a null document.
     */
    public DocumentAdapter document;
    public SelectionChangeListener selectionChangeListener;
    public SelectionClickListener selectionClickListener;
    /**
     * Asked about the URL of the first URLSpan under a single tap when no selection is active; a
     * true result consumes the tap.
     */
    public StringPredicate urlClickListener;

    //Text style:
    public Typeface typeface;
    /**
     * Drawable resource id set as the background of each row when the row is created; its padding
     * is kept in itemPadding.
     */
    public int itemBackground;
    // 0: no thumb is dragged, 1: start thumb is dragged, 2: end thumb is dragged
    public int selectionState = 0;
    public int textColor = Color.BLACK;
    /**
     * Passed to the rows in pixels (COMPLEX_UNIT_PX), so 18 means 18 px and not 18 sp.
     */
    public int textSize = 18;
    public float lineSpacingExtra = 1.0f;
    public float lineSpacingMultiplier = 1.0f;
    /**
     * Extra padding added on top of itemPadding in onBindViewHolder; a left value of 16 with a
     * background padding of 8 gives 24 px.
     */
    public int paddingLeft = 0;
    public int paddingRight = 0;
    public int paddingTop = 0;
    public int paddingBottom = 0;
    /**
     * Padding taken from the itemBackground drawable; it stays empty when the drawable cannot be
     * loaded.
     */
    public Rect itemPadding = new Rect();

    // Selection style:
    public Drawable startThumb;
    public Drawable endThumb;
    /**
     * Read again by every SelectionHighlightSpan each time it draws, so a change reaches
     * highlights that already exist.
     */
    public int selectionColor;

    // Selection range:
    public boolean selectionActive;
    /**
     * Each end is an adapter position plus a character offset, and the end offset is exclusive, as
     * getSelection's subSequence shows. The drag code rejects moves that would put the start at or
     * after the end.
     */
    public SelectionRange selectionRange;

    public RecyclerLazyTextView(Context context) {
        this(context, null);
    }

    /**
     * Reads the item background, the selection colour and both thumb drawables from the layout
     * attributes. It then wires the layout manager, the adapter and the gesture detector.
     */
    public RecyclerLazyTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        gestureListener = new SelectionGestureListener();
        adapter = new TextPageAdapter(this);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, FontStyleable.recyclerLazyTextView);
        setItemBackground(attributeArray.getResourceId(R.styleable.RecyclerLazyTextView_lazyTextItemBackground, 0));
        selectionColor = attributeArray.getColor(R.styleable.RecyclerLazyTextView_lazyTextSelectionColor, Color.YELLOW);
        endThumb = attributeArray.getDrawable(R.styleable.RecyclerLazyTextView_lazyTextThumbEnd);
        startThumb = attributeArray.getDrawable(R.styleable.RecyclerLazyTextView_lazyTextThumbStart);

        // Both thumbs are required because thumb rects, hit tests and drawing all call
        // getIntrinsicWidth and draw on them without a null check.
        if (endThumb == null || startThumb == null)
            throw new NullPointerException(Strings.concat("textSelectionThumbnails is required for: ", RecyclerLazyTextView.class));

        attributeArray.recycle();

        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        // Goes to super because this class's own setAdapter override always throws.
        super.setAdapter(adapter);

        selectionActive = false;
        selectionRange = new SelectionRange();

        gestureDetector = new GestureDetector(context, gestureListener);
        listeners = new ArrayList<GestureDetector.OnGestureListener>();

        // Turns off the fading edge so nothing fades over the text or the thumbs at the top and
        // bottom.
        setFadingEdgeLength(0);
    }

    /**
     * Comes from the layout manager, which gives RecyclerView.NO_POSITION (-1) when nothing is
     * laid out.
     */
    private int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    private int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * Uses the line height of the last attached row, and 0 when no row is attached, which turns
     * the line scrolls and the drag offset into no-ops.
     */
    private int getLineHeight() {
        final TextViewEx textView = getTextViewAt(getLastVisiblePosition());

        return textView != null ? textView.getLineHeight() : 0;
    }

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position; with
	 * first visible 10, position 12 is child 2. Positions that are not attached give an
	 * out-of-range index, and ViewGroup.getChildAt returns null for those.
	 */
	public final TextViewEx getTextViewAt(int position) {
	    if (getChildCount() > 0 && position < adapter.getItemCount()) {
	        return (TextViewEx) getChildAt(position - getFirstVisiblePosition());
	    } 
	    
	    return null;
	}

	/**
	 * Returns the cursor point in this view's coordinates by adding the row's left and top to the
	 * row-local point. Integer.MIN_VALUE on both axes marks a row that is not attached.
	 */
	public final PointF getLinePosition(int position, int offset, TextViewEx.LineVerticalPos target) {
        TextViewEx textView = getTextViewAt(position);
        PointF pos = new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

        if (textView != null) {
            pos = textView.getCursorPointAt(offset, target);
            pos.offset(textView.getLeft(), textView.getTop());
        }

        return pos;
    }

	/**
	 * Scrolls by the view height minus one line so that one line of the old page stays in view;
	 * with a height of 1200 and a line height of 40 it moves 1160 px over 400 ms.
	 */
	public final boolean pageScroll(int direction) {
        final int height = this.getMeasuredHeight();
        
        switch (direction) {
            case View.FOCUS_DOWN: {
                smoothScrollBy(0, height - getLineHeight(), null, 400);
                return true;
            }
            case View.FOCUS_UP: {
                smoothScrollBy(0, -1 * (height - getLineHeight()), null, 400);
                return true;
            }
        }
        
        return false;
    }

    /**
     * Touches only rows that are both attached and inside the range. Rows off screen lose their
     * highlight when rebound, because onBindViewHolder repaints only while selectionActive is
     * true.
     */
    public final void clearSelectionSpans() {
        final int startPosition = Math.max(getFirstVisiblePosition(), this.selectionRange.startPosition);
        final int endPosition = Math.min(getLastVisiblePosition(), this.selectionRange.endPosition);

        for (int i = startPosition; i <= endPosition; i++) {
            TextViewEx textView = getTextViewAt(i);

            if (textView != null) {
                textView.removeSpans(SelectionHighlightSpan.class);
            }
        }
    }
    
    /**
     * Selects the word under a point given in this view's coordinates, and reports it through
     * onSelectionFinished. A word range with end not greater than start leaves the current
     * selection and state unchanged.
     */
    public final void selectAt(float x, float y) {
        TextViewEx textView = (TextViewEx)findChildViewUnder((int)x, (int)y);
        
        if (textView != null) {
            int position = getChildAdapterPosition(textView);
    		TextViewEx.TextRange wordRange = textView.getWordRangeAt(toLocalX(textView, x), toLocalY(textView, y));

            // The range is written before the spans are applied and the thumbs invalidated,
            // because both of those read selectionRange.
            if (wordRange.end > wordRange.start) {
                selectionRange.startPosition = position;
                selectionRange.startOffset = wordRange.start;
                selectionRange.endPosition = position;
                selectionRange.endOffset = wordRange.end;

                applySelectionSpans();

                selectionActive = true;

                invalidate(getStartSelectionThumbRect());
                invalidate(getEndSelectionThumbRect());

                if (selectionChangeListener != null)
                    selectionChangeListener.onSelectionFinished();

            }
        }
    }

    /**
     * Paints only the attached rows that the range covers. The first row starts at startOffset,
     * the last row ends at endOffset and middle rows are fully highlighted. For a range
     * (3,5)-(5,2), row 3 gets 5 to its end, row 4 gets all of its text and row 5 gets 0 to 2. Rows
     * that have left the range are not touched here, so callers run clearSelectionSpans first.
     */
    public final void applySelectionSpans() {
        final int startPosition = Math.max(getFirstVisiblePosition(), this.selectionRange.startPosition);
        final int endPosition = Math.min(getLastVisiblePosition(), this.selectionRange.endPosition);

        for (int i = startPosition; i <= endPosition; i++) {
            TextViewEx view = getTextViewAt(i);

            if (view != null) {
                view.removeSpans(SelectionHighlightSpan.class);
            }

            if (i >= this.selectionRange.startPosition && i <= this.selectionRange.endPosition) {
                view = getTextViewAt(i);

                if (view != null) {
                    int start = (i == this.selectionRange.startPosition) ? this.selectionRange.startOffset : 0;
                    int end = (i == this.selectionRange.endPosition) ? this.selectionRange.endOffset : view.getText().length();

                    view.removeSpans(SelectionHighlightSpan.class);
                    SelectionHighlightSpan span = new SelectionHighlightSpan();
                    view.highlightRange(span, start, end);
                }
            }
        }
    }

    @Override
    public final boolean isReady() {
        // Reports ready when there is no document or when the document says it is right-to-left.
        return document == null || document.isRightToLeft();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final boolean canScroll(ScrollType st) {
        switch (st) {
            case ARROW_UP:
            case PAGE_UP:
            case HOME:
                if (getFirstVisiblePosition() > 0)
                    return true;
                else {
                    final TextViewEx view = getTextViewAt(getFirstVisiblePosition());
                    if (view != null && view.getTop() < getPaddingTop())
                        return true;
                    else
                        return false;
                }

            case ARROW_DOWN:
            case PAGE_DOWN:
            case END:
                if (getLastVisiblePosition() < adapter.getItemCount() - 1)
                    return true;
                else {
                    final TextViewEx view = getTextViewAt(getLastVisiblePosition());
                    if (view != null && view.getBottom() > getHeight() - getPaddingBottom())
                        return true;
                    else
                        return false;
                }

            default:
                return false;
        }
    }

    @Override
    public final boolean scroll(ScrollType st) {
        switch (st) {
            case ARROW_DOWN:
                return scrollByLine(View.FOCUS_DOWN);

            case ARROW_UP:
                return scrollByLine(View.FOCUS_UP);

            case PAGE_UP:
                return pageScroll(View.FOCUS_UP);

            case PAGE_DOWN:
                return pageScroll(View.FOCUS_DOWN);

            case HOME:
                return scrollToEdge(View.FOCUS_UP);

            case END:
                return scrollToEdge(View.FOCUS_DOWN);

            default:
                return false;
        }
    }

    /**
     * Moves one line height over 250 ms; the result is true for either direction even when the
     * height is 0.
     */
    public final boolean scrollByLine(int direction) {
        switch (direction) {
            case View.FOCUS_DOWN: {
                smoothScrollBy(0, getLineHeight(), null, 250);
                return true;
            }

            case View.FOCUS_UP: {
                smoothScrollBy(0, -1 * getLineHeight(), null, 250);
                return true;
            }
        }
        return false;
    }

    /**
     * For FOCUS_DOWN it jumps to the last row and then scrolls by that row's bottom minus the view
     * height to line the bottoms up; a bottom of 1500 in a 1200 px view scrolls 300 px more.
     */
    public final boolean scrollToEdge(int direction) {
        switch (direction) {
            case View.FOCUS_DOWN: {
                setSelection(adapter.getItemCount() - 1);
                View view = getTextViewAt(getLastVisiblePosition());

                if (view != null) {
                    scrollBy(0, view.getBottom() - getHeight());
                }
                return true;
            }
            case View.FOCUS_UP: {
                setSelection(0);
                return true;
            }
        }
        return false;
    }

    /**
     * The thumb rects are invalidated while selectionRange still holds the old ends, so the old
     * thumbs are redrawn away before the range is zeroed.
     */
    public final void clearSelection() {
        selectionActive = false;

        clearSelectionSpans();

        invalidate(getStartSelectionThumbRect());
        invalidate(getEndSelectionThumbRect());

        selectionRange.startPosition = selectionRange.startOffset = selectionRange.endPosition = selectionRange.endOffset = 0;

        if (selectionChangeListener != null)
            selectionChangeListener.onSelectionCleared();
    }

    /**
     * Rebinds every row, which also reapplies style and selection spans from the new document.
     */
    public void setDocument(DocumentAdapter adapter) {
        this.document = adapter;

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sets the background resource of the items and reads its padding.
     *
     */
    public void setItemBackground(final int itemBackground) {
        // Loads the drawable only to read its padding. A failed load, such as id 0 when the
        // attribute is missing, is swallowed and leaves the padding empty. Rows that already exist
        // keep their old background, because onCreateViewHolder applies it.
        this.itemBackground = itemBackground;
        this.itemPadding = new Rect();
        try {
            Drawable d = getResources().getDrawable(itemBackground);
            d.getPadding(this.itemPadding);
        } catch (Exception ignored) {
        }
    }

    public void setTypeface(final Typeface typeface) {
        this.typeface = typeface;
        this.adapter.notifyDataSetChanged();
    }

    public void setTextSize(final int textSize) {
        this.textSize = textSize;
        this.adapter.notifyDataSetChanged();
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls the position into view, then focuses its row if that row is already attached at this
     * point.
     */
    public void setSelection(int position) {
        layoutManager.scrollToPosition(position);

        View v = getTextViewAt(position);

        if (v != null) {
            v.requestFocus();
        }
    }

    /**
     * Hands callers the result of clone() and not the live field that drags and taps keep
     * changing.
     */
    public SelectionRange getSelectionRange() {
        return selectionRange.clone();
    }

    /**
     * Anchors the start thumb at the bottom of the line holding the start offset, then shifts it
     * left by a fifth of its width; a 50 px thumb moves 10 px. A row that is not attached gives
     * MIN_VALUE coordinates, which place the rect far off screen.
     */
    public Rect getStartSelectionThumbRect() {
        final int width = startThumb.getIntrinsicWidth(),
                height = startThumb.getIntrinsicHeight();
        final PointF linePosition = getLinePosition(selectionRange.startPosition, selectionRange.startOffset, TextViewEx.LineVerticalPos.BOTTOM);

        Rect rect = new Rect(
                (int) linePosition.x,
                (int) linePosition.y,
                (int) linePosition.x + width,
                (int) linePosition.y + height
        );

        rect.offset(-1 * width / 5, 0);

        return rect;
    }

    /**
     * Returns (position, offset) of the first line that reads as visible. When the line at the top
     * padding edge has its baseline at or above that edge, the next line is used instead, or
     * offset 0 of the next row if it was the row's last line. (-1,-1) means no row is attached.
     */
    public Pair<Integer, Integer> getFirstPosition() {
        final int position = getFirstVisiblePosition();
        final TextViewEx v = getTextViewAt(getFirstVisiblePosition());

        if (v != null) {
            // Converts the padding edge into row-local y so it can be compared with the row's own
            // line positions.
            final int lineForY = v.getLineForY(toLocalY(v, getPaddingTop()));
            //make sure the insets focused on the selected line instead of the above one
            if (v.getLinePosition(lineForY, TextViewEx.LineVerticalPos.BASE_LINE) <= getPaddingTop() - v.getTop()) {
                if (lineForY < v.getLineCount() - 1) {
                    return new Pair<>(position, v.getLineStart(lineForY + 1));
                } else {
                    return new Pair<>(position + 1, 0);
                }
            } else {
                return new Pair<>(position, v.getLineStart(lineForY));
            }
        }

        return new Pair<>(-1, -1);
    }

    /**
     * Returns the start offset of the line found at the bottom padding edge of the last attached
     * row, or (-1,-1) when no row is attached.
     */
    public Pair<Integer, Integer> getLastPosition() {
        final int position = getLastVisiblePosition();
        final TextViewEx v = getTextViewAt(getLastVisiblePosition());
        if (v != null) {
            final int lineForY = v.getLineForY(toLocalY(v, getHeight() - getPaddingBottom()));
            return new Pair<>(position, v.getLineStart(lineForY));
        }
        return new Pair<>(-1, -1);
    }
    
    /**
     * Joins the selected text of each row without separators, using the same start and end rules
     * as applySelectionSpans. Rows "abc" and "def" with a range (0,1)-(1,2) give "bc" + "de" =
     * "bcde".
     */
    public CharSequence getSelection() {
        if (selectionRange.isEmpty()) {
            return "";
        } else {
            SpannableStringBuilder selection = new SpannableStringBuilder();
            
            for (int i = selectionRange.startPosition; i <= selectionRange.endPosition; i++) {
                CharSequence line = document != null ? document.getItem(i) : "";
                int start = (i == selectionRange.startPosition) ? selectionRange.startOffset : 0;
                int end = (i == selectionRange.endPosition) ? selectionRange.endOffset : line.length();
                selection.append(line.subSequence(start, end));
            }
            
            return selection;
        }
    }

    /**
     * Uses the same anchor as the start thumb but shifts left by four fifths of the width (40 px
     * for a 50 px thumb), so most of the end thumb sits left of the end point.
     */
    public Rect getEndSelectionThumbRect() {
        final int width = endThumb.getIntrinsicWidth(),
                height = endThumb.getIntrinsicHeight();
        final PointF linePosition = getLinePosition(selectionRange.endPosition, selectionRange.endOffset, TextViewEx.LineVerticalPos.BOTTOM);

        Rect rect = new Rect(
                (int) linePosition.x,
                (int) linePosition.y,
                (int) linePosition.x + width,
                (int) linePosition.y + height
        );

        rect.offset(-4 * width / 5, 0);

        return rect;
    }

    public void setOnSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Always throws, so rows can come only from a DocumentAdapter through setDocument.
        throw new UnsupportedOperationException("Use SetDocument instead");
    }

    public void setOnSelectionClickListener(SelectionClickListener listener) {
        this.selectionClickListener = listener;
    }

    public void setOnURLClickListener(StringPredicate listener) {
        this.urlClickListener = listener;
    }

    /**
     * Adds the listener only if it is not already in the list, so the same listener is never
     * called twice for one event.
     */
    @Override
    public final void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        if (listeners.indexOf(listener) < 0)
            listeners.add(listener);
    }

    /**
     * Any key press while a selection is shown clears it and still passes the event on. Without a
     * selection, D-pad up and down scroll one line and are consumed. Key releases always go to
     * super.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (selectionActive) {
                selectionState = 0;
                clearSelection();
            } else {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return scroll(ScrollType.ARROW_UP);

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return scroll(ScrollType.ARROW_DOWN);
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Draws the thumbs after the children so they sit above the text. Any exception while drawing
     * them is swallowed, so the text is still drawn.
     */
    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        if (selectionActive) {
            try {
                final Rect startBounds = getStartSelectionThumbRect();
                startThumb.setBounds(startBounds);
                startThumb.draw(canvas);

                final Rect endBounds = getEndSelectionThumbRect();
                endThumb.setBounds(endBounds);
                endThumb.draw(canvas);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * While a thumb is held, moves are handled here and never reach the gesture detector.
     * Everything else goes to the detector and, if the detector does not consume it, to
     * RecyclerView's own scrolling.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) 
		{
			// Ends a thumb drag by reporting onSelectionFinished, but consumes the event only when
			// a listener is set. selectionState is left as it is until the next onDown.
			case MotionEvent.ACTION_UP:
			    if (selectionActive && selectionState != 0) 
			    {
				    if (null != selectionChangeListener) 
				    {
					    selectionChangeListener.onSelectionFinished();
					    return true;
				    }
			    }
			    break;
			case MotionEvent.ACTION_MOVE:
	            if (selectionActive && selectionState != 0) 
				{
				    final float x = event.getX(), y = event.getY();

					if (selectionState != 0) {
					    // Probes one line height above the finger, so the word being picked is not
					    // hidden under it.
					    final float ey = y - getLineHeight();
						final TextViewEx textView = (TextViewEx)findChildViewUnder((int)x, (int)ey);
			
						if (textView != null) {
						    int position = getChildAdapterPosition(textView);
						    int wordEdge = textView.getWordEdgeAt(toLocalX(textView, x),
						    		toLocalY(textView, ey), selectionState == 1);
			
						    if (wordEdge != -1) {
						        // Continues only when the word edge under the probe differs from
						        // the current end being dragged, so holding still causes no
						        // repaint and no callbacks.
						        if ((selectionState == 1 &&
						             (selectionRange.startPosition != position || selectionRange.startOffset != wordEdge)) ||
						            (selectionState != 1 &&
						             (selectionRange.endPosition != position || selectionRange.endOffset != wordEdge)))
						        {
						        	clearSelectionSpans();
						
						        	// Compares positions first and offsets only when the positions
						        	// match, so the start must stay before the end and the end
						        	// after the start. With the end at (4,12), dragging the start
						        	// to (4,10) gives -2 and is accepted; (4,12) gives 0 and is
						        	// rejected, so the range never becomes empty.
						        	if ((selectionState == 1 && (position - selectionRange.endPosition != 0 ? position - selectionRange.endPosition : wordEdge - selectionRange.endOffset) < 0) ||
						                     (selectionState == 2 && (position - selectionRange.startPosition != 0 ? position - selectionRange.startPosition : wordEdge - selectionRange.startOffset) > 0)) 
						            {
						
						                // Invalidates the thumb's old rect before the range
						                // changes and its new rect after, so both areas repaint.
						                invalidate(selectionState == 1 ? getStartSelectionThumbRect() : getEndSelectionThumbRect());

						                if (selectionState == 1) 
                                        {
                                            selectionRange.startPosition = position;
                                            selectionRange.startOffset = wordEdge;
                                        } 
                                        else 
                                        {
                                            selectionRange.endPosition = position;
                                            selectionRange.endOffset = wordEdge;
                                        }
                                        
                                        invalidate(selectionState == 1 ? getStartSelectionThumbRect() : getEndSelectionThumbRect());
                                        
                                        if (null != selectionChangeListener) 
                                        {
                                            selectionChangeListener.onSelectionChanged();
                                        }
                                    }
						            
						            // Runs even when the move was rejected, to restore the spans
						            // cleared above.
						            applySelectionSpans();
						        }
				            }
						}
			
						// The move is consumed even when the probe lands on no row, so a thumb
						// drag never scrolls the list.
						return true;
				    }
				}
	            break;
        }

        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * ViewHolder for TextPageAdapter.
     *
     */
    public static final class TextViewHolder
            extends RecyclerView.ViewHolder {

        public TextViewEx textView;

        public TextViewHolder(TextViewEx view) {
            super(view);

            this.textView = view;
        }
    }

    /**
     * Adapter for customized TextView-s.
     *
     */
    public static final class TextPageAdapter
            extends Adapter<TextViewHolder> {

        private final RecyclerLazyTextView owner;

        TextPageAdapter(RecyclerLazyTextView view)
        {
            this.owner = view;
        }

        /**
         * Reapplies every style field on each bind, because holders are recycled between rows.
         * Text is set as SPANNABLE so selection highlight spans can be attached, and rows inside
         * an active range are highlighted using the same offset rules as applySelectionSpans.
         */
        @Override
        public final void onBindViewHolder(TextViewHolder viewHolder, int position) {
            TextViewEx textView = viewHolder.textView;
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            textView.setPadding(
                    owner.itemPadding.left + owner.paddingLeft,
                    owner.itemPadding.top + owner.paddingTop,
                    owner.itemPadding.right + owner.paddingRight,
                    owner.itemPadding.bottom + owner.paddingBottom
            );

            if (owner.typeface != null) {
                textView.setTypeface(owner.typeface);
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.textSize);
            textView.setTextColor(owner.textColor);
            textView.setLineSpacing(owner.lineSpacingExtra, owner.lineSpacingMultiplier);

            //right align if RTL
            if (LayoutUtils.checkRtlLayout()) {
                textView.setGravity(Gravity.RIGHT);
            }

            // Setting text to TextViewEx
            final CharSequence str = owner.document.getItem(position);
            textView.setText(str, TextView.BufferType.SPANNABLE);

            if (owner.selectionActive && position >= owner.selectionRange.startPosition && position <= owner.selectionRange.endPosition) {
                int start = (position == owner.selectionRange.startPosition) ? owner.selectionRange.startOffset : 0;
                int end = (position == owner.selectionRange.endPosition) ? owner.selectionRange.endOffset : textView.getText().length();

                SelectionHighlightSpan span = owner.new SelectionHighlightSpan();
                textView.highlightRange(span, start, end);
            }
        }

        @Override
        public final int getItemCount() {
            // Zero rows while no document is set.
            if (null != owner.document) {
                return owner.document.getCount();
            }
            return 0;
        }

        @Override
        public final TextViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row takes itemBackground once here, so later setItemBackground calls reach only
            // rows created after them.
            final TextViewEx textView = new TextViewEx(owner.getContext());

            textView.setBackgroundResource(owner.itemBackground);

            return new TextViewHolder(textView);
        }

        @Override
        public final long getItemId(int position) {
            // Uses the adapter position itself as the row id.
            return position;
        }

    }

    /**
     * GestureListener for RecyclerLazyTextView
     *
     */

    private final class SelectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A touch within 15 px horizontally or 10 px vertically of a thumb starts dragging it; a
         * start thumb spanning x 100 to 150 is hit from 85 to 165. The start thumb is tested
         * first, so it wins where the two overlap. Any other touch resets selectionState and
         * offers the event to the listeners.
         */
        @Override
        public final boolean onDown(MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            if (selectionActive) {
                Rect startRect = getStartSelectionThumbRect();

                if (x >= startRect.left - 15 && x <= startRect.right + 15 &&
                    y >= startRect.top - 10 && y <= startRect.bottom + 10)
                {
                    selectionState = 1;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionStarted();
                    }

                    return true;
                } else if (x >= (startRect = getEndSelectionThumbRect()).left - 15 && x <= startRect.right + 15 &&
                        y >= startRect.top - 10 && y <= startRect.bottom + 10)
                {
                    selectionState = 2;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionStarted();
                    }

                    return true;
                }

                selectionState = 0;
            }

            for (GestureDetector.OnGestureListener listener : listeners) {
                if ((listener.onDown(event))) {
                    return true;
                }
            }

            return super.onDown(event);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            // A tap during a thumb drag is swallowed. With a non-empty selection, a tap outside it
            // clears the selection, and a tap inside goes to selectionClickListener if one is set.
            if (selectionActive) {
                if (selectionState != 0) {
                    return true;
                } else if (!selectionRange.isEmpty()) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final TextViewEx textView = (TextViewEx) findChildViewUnder((int) x, (int) y);
                    final Pair<Integer, Integer> position;

                    if (textView != null) {
                        position = new Pair<>(getChildAdapterPosition(textView), textView.getOffsetAt(toLocalX(textView, x), toLocalY(textView, y)));
                    } else {
                        position = new Pair<>(-1, -1);
                    }

                	// Compares (row, offset) pairs like the drag code does. For a range
                	// (2,5)-(4,3), a tap at (3,0) is inside and (4,7) is outside. A tap over no
                	// row gives (-1,-1), which is outside any range.
                	final boolean isIn = position.first >= selectionRange.startPosition &&
                			(position.first - selectionRange.startPosition != 0 ? true : position.second >= selectionRange.startOffset) &&
                			position.first <= selectionRange.endPosition &&
                			(position.first - selectionRange.endPosition != 0 ? true : position.second <= selectionRange.endOffset);

                    if (!isIn) {
                        clearSelection();

                        return true;
                    } else if (selectionClickListener != null) {
                        selectionClickListener.onSelectionClick();

                        return true;
                    }
                }
            } else if (urlClickListener != null) {
                final float x = event.getX();
                final float y = event.getY();
                final TextViewEx textView = (TextViewEx) findChildViewUnder((int) x, (int) y);
                final Pair<TextView, URLSpan[]> element;

                if (textView != null) {
                    element = new Pair<>(textView, textView.getSpansAtPoint(toLocalX(textView, x), toLocalY(textView, y), URLSpan.class));
                } else {
                    element = null;
                }

                // Only the first URLSpan at the point is offered; if the listener rejects it, the
                // tap goes on to the registered listeners.
                if (element != null && element.second != null && element.second.length > 0
                        && urlClickListener.accepts(element.second[0].getURL())) {
                    return true;
                }
            }

            for (GestureDetector.OnGestureListener listener : listeners) {
                if ((listener.onSingleTapUp(event))) {
                    return true;
                }
            }

            return super.onSingleTapUp(event);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Claims scroll gestures while a thumb is held so the registered listeners never see
            // them.
            if (selectionActive && selectionState != 0) {
                return true;
            }

            for (GestureDetector.OnGestureListener listener : listeners) {
                if ((listener.onScroll(e1, e2, distanceX, distanceY))) {
                    return true;
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (selectionActive && selectionState != 0) {
                return true;
            }

            for (GestureDetector.OnGestureListener listener : listeners) {
                if ((listener.onFling(e1, e2, velocityX, velocityY))) {
                    return true;
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            // Starts a selection, or replaces the current one when no thumb is held. A long press
            // during a thumb drag does nothing.
            if (!selectionActive) {
                selectAt(event.getX(), event.getY());
            } else if (selectionActive && selectionState == 0) {
                clearSelection();
                selectAt(event.getX(), event.getY());
            }
        }
    }

    /**
     * A separate span class lets removeSpans drop selection highlights without touching other
     * BackgroundColorSpans in the document text.
     */
    public final class SelectionHighlightSpan extends BackgroundColorSpan {

        public SelectionHighlightSpan() {
            super(selectionColor);
        }

        @Override
        public final int getBackgroundColor() {
            return RecyclerLazyTextView.this.selectionColor;
        }
    }
	
	/**
	 * Converts an x in this view's coordinates to row-local x; x 300 on a row whose left is 20
	 * gives 280. toLocalY does the same with the row's top.
	 */
	public final float toLocalX(TextViewEx textView, float x) {
	    return x + getScrollX() - textView.getLeft();
    }

    public final float toLocalY(TextViewEx textView, float y) {
	    return y + getScrollY() - textView.getTop();
    }
}
