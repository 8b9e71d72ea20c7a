/*
 * Shows one page of a PageTextAdapter at a time in a vertically scrolling TextViewEx, with word
 * selection, drawn overlays and gesture forwarding. showPage loads the page text, clamping the
 * index to the valid range. A long press selects the word under the finger. A later touch-down on
 * a thumb sets selectionMode. Move events then drag that end of the range along word boundaries
 * inside the selected story, and the up event reports the end of the drag. The selection fields
 * are shared by the touch handlers, draw and the listeners. setDocument must be called before
 * showing pages or selecting, since those paths dereference the adapter. Gestures the selection
 * logic does not consume go to the registered listeners in order, and the first one to return true
 * consumes the event.
 */
package org.valrito.noorreader.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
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
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.ArrayList;

import org.valrito.android.text.LayoutUtils;
import org.valrito.android.widget.DocumentView;
import org.valrito.android.widget.TextViewEx;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.util.Language;

import unnamed.DocumentAdapter;
import unnamed.PageTextAdapter;
import unnamed.PageTrackListener;
import unnamed.PageViewStyleables;
import unnamed.SelectionChangeListener;
import unnamed.SelectionClickListener;
import unnamed.StringChecks;
import unnamed.StringPredicate;

/**
 * Displays a single text page.
 */
public class PageView extends ScrollView implements DocumentView {
	
	/**
	 * Draws above the page content.
	 */
	public static interface PageOverlay {
		/**
		 * Called from draw after the scroll content, in list order, and before the selection
		 * thumbs, so overlays sit above the text.
		 */
		void drawOverlay(Canvas canvas);
	}
	
	/**
	 * Values of selectionMode: which thumb, if any, the current drag moves. GestureHandler.onDown
	 * sets it.
	 */
	private static final int NO_SELECTION = 0;
	private static final int START_SELECTION_THUMB = 1;
	private static final int END_SELECTION_THUMB = 2;
	
	/**
	 * Null by default; draw skips overlays until a list is assigned.
	 */
	public ArrayList<PageOverlay> overlays;

	public TextViewEx textView;
	
	public int selectionMode = NO_SELECTION;
	/**
	 * Set by selectAt after a non-empty word is found, and reset by clearSelection. While it is
	 * true, draw paints both thumbs.
	 */
	public boolean selectionActive;
	/**
	 * Character offsets into the page text, used as an inclusive start and an exclusive end by
	 * getSelection's subSequence. A drag only accepts a start below end or an end above start, so
	 * the range never inverts.
	 */
	public TextViewEx.TextRange selectionRange;
	/**
	 * The story that holds the selection start; thumb drags are confined to this story's bounds on
	 * the current page.
	 */
	public Story selectionStory;
	public BreakIterator wordIterator;
	
	/**
	 * Used by every SelectionSpan. It stays 0 if the attribute is absent; WHITE is used only when
	 * the attribute is present but cannot be read as a color.
	 */
	public int highlightColor;
	
	public Drawable startThumbDrawable;
	public Drawable endThumbDrawable;
	
	/**
	 * -1 means no page has been shown yet, so the first showPage(0) is not rejected as the same
	 * page.
	 */
	public int currentPage = -1;
	public PageTextAdapter document;

	public GestureDetector gestureDetector;
	public ScaleGestureDetector scaleDetector;
	public ArrayList<GestureDetector.OnGestureListener> gestureListeners;
	public ArrayList<ScaleGestureDetector.OnScaleGestureListener> scaleListeners;
	
	public PageTrackListener pageTrackListener;
	public SelectionChangeListener selectionListener;
	public SelectionClickListener selectionClickListener;
	public StringPredicate urlClickListener;
	
	/**
	 * 1 keeps the font's natural line height; applyLineSpacing turns the multiplier into extra
	 * pixels.
	 */
	public float lineSpacingMultiplier = 1f;
	
	public PageView(final Context context){
		this(context, null);
	}
	
	public PageView(final Context context, final AttributeSet attrs){
		super(context, attrs, 0);
		
		final TypedArray ta = context.obtainStyledAttributes(attrs, PageViewStyleables.PageView);
		// getIndexCount covers only the attributes actually set, so unset ones keep their field
		// defaults.
		final int N = ta.getIndexCount();
		try{
			for (int i = 0; i < N; ++i) {
			    final int attr = ta.getIndex(i);
			    switch (attr) {
					case R.styleable.PageView_pageHighlightColor:
						highlightColor = ta.getColor(attr, Color.WHITE);
						break;
			        case R.styleable.PageView_pageThumbStart:
			        	startThumbDrawable = ta.getDrawable(attr);
			            break;
			        case R.styleable.PageView_pageThumbEnd:
			        	endThumbDrawable = ta.getDrawable(attr);
			            break;
			    }
			}
			
			// Both thumbs are required. The constructor throws after the finally block has
			// recycled the array.
			if(endThumbDrawable == null || startThumbDrawable == null)
				throw new NullPointerException("textSelectionThumbnail attribute of "+PageView.class+" is not defined!");
		}
		finally{
			ta.recycle();
		}
		
		// Filling the viewport stretches the text view to at least the view's height, which lets
		// centered gravity on unavailable pages take effect vertically.
		setFillViewport(true);

		textView = new TextViewEx(context);
		addView(textView);

		// Edits the params object that addView created: full width and wrap height, so long text
		// grows past the viewport and the ScrollView can scroll it.
		ViewGroup.LayoutParams l = textView.getLayoutParams();
		l.width = ViewGroup.LayoutParams.MATCH_PARENT;
		l.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		setFadingEdgeLength(0);

		selectionActive = false;
		selectionRange = new TextViewEx.TextRange();
		wordIterator = BreakIterator.getWordInstance();
		
		gestureDetector = new GestureDetector(context, new GestureHandler());
		gestureListeners = new ArrayList<GestureDetector.OnGestureListener>();

		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleHandler());
		scaleListeners = new ArrayList<ScaleGestureDetector.OnScaleGestureListener>();
	}
	
	@Override
	public final void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		// Duplicates are ignored, and registration order decides which listener gets the first
		// chance to consume an event.
		if(gestureListeners.indexOf(listener) < 0)
			gestureListeners.add(listener);
	}

	public final void applyLineSpacing() {
		Paint p = textView.getPaint();
		if(p != null) {
			// getFontMetricsInt(null) returns the font's recommended line spacing in pixels. With
			// 20 px and a multiplier of 1.5, 20*1.5-20 = 10 px is added; a multiplier of 1 adds
			// nothing.
			float spacing = p.getFontMetricsInt(null);
			spacing = spacing * lineSpacingMultiplier - spacing; 
			textView.setLineSpacing(spacing, 1f);
		}
	}
	
	public final PointF getCharPosition(int index, TextViewEx.LineVerticalPos pos) {
		// The point is local to the text view, so it is shifted by the text view's position to get
		// scroll-content coordinates.
		PointF p = textView.getCursorPointAt(index, pos);
		p.offset(textView.getLeft(), textView.getTop());
		return p;
	}
	
	public Rect getStartSelectionThumbRect() {
		int w = startThumbDrawable.getIntrinsicWidth();
		int h = startThumbDrawable.getIntrinsicHeight();
		// The thumb hangs below the line holding the start character and is shifted left by a
		// fifth of its width, e.g. 8 px for a 40 px drawable.
		PointF lep = getCharPosition(selectionRange.start, TextViewEx.LineVerticalPos.BOTTOM);
		Rect r = new Rect((int)lep.x, (int)lep.y, (int)lep.x + w, (int)lep.y + h);
		r.offset(-w / 5, 0);
		return r;
	}
	
	public Rect getEndSelectionThumbRect() {
		int w = endThumbDrawable.getIntrinsicWidth();
		int h = endThumbDrawable.getIntrinsicHeight();
		// The end thumb is shifted left by four fifths of its width, e.g. 32 px for 40 px, so most
		// of it lies before the end character.
		PointF lep = getCharPosition(selectionRange.end, TextViewEx.LineVerticalPos.BOTTOM);
		Rect r = new Rect((int)lep.x, (int)lep.y, (int)lep.x + w, (int)lep.y + h);
		r.offset(-w * 4 / 5, 0);
		return r;
	}

	@Override
	public boolean canScroll(ScrollType direction) {
		switch (direction) {
			case ARROW_UP: return arrowScroll(FOCUS_UP);
			case ARROW_DOWN: return arrowScroll(FOCUS_DOWN);
			case PAGE_UP: return pageScroll(FOCUS_UP);
			case PAGE_DOWN: return pageScroll(FOCUS_DOWN);
			case HOME: return fullScroll(FOCUS_UP);
			case END: return fullScroll(FOCUS_DOWN);
			case NEXT_PAGE: return showPage(getCurrentPagePos() + 1);
			case PREV_PAGE: return showPage(getCurrentPagePos() - 1);
		}
		
		return false;
	}
	
	@Override
	public boolean scroll(ScrollType direction) {
		// Only reports whether movement in a direction is possible, without moving; it returns
		// false before a document is set.
		if(document == null) return false;
		
		final int height = this.getHeight();
		final int padding = this.getPaddingTop() + this.getPaddingBottom();
		// page length
		final int pageLength = height - padding;
		switch (direction) {
			case ARROW_UP: return getScrollY() > 0;
			case ARROW_DOWN: return textView.getBottom() - getScrollY() > this.getHeight();
			case PAGE_UP: return getScrollY() >= pageLength;
			case PAGE_DOWN: return textView.getHeight() - (getScrollY() + pageLength) >= pageLength;
			// HOME and END compare the page index, not the scroll offset.
			case HOME: return currentPage > 0;
			case END: return currentPage < document.getCount() - 1;
			case NEXT_PAGE: return getCurrentPagePos() < document.getCount() - 1;
			case PREV_PAGE: return getCurrentPagePos() > 0;
		}
		
		return false;
	}
	
	private int getLineHeight() {
		return textView.getLineHeight();
	}
	
	@Override
	public boolean pageScroll(int direction) {
		boolean up = (direction == FOCUS_UP);
		// Scrolls one line less than the view height so the last visible line stays on screen,
		// e.g. 800 - 40 = 760 px.
		int height = getMeasuredHeight() - getLineHeight();
		if (up) {
			smoothScrollBy(0, -height);
		} else {
			smoothScrollBy(0, height);
		}
		return true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// draw overlays
		if(overlays != null)
			for(PageOverlay overlay: overlays)
				overlay.drawOverlay(canvas);
		
		// Thumbs are drawn only while a selection exists, and after super.draw so they sit above
		// the text and overlays.
		if(!selectionActive) return;
		
		try {
			// draw start thumb
			Rect startRect = getStartSelectionThumbRect();
			startThumbDrawable.setBounds(startRect);
			startThumbDrawable.draw(canvas);
			// draw end thumb
			Rect endRect = getEndSelectionThumbRect();
			endThumbDrawable.setBounds(endRect);
			endThumbDrawable.draw(canvas);
		}
		catch (Exception e) {
			// thumbs are skipped when they cannot be drawn
		}
	}

	public void setJustifyEnabled(boolean mode) {
		throw new UnsupportedOperationException("this feature is not implemented yet!");
	}

	public void setLineSpacing(float multipler) {
		this.lineSpacingMultiplier = multipler;
		applyLineSpacing();
	}
	
	public void setOnPageTrackListener(PageTrackListener pageTrackListener) {
		this.pageTrackListener = pageTrackListener;
	}
	
	public void setOnSelectionChangeListener(SelectionChangeListener listener) {
		selectionListener = listener;
	}
	
	public void setOnSelectionClickListener(SelectionClickListener listener) {
		selectionClickListener = listener;
	}
	
	public void setOnURLClickListener(StringPredicate listener) {
		urlClickListener = listener;
	}
	
	public void setTextSize(int size) {
		// The size is taken in raw pixels. Spacing is recomputed because it derives from the new
		// font metrics.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		applyLineSpacing();
	}
	
	public void setTypeface(Typeface typeface) {
		textView.setTypeface(typeface);
		applyLineSpacing();
	}
	
	public final void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	public final float toContentX(float x) {
		// Converts a view x into text-view x by adding the scroll offset and removing the text
		// view's left position; toContentY does the same vertically.
		return x + getScrollX() - textView.getLeft();
	}
	
	public final float toContentY(float y) {
		return y + getScrollY() - textView.getTop();
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) return super.onTouchEvent(event);
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The end of a thumb drag is reported and consumed only when a listener is set;
				// otherwise the up event falls through to the detectors.
				if(selectionActive && selectionMode != NO_SELECTION) {
					if(selectionListener != null) {
						selectionListener.onSelectionFinished();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(selectionActive && selectionMode != NO_SELECTION) {
					float x = toContentX(event.getX());
					// offset the touch point by one line upwards
					float y = toContentY(event.getY() - getLineHeight());
					
					Integer pos = textView.getOffsetAt(x, y);

					CharSequence t = textView.getText();
					
					// Out-of-range offsets are ignored, but the move is still consumed so the page
					// does not scroll during a drag.
					if(t.length() <= 0 || pos < 0 || pos > t.length()) return true;
					
					// keep the selection inside the current story
					TextViewEx.TextRange r = document.getStoryBounds(currentPage, selectionStory);
					// A null story range, or an offset outside it, leaves the selection unchanged.
					if(r == null || !(pos >= r.start && pos <= r.end)) return true;
					
					// The iterator text is reset on every move so its offsets match the text
					// currently shown.
					wordIterator.setText(t.toString());
					
					// Inside a word, with bounds s and e, the start thumb snaps to e and the end
					// thumb to s, unless a selection end already sits on s or e. For a word at
					// 10..15 and a range of 3..20, dragging the start thumb to 12 yields 15.
					if(pos < t.length() && !wordIterator.isBoundary(pos)) {
						int s = Math.max(0, wordIterator.preceding(pos));
						int e = Math.min(t.length(), wordIterator.following(pos));
						
						if(selectionRange.start != s && selectionRange.start != e
						&& selectionRange.end != s && selectionRange.end != e) {
							// snap to a word boundary
							if(selectionMode == START_SELECTION_THUMB)
								pos = e;
							else
								pos = s;
						}
					}

					// Only the text end or a word boundary updates the range, and start must stay
					// below end, so the selection never becomes empty.
					if(pos == t.length() || (pos >= 0 && pos < t.length() && wordIterator.isBoundary(pos))) {
						if(selectionMode == START_SELECTION_THUMB && pos < selectionRange.end) {
							// Invalidating before and after the change repaints both the old and
							// the new thumb area.
							invalidate(getStartSelectionThumbRect());
							selectionRange.start = pos;
							invalidate(getStartSelectionThumbRect());
							if(selectionListener != null)
								selectionListener.onSelectionChanged();
						} else if(selectionMode == END_SELECTION_THUMB && pos > selectionRange.start) {
							invalidate(getEndSelectionThumbRect());
							selectionRange.end = pos;
							invalidate(getEndSelectionThumbRect());
							if(selectionListener != null)
								selectionListener.onSelectionChanged();
						}
						
						// refresh the selection highlight
						textView.removeSpans(SelectionSpan.class);
						textView.highlightRange(new SelectionSpan(), selectionRange.start, selectionRange.end);
					}
					
					return true;
				}
				break;
		}
		
		// The scale detector sees every remaining event; its result does not stop the gesture
		// detector from seeing it too.
		scaleDetector.onTouchEvent(event);
		
		if(gestureDetector.onTouchEvent(event)) return true;
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// While a selection exists, any key press clears it and still dispatches normally.
		// Otherwise DPAD up and down are handled by canScroll, and its result is returned without
		// further dispatch.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(selectionActive) {
				selectionMode = NO_SELECTION;
				clearSelection();
			} else {
				switch(event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						return canScroll(ScrollType.ARROW_UP);
						
					case KeyEvent.KEYCODE_DPAD_DOWN:
						return canScroll(ScrollType.ARROW_DOWN);
				}
			}
		} 
		return super.dispatchKeyEvent(event);
	}

	/**
	 * getBackgroundColor reads highlightColor at draw time, so existing spans follow later changes
	 * to the field.
	 */
	public final class SelectionSpan extends BackgroundColorSpan {

		public SelectionSpan(){
			super(highlightColor);
		}
		
		@Override
		public int getBackgroundColor() {
			return highlightColor;
		}
		
	}

	@Override
	public boolean isReady() {
		// Returns true when no document is set; otherwise returns the adapter's isRightToLeft
		// result.
		if(document == null) return true;
		return document.isRightToLeft();
	}
	
	public final void setDocument(DocumentAdapter document) {
		// Only a PageTextAdapter is accepted; any other adapter throws IllegalArgumentException.
		if(document instanceof PageTextAdapter)
			this.document = (PageTextAdapter)document;
		else
			throw new IllegalArgumentException("input document must be instance of DocumentPagerAdapter!");
	}

	public final int getCurrentPagePos() {
		return currentPage;
	}
	
	/**
	 * Retrieves the current page and its vertical scroll offset in pixels.
	 * @return {@link Pair}(pageNum, verticalOffset)
	 */
	public final Pair<Integer, Integer> getCurrentPagePositionPixel() {
		// toContentY(0) is the scroll offset minus the text view's top, i.e. how far into the text
		// the viewport's top edge lies.
		return new Pair<Integer, Integer>(getCurrentPagePos(), (int)toContentY(0));
	}
	
	public final Story getSelectionStory() {
		return selectionStory;
	}
	
	public final CharSequence getText() {
		return textView.getText();
	}
	
	public final TextViewEx.TextRange getSelectionRange() {
		return new TextViewEx.TextRange(selectionRange.start, selectionRange.end);
	}
	
	public final CharSequence getSelection(){
		// An empty range returns "". Otherwise the text comes from the adapter at the current
		// page's position, so the offsets assume it matches the text view's content.
		if(selectionRange.end <= selectionRange.start) return "";
		
		int page = document.getPage(getCurrentPagePos()).getPosition();
		CharSequence t = document.getPageText(page);
		return t.subSequence(selectionRange.start, selectionRange.end);
	}
	
	public int getFirstPosition() {
		float y = toContentY(getPaddingTop());
		// Returns the first offset of the line at the top padding edge; getLastPosition likewise
		// returns the start of the line at the bottom edge, not its last character.
		int l = textView.getLineForY(y);

		return textView.getLineStart(l);
	}
	
	public int getLastPosition() {
		float y = toContentY(getHeight() - getPaddingBottom());
		int l = textView.getLineForY(y);

		return textView.getLineStart(l);
	}
	
	@Override
	public View getView() {
		return this;
	}
	
	public final boolean showPage(final int p) {
		// Asking for the current index returns false without reloading; reloadText refreshes the
		// same page.
		if(document == null || p == currentPage) return false;
		
		final int old = currentPage;
		// Clamping comes after the equality check. On page 4 of 5, a request for 7 clamps to 4,
		// reloads it and returns true, and the selection is kept because old equals n.
		final int n = Math.min(Math.max(0, p), document.getCount() - 1);
		
		// scroll to the beginning of the text
		scrollTo(0, 0);
		
		// This local DocumentInfo hides the adapter field, which is reached through this.document
		// below.
		final DocumentInfo document = this.document.document;
		
		final CharSequence text = this.document.getPageText(n);
		
		// Unavailable pages show the adapter's text centered, with no placeholder image.
		if(!this.document.isPageAvailable(n)) {
			textView.setGravity(Gravity.CENTER);
			textView.setText(text, TextView.BufferType.SPANNABLE);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			// Right gravity is used only when the document language is right-to-left and
			// LayoutUtils.checkRtlLayout agrees; otherwise START.
			if(document != null && document.getLanguage().isRtlContext() && LayoutUtils.checkRtlLayout())
				textView.setGravity(Gravity.RIGHT);
			else
				textView.setGravity(Gravity.START);
			
			textView.setText(text, TextView.BufferType.SPANNABLE);
			
			// An empty page gets a placeholder drawable above the text, with a separate resource
			// when the app language is ar.
			if(StringChecks.isEmpty(text.toString()))
				textView.setCompoundDrawablesWithIntrinsicBounds(0,
						Configuration.getInstance().getLanguage() == Language.ar ? R.drawable.empty_ar : R.drawable.empty, 
								0, 0);
			else
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// A selection survives only when the clamped page equals the previous one.
		if(old != n) clearSelection();
		
		currentPage = n;
		
		if(pageTrackListener != null)
			pageTrackListener.onPageChanged(n);
		
		return true;
	}
	
	public final void reloadText() {
		try {
			// If reading the page text fails, the old text stays and the view is only redrawn.
			Spanned text = document.getPageText(currentPage);
			textView.setText(text, TextView.BufferType.SPANNABLE);
		} catch (Exception e) {
			invalidate();
		}
	}
	
	/**
	 * Resets to an empty range and an undefined story, removes the highlight and notifies the
	 * listener, even when nothing was selected.
	 */
	public final void clearSelection() {
		selectionActive = false;
		selectionRange.start = 0;
		selectionRange.end = 0;
		
		selectionStory = Story.Undefined;
		
		textView.removeSpans(SelectionSpan.class);
		
		invalidate();
		
		if(selectionListener != null)
			selectionListener.onSelectionCleared();
		
	}
	
	/**
	 * Selects the word at the given view coordinates and highlights it.
	 */
	public final void selectAt(float x, float y) {
		x = toContentX(x);
		y = toContentY(y);
		
		TextViewEx.TextRange r = textView.getWordRangeAt(x, y);
		// An empty word range leaves any existing selection untouched.
		if(r.end > r.start){
			selectionRange.start = r.start;
			selectionRange.end = r.end;
			// The story is looked up at the word start; later drags are confined to its bounds.
			selectionStory = document.findStoryAt(currentPage, r.start);
			
			textView.removeSpans(SelectionSpan.class);
			textView.highlightRange(new SelectionSpan(), selectionRange.start, selectionRange.end);
			
			invalidate(getStartSelectionThumbRect());
			invalidate(getEndSelectionThumbRect());
			
			selectionActive = true;
			
			if(selectionListener != null)
				selectionListener.onSelectionFinished();
		}
	}

	public final class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The first scale listener that returns true consumes the event.
			for(ScaleGestureDetector.OnScaleGestureListener l: scaleListeners)
				if(l.onScale(detector))
					return true;

			return super.onScale(detector);
		}
		
	}
	
	public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Defines gap buffer for {@link #onDown(MotionEvent)}
		 */
		private static final int BUFFER = 15;
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Scroll offsets are added to match the content coordinates that the thumb rects use.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY() + getScrollY();
			
			// determine if start thumb rectangle is touched
			if(selectionActive) {
				// The start thumb is tested first, so where the two hit areas overlap the start
				// thumb wins.
				Rect r = getStartSelectionThumbRect();
				if(x >= r.left - BUFFER && x <= r.right + BUFFER) {
					if(y >= r.top - 10 && y <= r.bottom + 10) {
						selectionMode = START_SELECTION_THUMB;
						if(selectionListener != null)
							selectionListener.onSelectionStarted();
						return true;
					}
				}
				
				// determine if end thumb rectangle is touched
				r = getEndSelectionThumbRect();
				if(x >= r.left - BUFFER && x <= r.right + BUFFER) {
					if(y >= r.top - 10 && y <= r.bottom + 10) {
						selectionMode = END_SELECTION_THUMB;
						if(selectionListener != null)
							selectionListener.onSelectionStarted();
						return true;
					}
				}
				
				// A touch away from both thumbs ends any drag mode but keeps the selection.
				selectionMode = NO_SELECTION;
			}
			
			// find who should handle(consume) this event
			for(GestureDetector.OnGestureListener listener: gestureListeners)
				if(listener.onDown(e)) return true;
			
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// During a thumb drag, flings and scrolls are consumed so the page stays still.
			if(selectionActive && selectionMode != NO_SELECTION)
				return true;
			
			for(GestureDetector.OnGestureListener listener: gestureListeners)
				if(listener.onFling(e1, e2, velocityX, velocityY))
					return true;
			
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// A long press without a drag replaces the current selection with the word under the
			// finger; during a drag it does nothing.
			if(selectionActive && selectionMode == NO_SELECTION){
				clearSelection();
				selectAt(e.getX(), e.getY());
			} else if(!selectionActive)
				selectAt(e.getX(), e.getY());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			if(selectionActive && selectionMode != NO_SELECTION)
				return true;
			
			for(GestureDetector.OnGestureListener listener: gestureListeners)
				if(listener.onScroll(e1, e2, distanceX, distanceY))
					return true;
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// With a selection, a tap outside the range clears it and a tap inside goes to the
			// click listener. The end offset counts as inside.
			if(selectionActive){
				if(selectionMode != NO_SELECTION) return true;
				
				if(selectionRange.end > selectionRange.start){
					float x = e.getX();
					float y = e.getY();
					
					int s = textView.getOffsetAt(toContentX(x), toContentY(y));
					if(!(s >= selectionRange.start && s <= selectionRange.end)){
						clearSelection();
						return true;
					} else {
						if(selectionClickListener != null) {
							selectionClickListener.onSelectionClick();
							return true;
						}
					}
				}
			} else if(urlClickListener != null) {
				float x = e.getX();
				float y = e.getY();
				
				URLSpan[] span = textView.getSpansAtPoint(toContentX(x), toContentY(y), URLSpan.class);
				// Links are checked only when no selection exists. Only the first URLSpan at the
				// point is offered, and a false answer lets the gesture listeners see the tap.
				if(span != null && span.length > 0 && urlClickListener.accepts(span[0].getURL()))
					return true;
			}
			
			for(GestureDetector.OnGestureListener listener: gestureListeners)
				if(listener.onSingleTapUp(e))
					return true;
			
			return super.onSingleTapUp(e);
		}

	}

}
