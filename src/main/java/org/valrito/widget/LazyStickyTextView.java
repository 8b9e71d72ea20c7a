/*
 * Shows a paged document as a scrolling list with a sticky header per page, and adds word
 * selection with draggable thumbs, link taps, page marks and key scrolling on top of it.
 * PageAdapter turns each document page into a TextViewEx styled from this view's fields, and
 * builds a header with the page label and a page-mark toggle backed by LibraryService. Touches go
 * through touchListener, which moves a dragged selection thumb itself and otherwise feeds the
 * scale and gesture detectors; their dispatchers handle selection and URL taps before passing
 * events on to registered listeners. The selection is a SelectionRange of item and offset pairs.
 * It is highlighted directly on on-screen rows, re-applied by getView as rows are rebuilt, and its
 * thumbs are painted by a draw listener on the wrapped list. The list stays empty until
 * setFlowTextDocument supplies a document, and scroll changes and jumps are reported to an
 * ItemTrackListener from a posted runnable.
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
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.extended.TextViewEx;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryService;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.AttrIds;
import unnamed.Book;
import unnamed.DocumentAdapter;
import unnamed.FieldType;
import unnamed.FlowTextDocument;
import unnamed.FlowTextView;
import unnamed.HeaderProvider;
import unnamed.LayoutUtils;
import unnamed.ListItemView;
import unnamed.Page;
import unnamed.Section;
import unnamed.TextFormatter;
import unnamed.WrappedListView;

/**
 * Interface to the FlowTextView for implementing text selection, moving and scrolling over the text by navigation keys
 * , displaying text with different text size and other text properties.
 */
public class LazyStickyTextView extends StickyListHeadersListView implements AbsListView.OnScrollListener, FlowTextView {

    private int selectionColor;
    /**
     * Color handed to TextViewEx.highlightRange, both when getView rebuilds a row and when
     * highlightItem updates an on-screen row, so both paths paint the selection the same way.
     */
    private int selectionHighlightColor;
    /**
     * The resource ids are only used to load the thumb drawables that are painted on each draw.
     * The Drawable fields below are only used for their intrinsic width and height when the thumb
     * bounds are computed.
     */
    private int endThumbResId;
    private int startThumbResId;
    private Drawable endThumbDrawable;
    private Drawable startThumbDrawable;
    private boolean justifyEnabled;
    /**
     * Created once in the constructor and never replaced; every style setter calls
     * notifyDataSetChanged on it so that getView re-applies the stored settings to the rows.
     */
    private PageAdapter adapter;
    private FlowTextDocument document;
    /**
     * Gates all selection behaviour: gestures, drag handling, highlighting in getView and thumb
     * drawing. startSelection sets it only for a non-empty word range, and clearSelection resets
     * it.
     */
    private boolean selectionActive;
    /**
     * Always a live object; clearSelection zeroes it rather than dropping it, and
     * getSelectionRange hands out copies so callers cannot change it.
     */
    private SelectionRange selectionRange;
    private FlowTextView.SelectionChangeListener selectionListener;
    private FlowTextView.SelectionClickListener selectionClickListener;
    private FlowTextView.UrlClickListener urlClickListener;

    private Typeface typeface;
    private int textColor;
    private int headerTextColor;
    private int textSize;
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;
    private int extraPaddingLeft;
    private int extraPaddingRight;
    private int extraPaddingTop;
    private int extraPaddingBottom;
    /**
     * One shared iterator; getWordRangeAt and extendSelection call setText on it before every use,
     * so it holds no state between calls.
     */
    private BreakIterator wordBreakIterator;

    // Selection drag state
    private int selectionDragHandle = 0;

    /**
     * Both detectors are fed only from touchListener, and only for events that a selection-thumb
     * drag has not already consumed.
     */
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Checked in insertion order after the built-in handling, and the first listener that returns
     * true stops the dispatch. addGestureListener and addScaleGestureListener skip a listener that
     * is already in the list.
     */
    private List<GestureDetector.OnGestureListener> gestureListeners;
    private List<ScaleGestureDetector.OnScaleGestureListener> scaleGestureListeners;

    /**
     * Receives gestures from gestureDetector. Selection and URL handling comes first, then the
     * registered listeners, then the SimpleOnGestureListener default.
     */
    class GestureDispatcher extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // While a thumb is being dragged the tap is consumed. Otherwise, with a non-empty
            // selection, a tap outside it clears the selection, and a tap inside it goes to
            // selectionClickListener, whose result is returned.
            if (selectionActive) {
                if (selectionDragHandle != 0) {
                    return true;
                }
                // A tap outside selection should clear selection
                if (!selectionRange.isEmpty()) {
                    Pair<Integer, Integer> pos;

                    // When no row lies under the point, the item index is the list's invalid
                    // position (-1), which lies before any range start, so such a tap clears the
                    // selection.
                    pos = getPositionAt(e.getX(), e.getY());
                    if (!selectionRange.contains(pos.first, pos.second)) {
                        clearSelection();
                        return true;
                    }

                    if (selectionClickListener != null) {
                        return selectionClickListener.onSelectionClick(e.getX(), e.getY());
                    }
                }

            } else {
                // URL taps are checked only when no selection is active. If the URL listener
                // returns false, the tap still reaches the general listeners.
                if (urlClickListener != null) {
                    Pair<TextView, URLSpan> urlPair = getUrlSpanAt(e.getX(), e.getY());

                    if (urlPair != null) {
                        TextView v = urlPair.first;
                        URLSpan span = urlPair.second;

                        if (urlClickListener.onUrlClick(span.getURL(), v)) {
                            return true;
                        }
                    }
                }
            }

            for (GestureDetector.OnGestureListener gl : gestureListeners) {
                if (gl.onSingleTapUp(e)) {
                    return true;
                }
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Besides the MOVE events consumed by touchListener, the UP event reaches the detector
            // during a drag when no selectionListener is set; this guard keeps a fling detected on
            // that UP from scrolling the list.
            if (selectionActive && selectionDragHandle != 0) { // ignore fling if user is dragging a selection marker
                return true;
            }

            for (GestureDetector.OnGestureListener gl : gestureListeners) {
                if (gl.onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Same guard as in onFling, so a scroll gesture cannot move the list while a thumb
            // follows the finger.
            if (selectionActive && selectionDragHandle != 0) { // ignore scroll if user is dragging a selection marker
                return true;
            }

            for (GestureDetector.OnGestureListener gl : gestureListeners) {
                if (gl.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Hit-tests the thumbs with a margin of 15 pixels left and right and 10 pixels above
            // and below. For a start thumb at left 100, right 140, top 200 and bottom 240, a touch
            // with x in 85..155 and y in 190..250 grabs it.
            int x, y;

            x = (int) e.getX();
            y = (int) e.getY();

            if (selectionActive) {
                Rect selectionMarkerRect;

                // Check for start selection marker
                selectionMarkerRect = getStartSelectionThumbRect();
                if (x >= selectionMarkerRect.left - 15 && x <= selectionMarkerRect.right + 15 &&
                        y >= selectionMarkerRect.top - 10 && y <= selectionMarkerRect.bottom + 10) {
                    // Handle code 1 marks the start thumb and 2 the end thumb; extendSelection and
                    // onLongPress read it. The start thumb is tested first, so it wins where the
                    // two hit areas overlap.
                    selectionDragHandle = 1;
                    if (selectionListener != null) {
                        selectionListener.onSelectionDragStart();
                    }
                    return true;
                }

                // Check for end selection marker
                selectionMarkerRect = getEndSelectionThumbRect();
                if (x >= selectionMarkerRect.left - 15 && x <= selectionMarkerRect.right + 15 &&
                        y >= selectionMarkerRect.top - 10 && y <= selectionMarkerRect.bottom + 10) {
                    selectionDragHandle = 2;
                    if (selectionListener != null) {
                        selectionListener.onSelectionDragStart();
                    }
                    return true;
                }

                // Only this line and the field initializer set the handle back to 0, so a handle
                // code stays set until the next down event that happens while a selection is
                // active.
                selectionDragHandle = 0;
            }

            for (GestureDetector.OnGestureListener gl : gestureListeners) {
                if (gl.onDown(e)) {
                    return true;
                }
            }
            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press while no thumb is held replaces the selection with the word under the
            // finger. While a thumb is held, the long press is ignored.
            if (selectionActive) {
                if (selectionDragHandle == 0) {
                    clearSelection();
                    startSelection(e.getX(), e.getY());
                }
            } else {
                startSelection(e.getX(), e.getY());
            }
        }
    }

    /**
     * Forwards only onScale to the registered scale listeners, where the first true result wins.
     * Scale begin and end keep the defaults of SimpleOnScaleGestureListener.
     */
    class ScaleDispatcher extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

            for (ScaleGestureDetector.OnScaleGestureListener sgl : scaleGestureListeners) {
                if (sgl.onScale(scaleGestureDetector)) {
                    return true;
                }
            }

            return super.onScale(scaleGestureDetector);
        }
    }

    /**
     * Runs when the wrapped list draws, and paints the start and end thumbs at the bounds from
     * getStartSelectionThumbRect and getEndSelectionThumbRect. Each drawable is loaded again from
     * its resource id for every frame.
     */
    private WrappedListView.DrawListener selectionDrawListener = new WrappedListView.DrawListener() {

        @Override
        public void onDraw(Canvas canvas) {
            if (selectionActive) {
                Drawable thumbSelection;
                Paint paint = new Paint();
                paint.setStrokeWidth(3);
                paint.setColor(selectionColor);
                paint.setStyle(Paint.Style.STROKE);

                // Any exception while loading or drawing a thumb is caught and ignored, so the
                // rest of that frame's thumb drawing is skipped instead of failing the list's
                // draw.
                try {
                    thumbSelection = getResources().getDrawable(startThumbResId);
                    thumbSelection.setBounds(getStartSelectionThumbRect());
                    thumbSelection.draw(canvas);
                    thumbSelection = getResources().getDrawable(endThumbResId);
                    thumbSelection.setBounds(getEndSelectionThumbRect());
                    thumbSelection.draw(canvas);
                } catch (Exception ise) {
                }
            }

        }
    };

    /**
     * Padding of the configured item background drawable, read once in the constructor. getView
     * adds the extra padding to it so text stays inside the background's insets.
     */
    private Rect backgroundPadding;

    /**
     * Holds the previous scroll state so that onScrollStateChanged can tell a scroll that starts
     * from idle from a change between moving states.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    private ItemTrackListener itemTrackListener;
    /**
     * Taken from the document in setFlowTextDocument; the page-mark code and the header label use
     * it for the book id and the series details.
     */
    private Book book;

    /**
     * One list row per document page. Because getHeaderId returns the position, each page gets its
     * own sticky header rather than sharing one across rows.
     */
    private class PageAdapter extends BaseAdapter implements HeaderProvider {

        /**
         * Toggles the page mark of the page whose position was stored in the icon's tag by
         * getHeaderView. It looks up an existing mark by book id, top-level section index and page
         * number, adds one when the id is -1, and removes it otherwise. The icon image is swapped
         * to match.
         */
        private View.OnClickListener pageMarkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imgPageMark = (ImageView) view;
                int position = (Integer) imgPageMark.getTag();
                Page page = (Page) document.getPage(position);
                String bookId = book.getId();
                int pageMarkId = LibraryService.getInstance().getPageMarkId(bookId, page.getTopmostSection().getIndexInParent(),
                        page.getNumber());
                if (pageMarkId == -1) {

                    Section section = page.getTopmostSection();
                    // The saved mark text is the page's main-text field as plain text, passed
                    // through TextFormatter.truncate with a limit of 100.
                    String text = TextFormatter.truncate(book.getPageByPosition(page.getPosition())
                            .getRange(FieldType.MainText).getPlainText(), 100);

                    LibraryService.getInstance().addPageMark(book.getId(),
                            section.getIndexInParent(),
                            section.getTitle(),
                            page.getNumber(), text);
                    ((ImageView) view).setImageResource(R.drawable.remove_page_mark);

                } else {

                    LibraryService.getInstance().removePageMark(pageMarkId);
                    ((ImageView) view).setImageResource(R.drawable.add_page_mark);

                }

            }
        };

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public int getCount() {
            // Zero rows without a document, so getView and getHeaderView, which use document
            // without a null check, are not reached before setFlowTextDocument.
            return document != null ? document.getPageCount() : 0;
        }

        public CharSequence getItemText(int position) {
            return document != null ? document.getPageText(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewEx tv;
            int startOffset, len;

            // New rows take the configured item background. Recycled rows get width MATCH_PARENT
            // and height WRAP_CONTENT back, so a size set on that view before does not carry over.
            if (convertView == null) {
                tv = new TextViewEx(getContext());
                tv.setBackgroundResource(Configuration.getInstance().getItemBackgroundResId());
            } else {
                tv = (TextViewEx) convertView;
                ViewGroup.LayoutParams params = tv.getLayoutParams();
                // Reset the size of a recycled view
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Every style field is applied to every row on each call, which is why the setters
            // only have to store the value and call notifyDataSetChanged.
            tv.setJustifyEnabled(justifyEnabled);
            tv.setPadding(
                    backgroundPadding.left + extraPaddingLeft,
                    backgroundPadding.top + extraPaddingTop,
                    backgroundPadding.right + extraPaddingRight,
                    backgroundPadding.bottom + extraPaddingBottom);
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            tv.setLineSpacing(lineSpacingMultiplier, lineSpacingExtra);
            // Right gravity is set only in right-to-left mode; nothing sets another gravity here
            // in the other case.
            if (LayoutUtils.isRightToLeft()) {
                tv.setGravity(Gravity.RIGHT);
            }

            tv.setText(document.getPageText(position));

            // Re-applies the selection to rows that are built while it is active. For a range from
            // item 2 offset 5 to item 4 offset 12, item 2 is highlighted from 5 to its text
            // length, item 3 entirely, and item 4 from 0 to 12. len holds that end offset.
            if (selectionActive && position >= selectionRange.startItem && position <= selectionRange.endItem) {
                startOffset = (position == selectionRange.startItem) ? selectionRange.startOffset : 0;
                len = ((position == selectionRange.endItem) ? selectionRange.endOffset : tv.getText().length());
                tv.highlightRange(selectionHighlightColor, startOffset, len);
            }

            return tv;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // A new header is inflated on every call and convertView is ignored, so no header
            // state is reused. The background call is chosen by SDK level because setBackground
            // exists only from Jelly Bean on.
            View headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.lazy_header_layout, parent, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackground(Configuration.getInstance().getItemBackgroundDrawable());
            } else {
                headerLayout.setBackgroundDrawable(Configuration.getInstance().getItemBackgroundDrawable());
            }


            Page page = (Page) document.getPage(position);
            String bookId = book.getId();

            TextView txtPageNumber = (TextView) headerLayout.findViewById(R.id.txtPageNumber);

            // The volume prefix appears only when the series has more than one volume. With a
            // series count of 3, serial number 2 and page 15, the label is the volume word, 2, the
            // separator, then the page word and 15, with digits localized by TextFormatter.
            String seriesNumber = book.getSeriesInfo().getCount() > 1 ? getResources().getString(R.string.volume) + " " + book.getSerialNo() + TextFormatter.SEPARATOR + " " : "";

            txtPageNumber.setText(TextFormatter.localize(seriesNumber + getResources().getString(R.string.page) + " " + page.getNumber(), TextFormatter.NUMBER_FORMAT));
            txtPageNumber.setTypeface(typeface);
            // The header text is 4 pixels smaller than the body text size; both sizes are in pixel
            // units.
            txtPageNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 4);
            txtPageNumber.setTextColor(headerTextColor);

            ImageView imgPageMark = (ImageView) headerLayout.findViewById(R.id.img_page_mark);

            imgPageMark.setOnClickListener(pageMarkClickListener);

            // The icon shows the remove image when a mark exists (id 0 or above) and the add image
            // otherwise, matching the -1 test used by the click handler.
            int pageMarkId = LibraryService.getInstance().getPageMarkId(bookId, page.getTopmostSection().getIndexInParent(),
                    page.getNumber());
            // assign position to view, because the view is reused by the list view
            imgPageMark.setTag(position);
            if (pageMarkId >= 0) {

                imgPageMark.setImageResource(R.drawable.remove_page_mark);

            } else {
                imgPageMark.setImageResource(R.drawable.add_page_mark);
            }

            return headerLayout;

        }

        @Override
        public long getHeaderId(int position) {
            return position;
        }
    }

    /**
     * Receives a state code and the item at the top of the view. The code is 1 when scrolling
     * starts from idle, 2 when the scroll state changes while already moving, and 3 after
     * returning to idle or after a programmatic jump.
     */
    public interface ItemTrackListener {

        public void onItemTrack(int state, int position);
    }

    /**
     * A selection from (startItem, startOffset) to (endItem, endOffset), where an item is an
     * adapter position and an offset a character index in that page's text. getSelection treats
     * the end offset as exclusive, while contains includes it.
     */
    public class SelectionRange {

        public int startItem;
        public int startOffset;
        public int endItem;
        public int endOffset;


        public SelectionRange() {
            super();
        }

        @Override
        public Object clone() {
            // Delegates to copy, so a clone is a separate range with the same four values.
            return copy();
        }

        public void clear() {
            // The all-zero state counts as empty for isEmpty, which is how clearSelection turns
            // the selection off without replacing the object.
            startOffset = endOffset = 0;
            startItem = endItem = 0;
        }

        public boolean isEmpty() {
            // Empty when the end lies before the start, or when both lie in one item and the end
            // offset is not past the start. Item 2 offsets 5..5 is empty, while item 2 offset 5 to
            // item 3 offset 0 is not.
            return (endItem < startItem || (startItem == endItem && endOffset <= startOffset));
        }

        public boolean contains(int item, int offset) {
            // Inclusive at both ends. For a range from item 1 offset 10 to item 3 offset 4, item 2
            // offset 0 and item 3 offset 4 are inside, but item 1 offset 9 is not.
            return ((item > startItem || (item == startItem && offset >= startOffset)) &&
                    (item < endItem || (item == endItem && offset <= endOffset)));
        }

        public SelectionRange copy() {
            SelectionRange sr;

            sr = new SelectionRange();
            sr.startItem = startItem;
            sr.startOffset = startOffset;
            sr.endItem = endItem;
            sr.endOffset = endOffset;

            return sr;
        }

        public PointF getStartPoint() {
            // Gives the list-coordinate top-left of the line that holds the offset, or (-100,
            // -100) when that item is not on screen as a text row.
            return getOffsetPoint(startItem, startOffset);
        }

        public PointF getEndPoint() {
            return getOffsetPoint(endItem, endOffset);
        }
    }


    public LazyStickyTextView(Context context) {
        this(context, null);
    }

    public LazyStickyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers such as touchListener and selectionDrawListener have already run when
     * this body starts, so they can be installed at the end. The adapter is set after the
     * attributes and defaults are in place. The default text size of 18 is in pixels, because
     * getView applies it with COMPLEX_UNIT_PX.
     */
    public LazyStickyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        this.textColor = Color.BLACK;
        this.headerTextColor = Color.GRAY;
        this.textSize = 18;
        this.lineSpacingMultiplier = 1;
        this.lineSpacingExtra = 1;
        this.extraPaddingLeft = 0;
        this.extraPaddingRight = 0;
        this.extraPaddingTop = 0;
        this.extraPaddingBottom = 0;
        this.adapter = new PageAdapter();
        super.setAdapter(this.adapter);
        setOnScrollListener(this);
        this.justifyEnabled = false;
        this.selectionActive = false;
        this.selectionRange = new SelectionRange();
        this.wordBreakIterator = BreakIterator.getWordInstance();
        this.gestureDetector = new GestureDetector(context, new GestureDispatcher());
        this.scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleDispatcher());
        this.gestureListeners = new ArrayList<GestureDetector.OnGestureListener>();
        this.scaleGestureListeners = new ArrayList<ScaleGestureDetector.OnScaleGestureListener>();
        setDivider(null);
        setFadingEdgeLength(0);
        Drawable background = getResources().getDrawable(Configuration.getInstance().getItemBackgroundResId());
        this.backgroundPadding = new Rect();
        // The padding of the item background drawable is captured once here, so getView can offset
        // each row's text by it.
        background.getPadding(backgroundPadding);
        this.setAnimationCacheEnabled(false);
        // route touches to the selection handles and the gesture detectors
        this.setOnTouchListener(touchListener);
        ((WrappedListView) this.getWrappedList()).setOnDrawListener(selectionDrawListener);

    }

    /**
     * Reads only the attributes present in the styled set. The switch cases are indices into the
     * styleable array: 0 is the selection color, 1 the highlight color, 2 the end thumb and 3 the
     * start thumb.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context
                .obtainStyledAttributes(attrs, AttrIds.StyleableIds.LazyTextView);

        final int N = a.getIndexCount();
        // The thumb drawables start as empty BitmapDrawables, so a thumb attribute that is absent
        // leaves a non-null value. The check below fails only when getDrawable returns null for an
        // attribute that is present.
        endThumbDrawable = new BitmapDrawable(getResources());
        startThumbDrawable = new BitmapDrawable(getResources());
        try {
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        this.selectionColor = a.getColor(attr, Color.WHITE);
                        break;
                    case 1:
                        this.selectionHighlightColor = a.getColor(attr, Color.WHITE);
                        break;
                    case 2:
                        this.endThumbResId = a.getResourceId(attr, 0);
                        this.endThumbDrawable = a.getDrawable(attr);
                        break;
                    case 3:
                        this.startThumbResId = a.getResourceId(attr, 0);
                        this.startThumbDrawable = a.getDrawable(attr);
                        break;
                }

            }
            if (endThumbDrawable == null || startThumbDrawable == null) {
                throw new NullPointerException("textSelectionThumbnail attribute of "
                        + PageView.class + " is not defined!");
            }
        } finally {
            // The TypedArray is recycled in finally, so this also happens when the null-drawable
            // check throws.
            a.recycle();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public Object getDocument() {
        // Returns the PageAdapter rather than the FlowTextDocument; getFlowTextDocument returns
        // the document itself.
        return adapter;
    }

    @Override
    public boolean isSelectionSupported() {
        return true;
    }

    public void invalidateRect(Rect r) {
        // Invalidates the wrapped list rather than this view, because that list's draw listener
        // paints the thumbs.
        getWrappedList().invalidate(r);
    }

    public CharSequence getItemText(int position) {
        try {
            TextView itemView = getItemView(position);
            // Prefers the text of the on-screen row and falls back to the adapter's page text. Any
            // exception is printed and yields an empty string.
            return (itemView != null) ? itemView.getText() : adapter.getItemText(position);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private TextViewEx getItemView(int position) {
        // Converts an adapter position into a child index by subtracting the first visible
        // position: with position 10 first on screen, position 12 is child 2. ViewGroup.getChildAt
        // returns null for an index out of range, so off-screen positions give null, as do
        // non-text rows.
        ListItemView flowListItem = (ListItemView) getWrappedList().getChildAt(position - getFirstVisiblePosition());
        if (flowListItem != null && flowListItem.isTextItem()) {
            return (TextViewEx) flowListItem.getChildAt(0);
        } else {
            return null;
        }
    }

    private TextView getFirstVisibleItemView() {
        return getItemView(getFirstVisiblePosition());
    }

    private TextView getLastVisibleItemView() {
        return getItemView(getLastVisiblePosition());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // DPAD up and down scroll by one line, but only on key down and only while no selection is
        // active; all other keys, and all keys during a selection, go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !selectionActive) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    return moveSelection(NavigationKey.ARROWUP);

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return moveSelection(NavigationKey.ARROWDOWN);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void setJustifyEnabled(boolean justifyEnabled) {
        this.justifyEnabled = justifyEnabled;
        // Like the other style setters, the value is stored and the adapter is notified, so
        // getView re-applies it to every row it rebuilds.
        adapter.notifyDataSetChanged();
    }

    public void addScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener sgl) {
        if (scaleGestureListeners.indexOf(sgl) < 0) {
            scaleGestureListeners.add(sgl);
        }
    }

    @Override
    public void addGestureListener(GestureDetector.OnGestureListener onGestureListener) {
        if (gestureListeners.indexOf(onGestureListener) < 0) {
            gestureListeners.add(onGestureListener);
        }
    }

    public void setOnItemTrackListener(ItemTrackListener itemTrackListener) {
        this.itemTrackListener = itemTrackListener;
    }

    public void setOnSelectionChangeListener(FlowTextView.SelectionChangeListener listener) {
        selectionListener = listener;
    }

    public void setOnSelectionClickListener(FlowTextView.SelectionClickListener listener) {
        selectionClickListener = listener;
    }

    public void setOnURLClickListener(FlowTextView.UrlClickListener listener) {
        urlClickListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        adapter.notifyDataSetChanged();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        adapter.notifyDataSetChanged();
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
        adapter.notifyDataSetChanged();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        adapter.notifyDataSetChanged();
    }

    public void setLineSpacing(float mult, float add) {
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
        adapter.notifyDataSetChanged();
    }

    public void setExtraPadding(int left, int top, int right, int bottom) {
        this.extraPaddingLeft = left;
        this.extraPaddingTop = top;
        this.extraPaddingRight = right;
        this.extraPaddingBottom = bottom;
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean canMoveSelection(NavigationKey dir) {

        // Upward moves are possible when the first visible item is not item 0, or when item 0's
        // top lies above the top padding; for example, a top at -30 with padding 0 gives true.
        // Downward moves mirror this with the last item's bottom against the padded bottom edge. A
        // non-text edge row yields false.
        switch (dir) {
            case ARROWUP:
            case PAGEUP:
            case HOME:
                if (getFirstVisiblePosition() > 0) {
                    return true;
                } else {
                    TextView v = getFirstVisibleItemView();

                    return (v != null && getItemTop(v) < getPaddingTop());
                }

            case ARROWDOWN:
            case PAGEDOWN:
            case END:
                if (getLastVisiblePosition() < getCount() - 1) {
                    return true;
                } else {
                    TextView v = getLastVisibleItemView();

                    return (v != null && getItemBottom(v) > getHeight() - getPaddingBottom());
                }

            default:
                return false;
        }
    }

    @Override
    public boolean moveSelection(NavigationKey dir) {
        boolean moved;

        // Despite the name, each key scrolls the list and never changes the text selection.
        // Unknown keys return false so the caller can handle them.
        switch (dir) {
            case ARROWUP:
                moved = scrollByLine(View.FOCUS_UP);
                break;
            case ARROWDOWN:
                moved = scrollByLine(View.FOCUS_DOWN);
                break;
            case PAGEUP:
                moved = pageScroll(View.FOCUS_UP);
                break;
            case PAGEDOWN:
                moved = pageScroll(View.FOCUS_DOWN);
                break;
            case HOME:
                moved = jumpToEdge(View.FOCUS_UP);
                break;
            case END:
                moved = jumpToEdge(View.FOCUS_DOWN);
                break;

            default:
                moved = false;
        }

        return moved;
    }

    public boolean jumpToEdge(int direction) {
        if (direction == View.FOCUS_UP) {
            setSelection(0);
        } else {
            // After selecting the last item, the list is scrolled by that row's bottom minus the
            // view height to line its bottom up with the view's bottom. A bottom of 2300 in an
            // 1800-pixel view gives a scroll of 500.
            setSelection(getCount() - 1);

            TextView v = getLastVisibleItemView();
            if (v != null) {
                scrollBy(0, getItemBottom(v) - getHeight());
            }
        }

        return true;
    }

    public boolean pageScroll(int direction) {
        if (direction == View.FOCUS_UP) {
            // The step is the measured height minus one line height, so for an 1800-pixel view
            // with 40-pixel lines the distance is 1760, negative for up.
            a(-(this.getMeasuredHeight() - getLineHeight()), 400);
        } else {
            a((this.getMeasuredHeight() - getLineHeight()), 400);
        }
        return true;
    }

    public boolean scrollByLine(int direction) {
        if (direction == View.FOCUS_UP) {
            // The distance is one line height from getLineHeight, negated for up.
            a((-1) * getLineHeight(), 250);
        } else {
            a(getLineHeight(), 250);
        }

        return true;
    }

    @Override
    public void setSelection(int position) {
        // The item view gets focus only when it is on screen. The track report with state 3 is
        // posted, so it reads the position after this call returns.
        super.setSelection(position);
        TextView item = getItemView(position);
        if (item != null) {
            item.requestFocus();
        }
        notifyItemTrack(3);
    }

    public boolean setSelectionAtOffset(int position, int offset, int lines) {
        if (offset == 0 && lines == 0) {
            super.setSelection(position);
            return true;

        } else {
            try {
                TextViewEx tv;
                Layout layout;
                int lineNo;

                tv = getItemView(position);
                // When the item is off screen, a detached view is built from the adapter and
                // measured and laid out at the first visible row's size, only to get a Layout for
                // the offset. It is never added to the list.
                if (tv == null) {
                    TextViewEx preTv = getItemView(getFirstVisiblePosition());
                    tv = (TextViewEx) adapter.getView(position, null, this);

                    tv.setWidth(preTv.getMeasuredWidth());
                    tv.setHeight(preTv.getMeasuredHeight());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(preTv.getMeasuredWidth(), preTv.getMeasuredHeight());
                    tv.setLayoutParams(params);
                    tv.measure(preTv.getMeasuredWidth(), preTv.getMeasuredHeight());
                    tv.layout(0, 0, preTv.getMeasuredWidth(), preTv.getMeasuredHeight());
                }
                layout = tv.getLayout();
                lineNo = layout.getLineForOffset(offset);
                super.b(position, tv.getLineHeight() * lines - layout.getLineTop(lineNo));

                notifyItemTrack(3);
                return true;
            } catch (NullPointerException e) {
                super.setSelection(position);
                return false;
            }


        }
    }

    public Pair<Integer, Integer> getFirstPosition() {
        Pair<Integer, Integer> position = null;

        if (getChildCount() > 0) {
            Layout layout;
            int pos, offset;
            float dy;
            float visibleTop;
            float bottom;
            int lineNoBaseOnFlagVisibilty;
            TextView tv;

            // Find first character in text view visible range
            pos = getFirstVisiblePosition();
            tv = getItemView(getFirstVisiblePosition());
            if (tv != null) {
                visibleTop = getPaddingTop();
                bottom = getItemTop(tv);
                // dy is how far the visible top reaches into the first item. With padding 0, no
                // scroll and an item top of -95, dy is 95, so the line covering pixel 95 of the
                // item is chosen.
                dy = visibleTop + getScrollY() - bottom;

                layout = tv.getLayout();
                lineNoBaseOnFlagVisibilty = layout.getLineForVertical((int) dy);

                // When the chosen line's baseline is not below the visible top, its glyphs are
                // mostly cut off, so the next line's start is used. If that line is the last one,
                // the result moves to the next item at offset 0.
                if (layout.getLineBaseline(lineNoBaseOnFlagVisibilty) <= getPaddingTop() - bottom) {
                    if (lineNoBaseOnFlagVisibilty < layout.getLineCount() - 1) {
                        offset = layout.getLineStart(lineNoBaseOnFlagVisibilty + 1);
                    } else {
                        offset = 0;
                        pos++;
                    }
                } else {
                    offset = layout.getLineStart(lineNoBaseOnFlagVisibilty);
                }

                position = new Pair<Integer, Integer>(pos, offset);
            }
        }

        return position;
    }

    /**
     * Returns the first visible position and the pixel depth at which the visible top cuts into
     * that item; an item top of -95 with no padding gives a depth of 95. It returns null when
     * there are no children or the first row is not text.
     */
    public Pair<Integer, Integer> getCurrentItemPositionPixel() {
        Pair<Integer, Integer> position = null;

        if (getChildCount() > 0) {
            int pos, pxlDy;
            float dy;
            float visibleTop;
            float bottom;
            TextViewEx tv;

            // Find the pixel offset of the visible top within the first visible item
            pos = getFirstVisiblePosition();
            tv = getItemView(getFirstVisiblePosition());
            if (tv != null) {
                visibleTop = getPaddingTop();
                bottom = getItemTop(tv);
                dy = visibleTop + getScrollY() - bottom ;
                pxlDy = (int) dy;
                position = new Pair<Integer, Integer>(pos, pxlDy);

            }

        }
        return position;
    }

    /**
     * Compute the start offset of the line shown at the visible top of the first visible item.
     *
     * @return Returns the first visible item position and the start offset of that line.
     */
    public Pair<Integer, Integer> getLastPosition() {
        Pair<Integer, Integer> position = null;
        Layout layout;
        float dy;
        int offset, pos;
        TextView tv;

        // Find first character in text view visible range
        pos = getFirstVisiblePosition();
        // Without a child-count check, an empty list still yields null because getItemView returns
        // null. Unlike getFirstPosition, the line at the top is taken even when it is partly cut
        // off.
        tv = getItemView(pos);
        if (tv != null) {
            dy = getPaddingTop() + getScrollY() - getItemTop(tv);

            layout = tv.getLayout();
            offset = layout.getLineForVertical((int) dy);
            offset = layout.getLineStart(offset);

            position = new Pair<Integer, Integer>(pos, offset);
        }

        return position;
    }

    /**
     * Select a range of characters that represent a word at the given <code>position</code>.
     *
     * @param x The x coordinate of the position. x is relative to list view.
     * @param y The y coordinate of the position. y is relative to list view.
     * @return Returns the SelectionRange object that represent range of selection.
     */
    public SelectionRange getWordRangeAt(float x, float y) {
        Pair<Integer, Integer> pos;
        int itemPos, offset;
        TextView v;
        SelectionRange range;
        pos = getPositionAt(x, y);
        itemPos = pos.first;
        offset = pos.second;
        range = new SelectionRange();
        range.startItem = itemPos;
        range.endItem = itemPos;


        v = getItemView(itemPos);
        if (v != null) {
            String text = v.getText().toString();
            // The offset is -1 when no text row is under the point, and this range check then
            // leaves both offsets at 0, which is an empty range.
            if (text.length() > 0 && offset >= 0 && offset < text.length()) {
                wordBreakIterator.setText(text);
                // Word bounds come from the surrounding break positions. In "hello world", offset
                // 7 gives 6..11; offset 5 is itself a boundary, so the range is 5..6 and covers
                // the space. The max and min calls keep BreakIterator.DONE (-1) out of the result.
                int startOffset = wordBreakIterator.isBoundary(offset) ? offset : wordBreakIterator.preceding(offset);
                startOffset = Math.max(0, startOffset);
                int endOffset = wordBreakIterator.following(offset);
                endOffset = Math.min(text.length(), endOffset);
                if (endOffset > startOffset) {
                    range.startOffset = startOffset;
                    range.endOffset = endOffset;
                }
            }
        }

        return range;
    }

    /**
     * Start a text selection. Select a word at the given point screen coordinate
     *
     * @param x The x coordinate of the position. x is relative to list view.
     * @param y The y coordinate of the position. y is relative to list view.
     */
    public void startSelection(float x, float y) {
        SelectionRange range;

        range = getWordRangeAt(x, y);
        // An empty word range leaves both the selection and its active flag unchanged. Otherwise
        // the thumb rects are invalidated after the new range is stored, so the areas at the new
        // positions are redrawn. No selection listener is notified here.
        if (!range.isEmpty()) {
            selectionRange = range;
            highlightRange();
            invalidateRect(getStartSelectionThumbRect());
            invalidateRect(getEndSelectionThumbRect());

            selectionActive = true;
        }
    }

    /**
     * Clear current text selection.
     */
    public void clearSelection() {
        // The rows are unhighlighted and the thumb areas invalidated while the old range is still
        // set; clearing the range first would aim both at item 0 offset 0.
        selectionActive = false;
        unhighlightRange();
        invalidateRect(getStartSelectionThumbRect());
        invalidateRect(getEndSelectionThumbRect());
        selectionRange.clear();
        if (selectionListener != null) {
            selectionListener.onSelectionCleared();
        }
    }

    /**
     * Get the bounds of the start selection thumb, placed below the line of the selection start.
     */
    public Rect getStartSelectionThumbRect() {
        int lineHeight = getLineHeight();
        int width = startThumbDrawable.getIntrinsicWidth();
        int height = startThumbDrawable.getIntrinsicHeight();
        Rect rect;
        PointF p = selectionRange.getStartPoint();

        // The thumb hangs below the selected line: its top is the line top plus one line height.
        // For a point (300, 500), a line height of 40 and a 50x60 thumb, the rect is (300, 540,
        // 350, 600). It is then shifted left by a fifth of its width, 10, giving (290, 540, 340,
        // 600).
        rect = new Rect((int) p.x, (int) p.y + lineHeight, (int) p.x + width,
                (int) p.y + lineHeight + height);
        rect.offset(-width / 5, 0);

        return rect;
    }

    /**
     * Get the bounds of the end selection thumb, placed below the line of the selection end.
     */
    public Rect getEndSelectionThumbRect() {
        int lineHeight = getLineHeight();
        int width = endThumbDrawable.getIntrinsicWidth();
        int height = endThumbDrawable.getIntrinsicHeight();
        Rect rect;
        PointF p = selectionRange.getEndPoint();

        // Built like the start thumb, but shifted left by four fifths of its width instead, so for
        // a 50-pixel-wide thumb at x 300 the left edge is 260. An off-screen end point of (-100,
        // -100) puts the rect outside the view.
        rect = new Rect((int) p.x, (int) p.y + lineHeight, (int) p.x + width,
                (int) p.y + lineHeight + height);
        rect.offset(-(width * 4) / 5, 0);

        return rect;
    }

    public void setFlowTextDocument(FlowTextDocument document) {
        this.document = document;
        // The document must also be a DocumentAdapter, since it is cast to one to get the book. A
        // null argument fails with a NullPointerException at getBook.
        this.book = ((DocumentAdapter) document).getBook();
        adapter.notifyDataSetChanged();
    }

    public FlowTextDocument getFlowTextDocument() {
        return this.document;
    }

    /**
     * Get the current selected text.
     *
     * @return Current selected text or empty string if no text is selected.
     */
    public CharSequence getSelection() {
        SpannableStringBuilder sb;

        // Reads page text from the adapter rather than from row views, so selections that reach
        // off-screen items still come back complete. For items 2..3 with start offset 5 and end
        // offset 4, the result is item 2 from 5 to its end followed by item 3 from 0 to 4.
        if (selectionRange.isEmpty()) {
            sb = null;
        } else {
            int start, end;

            sb = new SpannableStringBuilder();
            for (int i = selectionRange.startItem; i <= selectionRange.endItem; i++) {
                CharSequence itemText = adapter.getItemText(i);

                start = (i == selectionRange.startItem) ? selectionRange.startOffset : 0;
                end = (i == selectionRange.endItem) ? selectionRange.endOffset : itemText.length();

                sb.append(itemText.subSequence(start, end));
            }
        }

        return (sb != null) ? sb : "";
    }

    public SelectionRange getSelectionRange() {
        // A copy is returned so callers cannot change the live range.
        return selectionRange.copy();
    }

    private void extendSelection(int dragHandle, float x, float y) {
        Pair<Integer, Integer> pos;
        int itemPos, offset;
        TextView v;

        // Look up the offset one line above the touch point
        pos = getPositionAt(x, y - getLineHeight());
        itemPos = pos.first;
        offset = pos.second;


        v = getItemView(itemPos);
        if (v != null) {
            CharSequence text = v.getText();
            if (text.length() > 0 && offset >= 0 && offset <= text.length()) {
                wordBreakIterator.setText(text.toString());
                // An offset inside a word is snapped to a word edge: the end of the word for the
                // start handle (1) and the start of the word for the end handle (2). Snapping is
                // skipped when a current range offset already equals one of those edges, comparing
                // offsets only. The offset then stays inside the word, the boundary test below
                // fails, and this move event changes nothing.
                if (offset < text.length() && !wordBreakIterator.isBoundary(offset)) {
                    int start = Math.max(0, wordBreakIterator.preceding(offset));
                    int end = Math.min(text.length(), wordBreakIterator.following(offset));

                    if (selectionRange.startOffset == start ||
                            selectionRange.startOffset == end ||
                            selectionRange.endOffset == start ||
                            selectionRange.endOffset == end) {
                        // Selection extension already landed on a word boundary. Skip further adjustments.
                    } else {
                        offset = (dragHandle == 1) ? end : start;
                    }
                }

                // Only a word boundary or the end of the text is accepted. The start may move only
                // to a point strictly before the end, and the end only to a point strictly after
                // the start, so dragging can never invert or empty the range.
                if (offset == text.length() || (offset >= 0 && offset < text.length() && wordBreakIterator.isBoundary(offset))) {
                    // The old range is unhighlighted before the update and the new one highlighted
                    // after it, so rows that fall out of the selection lose their highlight.
                    unhighlightRange();
                    if (dragHandle == 1 && (itemPos < selectionRange.endItem ||
                            (itemPos == selectionRange.endItem && offset < selectionRange.endOffset))) {
                        invalidateRect(getStartSelectionThumbRect());
                        selectionRange.startItem = itemPos;
                        selectionRange.startOffset = offset;
                        invalidateRect(getStartSelectionThumbRect());

                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }

                    } else if (dragHandle == 2 && (itemPos > selectionRange.startItem ||
                            (itemPos == selectionRange.startItem && offset > selectionRange.startOffset))) {
                        invalidateRect(getEndSelectionThumbRect());
                        selectionRange.endItem = itemPos;
                        selectionRange.endOffset = offset;
                        invalidateRect(getEndSelectionThumbRect());

                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }
                    }

                    highlightRange();
                }
            }
        }
    }

    private void unhighlightRange() {
        // Only the visible part of the range is touched, because rebuilt rows get their highlight
        // from getView. With positions 5..8 visible and a range over items 3..6, items 5 and 6 are
        // processed.
        int start = Math.max(getFirstVisiblePosition(), selectionRange.startItem);
        int end = Math.min(getLastVisiblePosition(), selectionRange.endItem);
        for (; start <= end; start++) {
            unhighlightItem(start);
        }
    }

    private void unhighlightItem(int pos) {
        TextViewEx tv = getItemView(pos);
        if (tv != null) {
            tv.clearHighlights();
        }
    }

    private void highlightRange() {

        int start = Math.max(getFirstVisiblePosition(), selectionRange.startItem);
        int end = Math.min(getLastVisiblePosition(), selectionRange.endItem);

        for (; start <= end; start++) {
            highlightItem(start);
        }
    }

    /**
     * Highlight TextViewEx identified by pos
     * Check if item should be highlighted;
     * If then, compute item start and end offset and highlight TextViewEx
     *
     * @param pos The item position.
     */
    private void highlightItem(int pos) {
        // The row is cleared first so repeated calls do not stack highlights on it.
        unhighlightItem(pos);
        if (pos >= selectionRange.startItem && pos <= selectionRange.endItem) {
            TextViewEx tv;

            tv = getItemView(pos);
            if (tv != null) {
                int startOffset, endOffset;

                startOffset = (pos == selectionRange.startItem) ? selectionRange.startOffset : 0;
                endOffset = (pos == selectionRange.endItem) ? selectionRange.endOffset : tv.getText().length();

                tv.highlightRange(selectionHighlightColor, startOffset, endOffset);
            }
        }
    }

    private int getHorizontalOffset(TextView tv, int line, float x) {
        Layout layout = tv.getLayout();
        int offset;

        // For right-to-left paragraphs under the LEFTINDENTNEEDED indent mode, x is shifted by the
        // line's left edge when the paragraph alignment matches the layout's, and otherwise by the
        // line's right edge minus the view width. getHorizontalPosition adds the same shift back,
        // so the two stay inverse for a given line.
        if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT &&
                LayoutUtils.getIndentMode() == LayoutUtils.IndentMode.LEFTINDENTNEEDED) {
            float verticalOffset = 0;

            if (layout.getAlignment() == layout.getParagraphAlignment(line)) {
                verticalOffset = layout.getLineLeft(line);
            } else {
                verticalOffset = layout.getLineRight(line) - tv.getWidth();
            }
            x = x - verticalOffset;
        }

        offset = layout.getOffsetForHorizontal(line, x);

        return offset;
    }

    private float getHorizontalPosition(TextView tv, int offset) {
        Layout layout = tv.getLayout();
        float x;
        int line = layout.getLineForOffset(offset);


        x = layout.getPrimaryHorizontal(offset);
        // Mirrors getHorizontalOffset: the same shift is added here that is subtracted there, so
        // an offset turned into x and back lands on the same character.
        if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT &&
                LayoutUtils.getIndentMode() == LayoutUtils.IndentMode.LEFTINDENTNEEDED) {
            float verticalOffset = 0;

            if (layout.getAlignment() == layout.getParagraphAlignment(line)) {
                verticalOffset = layout.getLineLeft(line);
            } else {
                verticalOffset = layout.getLineRight(line) - tv.getWidth();
            }
            x = x + verticalOffset;
        }

        return x;
    }

    /**
     * Get the top of a TextViewEx in list view inner coordinates.
     *
     * @param v The TextViewEx of the position.
     * @return Returns the top of the TextViewEx, relative to the list view.
     */
    private int getItemTop(TextView v) {
        int y;
        ViewGroup p;

        // A row is a wrapper view holding the text view, so the text view's top inside the wrapper
        // is added to the wrapper's top in the list. A wrapper at 120 with the text at 48 gives
        // 168.
        y = v.getTop();
        p = (ViewGroup) v.getParent();
        y += p.getTop();

        return y;
    }

    /**
     * Compute bottom position of TextViewEx
     *
     * @param v The TextViewEx of the position.
     * @return Return bottom position of TextViewEx
     */
    private int getItemBottom(TextView v) {
        int y;
        ViewGroup p;

        // Same two-level sum as getItemTop, using the text view's bottom.
        y = v.getBottom();
        p = (ViewGroup) v.getParent();
        y += p.getTop();

        return y;
    }


    /**
     * Get the item position and character offset at a particular screen position.
     *
     * @param x The x coordinate of the position.
     * @param y The y coordinate of the position.
     * @return Returns the item position and the character offset in it, or -1 as offset if none is found.
     */
    public Pair<Integer, Integer> getPositionAt(float x, float y) {
        TextView v;
        Layout layout;
        int pos, offset;

        // The list point is mapped to a row, then made relative to the text layout by removing the
        // row's left edge, its top and its padding. Offset -1 is returned when no text row or
        // layout is found; points outside the text still resolve to the nearest line and
        // character.
        pos = getWrappedList().pointToPosition((int) x, (int) y);
        offset = -1;

        v = getItemView(pos);
        if (v != null) {
            layout = v.getLayout();
            if (layout != null) {
                x = x - v.getLeft() - v.getPaddingLeft();
                y = y - getItemTop(v) - v.getPaddingTop();

                offset = layout.getLineForVertical((int) y);
                offset = getHorizontalOffset(v, offset, x);
            }
        }

        return new Pair<Integer, Integer>(pos, offset);
    }

    /**
     * Get position of specified offset
     *
     * @param pos The item position.
     * @param offset The character offset in the item.
     * @return Point of specified offset
     */
    private PointF getOffsetPoint(int pos, int offset) {
        TextViewEx v;
        int lineNo, dy;
        float left;
        PointF p;
        Layout layout;
        // (-100, -100) is returned when the item is not an on-screen text row. Otherwise the point
        // is the top of the offset's line, not its baseline, in list coordinates.
        p = new PointF(-100, -100);

        v = getItemView(pos);

        if (v != null) {
            layout = v.getLayout();
            if (layout != null) {
                lineNo = layout.getLineForOffset(offset);

                left = v.getLeft() + v.getPaddingLeft();
                left += getHorizontalPosition(v, offset);

                dy = getItemTop(v);
                dy += v.getPaddingTop();
                dy += layout.getLineTop(lineNo);
                p.set(left, dy);
            }
        }

        return p;

    }


    /**
     * Get a height of one line of text.
     *
     * @return Return a height of one line of text.
     */
    private int getLineHeight() {
        // The line height is taken from the last visible item, or from the text settings when
        // that item is not a text item.
        TextViewEx tv = getItemView(getLastVisiblePosition());
        // The fallback builds a Paint from the stored text settings. With a font spacing of 21, a
        // multiplier of 1 and an extra of 1, the result is round(22) = 22.
        if (tv == null) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.setTypeface(typeface);
            return Math.round(paint.getFontSpacing() * lineSpacingMultiplier + lineSpacingExtra);
        }
        return tv.getLineHeight();
    }

    /**
     * Get the URL at screen position
     *
     * @param x The x coordinate of the position.
     * @param y The y coordinate of the position.
     * @return Returns a Pair instance whose first member points to the TextView containing the URL
     * and whose second member points to the URLSpan corresponding to the given position. Null is
     * returned when given position is not a URL.
     */
    private Pair<TextView, URLSpan> getUrlSpanAt(float x, float y) {
        TextView v;

        v = getItemView(getWrappedList().pointToPosition((int) x, (int) y));
        if (v != null) {
            x = x - v.getLeft() - v.getPaddingLeft();
            y = y - getItemTop(v) - v.getPaddingTop();

            Layout layout = v.getLayout();
            layout.getPaint().getFontSpacing();

            if (layout != null) {
                // offset holds the touched line index and urlOffsetEnd first holds the line of the
                // character found. The search runs only when both agree, meaning the hit character
                // lies on the touched line.
                int offset = layout.getLineForVertical((int) y);
                int urlOffsetStart = getHorizontalOffset(v, offset, x);
                int urlOffsetEnd = layout.getLineForOffset(urlOffsetStart);

                getHorizontalPosition(v, urlOffsetStart);


                if (offset == urlOffsetEnd) {
                    Spanned text = Spannable.Factory.getInstance().newSpannable(v.getText());

                    // search up to 15 pixels to both sides of the touch point
                    for (int dx = 0; dx < 15; ++dx) {
                        urlOffsetEnd = getHorizontalOffset(v, offset, x + dx);
                        URLSpan[] urlSpans = text.getSpans(urlOffsetEnd, urlOffsetEnd, URLSpan.class);

                        if (urlSpans.length > 0) {
                            return new Pair<TextView, URLSpan>(v, urlSpans[0]);
                        }

                        urlOffsetEnd = getHorizontalOffset(v, offset, x - dx);
                        urlSpans = text.getSpans(urlOffsetEnd, urlOffsetEnd, URLSpan.class);

                        if (urlSpans.length > 0) {
                            return new Pair<TextView, URLSpan>(v, urlSpans[0]);
                        }
                    }
                }
            }
        }

        return null;
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean retVal = false;

            // ACTION_OUTSIDE is dropped before any handling. The action is compared without
            // masking, so only plain UP and MOVE values match the cases below.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) return retVal;

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {

                    // UP ends a thumb drag only when a selection listener is set; without one, the
                    // event continues to the detectors.
                    if (selectionActive && (selectionDragHandle != 0) && (selectionListener != null)) {
                        selectionListener.onSelectionDragEnd();
                        retVal = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // MOVE during a drag moves the thumb and is consumed, so neither detector sees
                    // it and the list does not scroll.
                    if (selectionActive && (selectionDragHandle != 0)) {
                        // Selection handle is being dragged; ignore any other events
                        extendSelection(selectionDragHandle, event.getX(), event.getY());
                        retVal = true;
                    }
                    break;
            }

            if (!retVal) {
                // The scale detector always receives unconsumed events, but only the gesture
                // detector's result decides what is returned.
                scaleGestureDetector.onTouchEvent(event);
                if (gestureDetector.onTouchEvent(event))
                    retVal = true;
            }
            return retVal;
        }
    };

    private void notifyItemTrack(final int state) {
        if (itemTrackListener != null) {
            // The report is posted so it runs after the current call, once a jump or scroll change
            // has had a chance to take effect. It reports the item under the top centre of the
            // view and skips the invalid position -1.
            post(new Runnable() {
                @Override
                public void run() {
                    // Report the item at the top center of the view
                    Pair<Integer, Integer> pos;
                    pos = LazyStickyTextView.this.getPositionAt(LazyStickyTextView.this.getWidth() / 2,
                            LazyStickyTextView.this.getPaddingTop());
                    if (pos.first >= 0) {
                        itemTrackListener.onItemTrack(state, pos.first);
                    }
                }
            });

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Moving from idle to touch or fling reports 1, a change between touch and fling reports
        // 2, and a return to idle reports 3. Idle after idle reports nothing.
        switch (scrollState) {
            case SCROLL_STATE_IDLE: {
                if (this.scrollState != SCROLL_STATE_IDLE) {
                    notifyItemTrack(3);
                }

                break;
            }
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING: {
                if (this.scrollState == SCROLL_STATE_IDLE) {
                    notifyItemTrack(1);
                } else {
                    notifyItemTrack(2);
                }
                break;
            }
        }

        // The new state is stored only after the switch, so each comparison above sees the
        // previous state.
        this.scrollState = scrollState;
    }

    public void refresh() {

        // Rebuilds the visible rows and headers from the current document and style fields.
        adapter.notifyDataSetChanged();

    }

}
