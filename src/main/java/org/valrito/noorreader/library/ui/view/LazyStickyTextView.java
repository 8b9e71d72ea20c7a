/*
 * A scrolling reader view that shows one list row per document page, with a sticky header above
 * each page, and long-press word selection marked by two draggable thumbs. Text settings live in
 * public fields that the inner TextPageAdapter reads on every getView call, so each setter only
 * stores its value and asks the adapter to rebind. Touches on the list, and header touches shifted
 * into list coordinates, go to touchListener, which handles thumb drags itself and passes other
 * events to a GestureDetector driving gestureListener. Selection state (selectionActive,
 * selectionRange, selectionStory, selectionDragMode) is shared by the touch handlers, getView,
 * refreshHighlights and drawListener, which paints the thumbs after each frame.
 */
package org.valrito.noorreader.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

import org.valrito.android.text.LayoutUtils;
import org.valrito.android.widget.DocumentView;
import org.valrito.android.widget.TextViewEx;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.util.Language;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import unnamed.StringPredicate;
import unnamed.BidiClassifier;
import unnamed.PageTextAdapter;
import unnamed.SelectionRange;
import unnamed.DocumentAdapter;
import unnamed.StringChecks;
import unnamed.StringBuilderFactory;
import unnamed.PageViewStyleables;
import unnamed.SelectionChangeListener;
import unnamed.SelectionClickListener;

/**
 * A StickyListHeadersListView that serves as a DocumentView, with positions that are page indices
 * of the bound PageTextAdapter.
 */
public class LazyStickyTextView extends StickyListHeadersListView implements DocumentView {

    /**
     * Background span that marks selected text; refreshHighlights and clearHighlightSpans find and
     * remove its instances by this class.
     */
    public final class SelectionHighlightSpan extends BackgroundColorSpan {

        public SelectionHighlightSpan() {
            super(highlightColor);
        }

        @Override
        public int getBackgroundColor() {
            // Reads the outer highlightColor on every call rather than the value passed to the
            // constructor, so spans already placed show the view's current highlight color.
            return highlightColor;
        }
    }

    /**
     * Bridges pageAdapter to the sticky list: each row is a page of text and each page gets its
     * own header.
     */
    public final class TextPageAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            // Before setDocument has run, the list is empty.
            return pageAdapter != null ? pageAdapter.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return pageAdapter != null ? pageAdapter.getPageText(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // TextViewEx rows are created or recycled here, and every text setting is reapplied on
            // each bind, so a setter only needs to trigger notifyDataSetChanged.
            TextViewEx txt;
            if (convertView == null) {
                txt = new TextViewEx(getContext());
                txt.setBackgroundResource(itemBackgroundRes);
            } else {
                txt = (TextViewEx) convertView;
                // A recycled row gets its size rules reset to full width and wrapped height, so
                // that no fixed size set on it earlier carries over.
                ViewGroup.LayoutParams params = txt.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Padding is the background drawable's own padding plus the extra set through
            // setItemPadding.
            txt.setPadding(itemPadding.left + paddingLeftExtra, itemPadding.top + paddingTopExtra, itemPadding.right + paddingRightExtra, itemPadding.bottom + paddingBottomExtra);
            if (typeface != null) {
                txt.setTypeface(typeface);
            }
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txt.setTextColor(textColor);
            // getFontMetricsInt(null) gives the font's line spacing. The extra spacing is chosen
            // so that each line takes height times the multiplier: for 24 px and 1.5 this adds 12
            // px, giving 36 px lines.
            int defaultFontHeight = txt.getPaint().getFontMetricsInt(null);
            txt.setLineSpacing(defaultFontHeight * lineSpacingMultiplier - defaultFontHeight, 1);
            // Right alignment is used only when the document's language is right-to-left and
            // LayoutUtils reports an RTL layout; otherwise START is used.
            if (document.getLanguage().isRtlContext() && LayoutUtils.checkRtlLayout()) {
                txt.setGravity(Gravity.RIGHT);
            } else {
                txt.setGravity(Gravity.START);
            }

            Spanned pageText = pageAdapter.getPageText(position);
            // A page that is not yet available shows its placeholder text centered, with twice the
            // large item padding added above and below, and no compound drawable.
            if (!pageAdapter.isPageAvailable(position)) {
                int extraPadding = 2 * getResources().getDimensionPixelSize(R.dimen.item_padding_large_xlarge);
                txt.setPadding(itemPadding.left + paddingLeftExtra, itemPadding.top + paddingTopExtra + extraPadding,
                        itemPadding.right + paddingRightExtra, itemPadding.bottom + paddingBottomExtra + extraPadding);
                txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                txt.setText(pageText, TextView.BufferType.SPANNABLE);
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                txt.setText(pageText, TextView.BufferType.SPANNABLE);
                // An available but blank page shows the "empty" picture above the text, with the
                // Arabic variant used when the app language is Arabic.
                if (StringChecks.isBlank(pageText)) {
                    txt.setCompoundDrawablesWithIntrinsicBounds(0, Configuration.getInstance().getLanguage() == Language.ar ? R.drawable.empty_ar : R.drawable.empty, 0, 0);
                } else {
                    txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            if (selectionActive) {
                // Rows bound while scrolling get the selection highlight here, because
                // refreshHighlights only reaches rows that are on screen. Middle pages are
                // highlighted across their bounds for the selected story, and the first and last
                // pages start and end at the stored offsets.
                if (position >= selectionRange.startPosition && position <= selectionRange.endPosition) {
                    TextViewEx.TextRange bounds = pageAdapter.getStoryBounds(position, selectionStory);
                    int start = position == selectionRange.startPosition ? selectionRange.startOffset : bounds.start;
                    int end = position == selectionRange.endPosition ? selectionRange.endOffset : bounds.end;
                    txt.highlightRange(new SelectionHighlightSpan(), start, end);
                }
            }
            return txt;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // A new header is inflated once and then reused. Its touch listener and day, night or
            // sepia background are set only at creation, so they keep the display mode that was
            // active when it was inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lazy_header_layout, parent, false);
                convertView.setOnTouchListener(headerTouchListener);

                Configuration.DisplayMode displayMode = Configuration.getInstance().getDisplayMode();
                convertView.setBackgroundResource(displayMode == Configuration.DisplayMode.NIGHT ? R.drawable.page_seperator_night : (displayMode == Configuration.DisplayMode.DAY ? R.drawable.page_seperator : R.drawable.page_seperator_sepia));
            }
            convertView.setPadding(itemPadding.left + paddingLeftExtra, 0, itemPadding.right + paddingRightExtra, 0);
            TextView title = convertView.findViewById(R.id.txt_title);
            // Header text is four fifths of the body size, in integer math: for 18 px, 72 / 5
            // gives 14 px.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 4 / 5);
            title.setTextColor(headerTextColor);
            TextView pageNumber = convertView.findViewById(R.id.txt_page_no);
            pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 4 / 5);
            pageNumber.setTextColor(headerTextColor);
            Page page = pageAdapter.getPage(position);
            String docId = document.getId();
            // The header for the first page, or the one now pinned at the top, shows the short
            // document title and the page number. Other headers hide the number field and show
            // "page N" in the title instead.
            if (position == 0 || position == getFirstVisiblePosition()) {
                pageNumber.setVisibility(VISIBLE);
                title.setText(BidiClassifier.wrap(-1, document.getTitle(TitleType.SHORT)));
                pageNumber.setText(BidiClassifier.wrap(-1, page != null ? page.getNumber() : ""));
            } else {
                pageNumber.setVisibility(INVISIBLE);
                String serialTitle = "";
                // When the series has more than one volume, the text becomes "volume V" followed
                // by an Arabic comma and then "page N".
                if (document.getSeriesInfo().getSerialCount() > 1) {
                    serialTitle = getContext().getString(R.string.volume) + " " + String.valueOf(document.getSerialNo());
                }
                title.setText(BidiClassifier.wrap(-1, StringBuilderFactory.create(!StringChecks.isEmpty(serialTitle) ? serialTitle + "\u060c " : serialTitle)
                        .append(getContext().getString(R.string.page)).append(" ").append(page != null ? page.getNumber() : "").toString()));
            }
            ImageView pageMarkImageView = convertView.findViewById(R.id.img_page_mark);
            // The row position is stored as the tag so pageMarkClickListener can find the page.
            pageMarkImageView.setTag(position);
            pageMarkImageView.setOnClickListener(pageMarkClickListener);
            Section section = page.getTopPart();
            // The mark is looked up by document id, top section number and title, and page number.
            // An id above zero tints the icon with the accent color; otherwise it gets the dim
            // color.
            int markId = LibraryDataProvider.getInstance().getPageMarkId(docId, section.getSectionNo(), section.getTitle(), page.getNumber());
            pageMarkImageView.setColorFilter(ContextCompat.getColor(getContext(), markId > 0 ? R.color.accent_color : R.color.button_dim_color_light), PorterDuff.Mode.SRC_ATOP);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Header id equals the position, so no two pages share a header.
            return position;
        }
    }

    // 0: no thumb is dragged, 1: start thumb, 2: end thumb
    public int selectionDragMode = 0;
    /**
     * Text settings read by getView; textSize and the header sizes are in pixels, as they are
     * applied with COMPLEX_UNIT_PX.
     */
    public int textColor = Color.BLACK;
    public int headerTextColor = Color.GRAY;
    public int textSize = 18;
    public float lineSpacingMultiplier = 1;
    public int paddingLeftExtra = 0;
    public int paddingRightExtra = 0;
    public int paddingTopExtra = 0;
    public int paddingBottomExtra = 0;
    /**
     * Padding taken from the item background drawable by setItemBackground; stays all zero if the
     * drawable can't be read.
     */
    public Rect itemPadding = new Rect();
    public int itemBackgroundRes;
    public Typeface typeface;

    /**
     * Set from the stickyHighlightColor attribute; read live by SelectionHighlightSpan.
     */
    public int highlightColor;

    /**
     * Source of page text, pages and story bounds; set only through setDocument.
     */
    public PageTextAdapter pageAdapter;
    /**
     * The adapter given to the list in the constructor.
     */
    public TextPageAdapter adapter;

    public Drawable endThumbDrawable;
    public Drawable startThumbDrawable;

    public Document document;

    /**
     * selectionRange holds a start and end as page position plus character offset, start before
     * end. selectionStory limits which span of each page counts as selectable.
     */
    public boolean selectionActive;
    public SelectionRange selectionRange;
    public Story selectionStory;

    /**
     * Draws over the list after each frame. The wrapped list's own draw hook is not public, so
     * dispatchDraw below runs these.
     */
    public interface DrawListener {
        /**
         * Called with the list's canvas after its children are drawn.
         */
        void onDraw(Canvas canvas);
    }

    public ArrayList<DrawListener> drawListeners = new ArrayList<>();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so whatever the listeners paint lands on top of the page text.
        super.dispatchDraw(canvas);
        for (DrawListener listener : drawListeners) {
            listener.onDraw(canvas);
        }
    }

    /**
     * Paints the start and end thumbs at the selection ends while a selection is active. Any error
     * while placing them is swallowed, so a failed thumb never stops the frame.
     */
    public DrawListener drawListener = new DrawListener() {
        @Override
        public void onDraw(Canvas canvas) {
            if (selectionActive) {
                try {
                    Rect startRect = getStartSelectionThumbRect();
                    startThumbDrawable.setBounds(startRect);
                    startThumbDrawable.draw(canvas);
                    Rect endRect = getEndSelectionThumbRect();
                    endThumbDrawable.setBounds(endRect);
                    endThumbDrawable.draw(canvas);
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Fed by touchListener and driving gestureListener; built in the constructor.
     */
    public GestureDetector gestureDetector;
    /**
     * Extra listeners registered by setGestureListener, asked in insertion order after the
     * built-in handling; the first to return true consumes the event.
     */
    public ArrayList<GestureDetector.OnGestureListener> gestureListeners;
    public SelectionChangeListener selectionChangeListener;
    public SelectionClickListener selectionClickListener;
    /**
     * Given the URL of the first link under a tap; returning true means the link was handled and
     * the tap is consumed.
     */
    public StringPredicate urlClickListener;

    /**
     * Entry point for all touches on the list. While a thumb is held, moves drag it and lift ends
     * it; everything else goes to the gesture detector.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP: {
                    // The lift is consumed only when a selection listener is set.
                    // selectionDragMode keeps its value here and is recomputed on the next onDown.
                    if (selectionActive && selectionDragMode != 0) {
                        if (selectionChangeListener != null) {
                            selectionChangeListener.onSelectionFinished();
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_OUTSIDE: {
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (selectionActive && selectionDragMode != 0) {
                        // Moves drive the thumb straight away and never reach the gesture
                        // detector, so the list does not scroll while a thumb is held.
                        dragSelectionHandle(selectionDragMode, event.getX(), event.getY());
                        return true;
                    }
                    break;
                }
            }
            try {
                // A failure inside gesture handling is reported as an unhandled event instead of
                // being thrown.
                return gestureDetector.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
    };

    // translates header touches into list coordinates
    public View.OnTouchListener headerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The header's left and top are added so that header-local coordinates become list
            // coordinates; then the event is handled as if it had touched the list itself.
            event.offsetLocation(getLeftOffset(v), getTopOffset(v));
            return touchListener.onTouch(getWrappedList(), event);
        }
    };

    /**
     * Turns gestures into selection actions and passes anything unhandled on to gestureListeners,
     * and from there to the default behaviour.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press picks the word under the finger. If a selection already exists, it is
            // replaced, unless a thumb is being dragged, in which case the press is ignored.
            if (selectionActive) {
                if (selectionDragMode == 0) {
                    clearSelection();
                    selectAt(e.getX(), e.getY());
                }
            } else {
                selectAt(e.getX(), e.getY());
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            if (selectionActive) {
                Rect startT = getStartSelectionThumbRect();
                // Hit box is the thumb's rectangle widened by 15 px on each side and 10 px top and
                // bottom. The start thumb is tested first, so where the two boxes overlap the
                // start thumb wins.
                if (x >= startT.left - 15 && x <= startT.right + 15 && y >= startT.top - 10 && y <= startT.bottom + 10) {
                    selectionDragMode = 1;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionStarted();
                    }
                    // Returning true from onDown makes the detector report the press as handled,
                    // which the touch listener then returns to the list.
                    return true;
                } else {
                    Rect endT = getEndSelectionThumbRect();
                    if (x >= endT.left - 15 && x <= endT.right + 15 && y >= endT.top - 10 && y <= endT.bottom + 10) {
                        selectionDragMode = 2;
                        if (selectionChangeListener != null) {
                            selectionChangeListener.onSelectionStarted();
                        }
                        return true;
                    } else {
                        // A press away from both thumbs ends any drag mode left over from the last
                        // gesture.
                        selectionDragMode = 0;
                    }
                }
            }
            Iterator<GestureDetector.OnGestureListener> iter = gestureListeners.iterator();
            while (iter.hasNext()) {
                if (iter.next().onDown(e)) {
                    return true;
                }
            }
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectionActive) {
                // The tap that ends a thumb drag is swallowed.
                if (selectionDragMode != 0) {
                    return true;
                }
                if (!selectionRange.isEmpty()) {
                    float x = e.getX();
                    float y = e.getY();
                    // Finds the character under the tap. If no page row is there, offset stays -1.
                    int position = getWrappedList().pointToPosition((int) x, (int) y);
                    TextViewEx txt = getItemView(position);
                    int offset = -1;
                    if (txt != null) {
                        offset = txt.getOffsetAt(toContentX(txt, x), toContentY(txt, y));
                    }
                    // is the tapped point inside the current selection?
                    int fromStart = position - selectionRange.startPosition;
                    int fromEnd = position - selectionRange.endPosition;
                    // Pages are compared first and offsets only on the edge pages. For a selection
                    // from page 3 offset 10 to page 5 offset 4: a tap on page 4 gives 1 >= 0 and
                    // -1 <= 0, so it is inside; a tap on page 3 at offset 8 gives 8 - 10 = -2, so
                    // it is outside.
                    boolean inside = (fromStart == 0 ? offset - selectionRange.startOffset : fromStart) >= 0
                            && (fromEnd == 0 ? offset - selectionRange.endOffset : fromEnd) <= 0;
                    if (!inside) {
                        // A tap outside the selection clears it and is consumed.
                        clearSelection();
                        return true;
                    }
                    if (selectionClickListener != null) {
                        selectionClickListener.onSelectionClick();
                        return true;
                    }
                }
            } else {
                if (urlClickListener != null) {
                    float x = e.getX();
                    float y = e.getY();
                    TextViewEx txt = getItemView(getWrappedList().pointToPosition((int) x, (int) y));
                    Pair<TextView, URLSpan[]> res = null;
                    if (txt != null) {
                        // Collects the URLSpans under the tap, with the point converted to the
                        // row's content coordinates.
                        res = new Pair<TextView, URLSpan[]>(txt, txt.getSpansAtPoint(toContentX(txt, x), toContentY(txt, y), URLSpan.class));
                    }
                    if (res != null && res.second != null && res.second.length > 0) {
                        // Only the first link found is offered, and the tap is consumed only if
                        // the listener accepts it; otherwise it falls through to the extra
                        // listeners.
                        if (urlClickListener.accepts(res.second[0].getURL())) {
                            return true;
                        }
                    }
                }
            }
            Iterator<GestureDetector.OnGestureListener> iter = gestureListeners.iterator();
            while (iter.hasNext()) {
                if (iter.next().onSingleTapUp(e)) {
                    return true;
                }
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While a thumb is dragged, scrolls are consumed so neither the extra listeners nor
            // the list move the content.
            if (selectionActive && selectionDragMode != 0) {
                return true;
            }
            Iterator<GestureDetector.OnGestureListener> iter = gestureListeners.iterator();
            while (iter.hasNext()) {
                if (iter.next().onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are likewise consumed during a thumb drag.
            if (selectionActive && selectionDragMode != 0) {
                return true;
            }
            Iterator<GestureDetector.OnGestureListener> iter = gestureListeners.iterator();
            while (iter.hasNext()) {
                if (iter.next().onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Toggles a bookmark on the page whose position is stored in the clicked icon's tag.
     */
    public View.OnClickListener pageMarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = (Integer) view.getTag();
            Page page = pageAdapter.getPage(pos);
            String docId = document.getId();
            Section section = page.getTopPart();
            int markId = LibraryDataProvider.getInstance().getPageMarkId(docId, section.getSectionNo(), section.getTitle(), page.getNumber());
            // -1 means the page has no mark. A new mark is titled with a summary of the page's
            // text, taken from its on-screen row.
            if (markId == -1) {
                String title = BidiClassifier.summarize(getItemView(pos).getText().toString());
                LibraryDataProvider.getInstance().addPageMark(docId, section.getSectionNo(), section.getTitle(), page.getNumber(), title);
                ((ImageView) view).setColorFilter(ContextCompat.getColor(getContext(), R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                LibraryDataProvider.getInstance().removePageMark(markId, true);
                ((ImageView) view).setColorFilter(ContextCompat.getColor(getContext(), R.color.button_dim_color_light), PorterDuff.Mode.SRC_ATOP);
            }
            // Rebinding lets every header recompute its icon tint from the stored marks.
            adapter.notifyDataSetChanged();
        }
    };

    public LazyStickyTextView(Context context) {
        this(context, null);
    }

    /**
     * Reads the styleable attributes, installs the adapter and touch handling, and registers the
     * thumb painter.
     */
    public LazyStickyTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, PageViewStyleables.LazyStickyTextView);
        int n = attrs.getIndexCount();
        // Empty drawables are the defaults; the thumb attributes replace them. getDrawable can
        // give null, which the check below rejects.
        endThumbDrawable = new BitmapDrawable(getResources());
        startThumbDrawable = new BitmapDrawable(getResources());
        try {
            for (int i = 0; i < n; i++) {
                int attr = attrs.getIndex(i);
                switch (attr) {
                    case R.styleable.LazyStickyTextView_stickyItemBackground:
                        setItemBackground(attrs.getResourceId(attr, 0));
                        break;
                    case R.styleable.LazyStickyTextView_stickyHighlightColor:
                        highlightColor = attrs.getColor(attr, Color.WHITE);
                        break;
                    case R.styleable.LazyStickyTextView_stickyThumbEnd:
                        endThumbDrawable = attrs.getDrawable(attr);
                        break;
                    case R.styleable.LazyStickyTextView_stickyThumbStart:
                        startThumbDrawable = attrs.getDrawable(attr);
                        break;
                }
            }
            if (endThumbDrawable == null || startThumbDrawable == null) {
                throw new NullPointerException("textSelectionThumbnail attribute of " + PageView.class + " is not defined!");
            }
        } finally {
            // The TypedArray is recycled whether parsing succeeds or throws.
            attrs.recycle();
        }
        // super.setAdapter is called directly and the adapter is kept in the field, so later calls
        // can reach it through notifyDataChanged.
        super.setAdapter(adapter = new TextPageAdapter());
        selectionActive = false;
        selectionRange = new SelectionRange();
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureListeners = new ArrayList<GestureDetector.OnGestureListener>();
        // No divider and no fading edge, so pages butt against each other and only the headers
        // separate them.
        setDivider(null);
        setFadingEdgeLength(0);
        setAnimationCacheEnabled(false);
        setOnTouchListener(touchListener);
        // draw the selection thumbs on top of the wrapped list
        drawListeners.add(drawListener);
    }

    public void setLineSpacing(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        notifyDataChanged();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        notifyDataChanged();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataChanged();
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
        notifyDataChanged();
    }

    /**
     * Stores the background for new rows and takes its padding as the base item padding. It does
     * not rebind rows, so only rows built afterwards get the new background.
     */
    public void setItemBackground(int resId) {
        itemBackgroundRes = resId;
        itemPadding = new Rect();
        try {
            // If the resource can't be loaded, itemPadding stays the empty rect from the line
            // above.
            Drawable dw = getResources().getDrawable(resId);
            dw.getPadding(itemPadding);
        } catch (Exception ignored) {
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataChanged();
    }

    public void setDocument(DocumentAdapter adapter) {
        // Only a PageTextAdapter is accepted; its document becomes the one shown and is used for
        // titles, language and page marks.
        if (adapter instanceof PageTextAdapter) {
            pageAdapter = (PageTextAdapter) adapter;
            document = pageAdapter.document;
            notifyDataChanged();
        } else {
            throw new IllegalArgumentException("input document must be instance of DocumentPagerAdapter!");
        }
    }

    public void notifyDataChanged() {
        this.adapter.notifyDataSetChanged();
    }

    public SelectionRange getSelectionRange() {
        // Returns selectionRange.clone() instead of the field.
        return selectionRange.clone();
    }

    public Story getSelectionStory() {
        return selectionStory;
    }

    public void setOnSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    public void setOnSelectionClickListener(SelectionClickListener listener) {
        this.selectionClickListener = listener;
    }

    public void setOnURLClickListener(StringPredicate listener) {
        this.urlClickListener = listener;
    }

    @Override
    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        // Adds the listener only if it is not already in the list, as judged by indexOf.
        if (gestureListeners.indexOf(listener) < 0) {
            gestureListeners.add(listener);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setSelection(int position) {
        // The row is focused only if it is already laid out when getItemView runs; otherwise
        // nothing is focused.
        super.setSelection(position);
        View view = getItemView(position);
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public boolean canScroll(ScrollType type) {
        // Starts the scroll for the given type: one line for arrows, one screen for page keys, to
        // the first or last page for HOME and END. Returns true for each type it maps.
        switch (type) {
            case ARROW_DOWN:
                return scrollLine(FOCUS_DOWN);
            case ARROW_UP:
                return scrollLine(FOCUS_UP);
            case PAGE_DOWN:
                return scrollPage(FOCUS_DOWN);
            case PAGE_UP:
                return scrollPage(FOCUS_UP);
            case HOME:
                return scrollToEdge(FOCUS_UP);
            case END:
                return scrollToEdge(FOCUS_DOWN);
            default:
                return false;
        }
    }

    @Override
    public boolean isReady() {
        return pageAdapter != null ? pageAdapter.isRightToLeft() : true;
    }

    @Override
    public boolean scroll(ScrollType type) {
        // Reports whether more content lies in the given direction. Down: the last page is not on
        // screen yet, or its bottom runs past the bottom padding. Up: the first page is not on
        // screen, or its top sits above the top padding.
        switch (type) {
            case END:
            case ARROW_DOWN:
            case PAGE_DOWN: {
                if (getLastVisiblePosition() < getCount() - 1) {
                    return true;
                }

                View view = getItemView(getLastVisiblePosition());
                return view != null && getTopOffset(view) + view.getHeight() > getHeight() - getPaddingBottom();
            }
            case ARROW_UP:
            case PAGE_UP:
            case HOME: {
                if (getFirstVisiblePosition() > 0) {
                    return true;
                }

                View txt = getItemView(getFirstVisiblePosition());
                return txt != null && getTopOffset(txt) < getPaddingTop();
            }
            default:
                return false;
        }
    }

    /**
     * Smooth-scrolls one line height over 250 ms; any direction other than FOCUS_UP or FOCUS_DOWN
     * does nothing and gives false.
     */
    public boolean scrollLine(int dir) {
        switch (dir) {
            case FOCUS_DOWN:
                smoothScrollBy(getLineHeight(), 250);
                return true;
            case FOCUS_UP:
                smoothScrollBy(-1 * getLineHeight(), 250);
                return true;
            default:
                return false;
        }
    }

    public boolean scrollPage(int dir) {
        // One screen minus one line, so the last line stays visible, and minus the height of the
        // pinned header, read as the second child of the first WrapperView (0 if that fails). For
        // 1000 px, a 30 px line and a 40 px header, this scrolls 930 px.
        int availableHeight = getMeasuredHeight();
        int topHeaderHeight = 0;
        try {
            topHeaderHeight = ((WrapperView) getWrappedList().getChildAt(0)).getChildAt(1).getHeight();
        } catch (Exception ignored) {
        }
        switch (dir) {
            case FOCUS_DOWN:
                smoothScrollBy(availableHeight - getLineHeight() - topHeaderHeight, 400);
                return true;
            case FOCUS_UP:
                smoothScrollBy(-(availableHeight - getLineHeight() - topHeaderHeight), 400);
                return true;
            default:
                return false;
        }
    }

    public boolean scrollToEdge(int dir) {
        switch (dir) {
            case FOCUS_DOWN:
                // After jumping to the last page, the list scrolls so that page's bottom meets the
                // view's bottom.
                setSelection(getCount() - 1);
                View v = getItemView(getLastVisiblePosition());
                if (v != null) {
                    scrollBy(0, v.getBottom() - getHeight());
                }
                return true;
            case FOCUS_UP:
                setSelection(0);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a selection is active, any key press clears it and then passes on to the list.
        // Without a selection, D-pad up and down start a one-line scroll and are consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (selectionActive) {
                selectionDragMode = 0;
                clearSelection();
            } else {
                switch (event.getKeyCode()) {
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
     * Finds the page and character offset of the first fully visible line: the line at the list's
     * top padding, or the one after it when its baseline sits at or above that edge.
     */
    public Pair<Integer, Integer> getFirstPosition() {
        int position = getFirstVisiblePosition();
        TextViewEx txt = getItemView(getFirstVisiblePosition());
        if (txt != null) {
            float y = toContentY(txt, getPaddingTop());
            int line = txt.getLineForY(y);
            int offset = txt.getLinePosition(line, TextViewEx.LineVerticalPos.BASE_LINE);
            // The baseline is compared with the list's top padding measured in the row's own
            // coordinates; if the baseline is not below it, the line is partly hidden.
            if (offset <= getPaddingTop() - getTopOffset(txt)) {
                // the top line is cut off, start from the next one
                if (line < txt.getLineCount() - 1) {
                    return new Pair<Integer, Integer>(position, txt.getLineStart(line + 1));
                }
                // A cut-off last line moves the answer to the start of the next page.
                return new Pair<Integer, Integer>(position + 1, 0);
            }
            return new Pair<Integer, Integer>(position, txt.getLineStart(line));
        } else {
            return new Pair<Integer, Integer>(-1, -1);
        }
    }

    /**
     * Page and character offset of the line at the bottom edge of the content area in the last
     * visible row; (-1, -1) if no row is laid out.
     */
    public Pair<Integer, Integer> getLastPosition() {
        int position = getLastVisiblePosition();
        TextViewEx txt = getItemView(getLastVisiblePosition());
        if (txt != null) {
            float y = toContentY(txt, getHeight() - getPaddingBottom());
            int line = txt.getLineForY(y);
            return new Pair<Integer, Integer>(position, txt.getLineStart(line));
        } else {
            return new Pair<Integer, Integer>(-1, -1);
        }
    }

    /**
     * Pixel y inside the first visible page that sits at the list's top padding, for later
     * restoring of the scroll; (-1, -1) if no row is laid out.
     */
    public Pair<Integer, Integer> getCurrentItemPositionPixel() {
        int position = getFirstVisiblePosition();
        TextViewEx txt = getItemView(getFirstVisiblePosition());
        if (txt != null) {
            float y = toContentY(txt, getPaddingTop());
            int pos = (int) y;
            return new Pair<Integer, Integer>(position, pos);
        } else {
            return new Pair<Integer, Integer>(-1, -1);
        }
    }

    /**
     * Extra padding added to every row and to each header's sides, on top of the background's
     * padding.
     */
    public void setItemPadding(int left, int top, int right, int bottom) {
        paddingLeftExtra = left;
        paddingTopExtra = top;
        paddingRightExtra = right;
        paddingBottomExtra = bottom;
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls so that the text line holding offset in page position is shown line rows below the
     * list's top. If both offset and line are 0, it just selects the page.
     */
    public void scrollToPosition(int position, int offset, int line) {
        if (offset != 0 || line != 0) {
            try {
                TextViewEx txt = getItemView(position);
                // A page that is not on screen is built from the adapter and given the first
                // visible row's measured size and a layout, so its text layout can be queried.
                if (txt == null) {
                    View currentView = getItemView(getFirstVisiblePosition());
                    txt = (TextViewEx) adapter.getView(position, null, this);
                    txt.setWidth(currentView.getMeasuredWidth());
                    txt.setHeight(currentView.getMeasuredHeight());
                    txt.setLayoutParams(new FrameLayout.LayoutParams(currentView.getMeasuredWidth(), currentView.getMeasuredHeight()));
                    txt.measure(currentView.getMeasuredWidth(), currentView.getMeasuredHeight());
                    txt.layout(0, 0, currentView.getMeasuredWidth(), currentView.getMeasuredHeight());
                }
                int lineIndex = 0;
                if (txt.getLayout() != null) {
                    lineIndex = txt.getLayout().getLineForOffset(offset);
                }
                int lineTop = txt.getLinePosition(lineIndex, TextViewEx.LineVerticalPos.TOP);
                setSelectionFromTop(position, (line * txt.getLineHeight()) - lineTop);
            } catch (NullPointerException e) {
                // If anything needed here is null, this falls back to a plain jump to the page.
                super.setSelection(position);
            }
        } else {
            super.setSelection(position);
        }
    }

    /**
     * Starts a selection on the word under a list point, with both ends on that page. The story is
     * read from the word's start, and later drags stay within it.
     */
    public void selectAt(float x, float y) {
        int position = getWrappedList().pointToPosition((int) x, (int) y);
        TextViewEx txt = getItemView(position);
        if (txt != null) {
            TextViewEx.TextRange range = txt.getWordRangeAt(toContentX(txt, x), toContentY(txt, y));
            // A point with no word under it gives an empty or reversed range and changes nothing.
            if (range.end <= range.start) {
                return;
            }
            selectionRange.startPosition = position;
            selectionRange.startOffset = range.start;
            selectionRange.endPosition = position;
            selectionRange.endOffset = range.end;
            selectionStory = pageAdapter.findStoryAt(position, range.start);
            // Highlights are drawn before selectionActive is set, and the thumb areas are then
            // invalidated so drawListener paints the thumbs in the new spots.
            refreshHighlights();
            selectionActive = true;
            invalidateRect(getStartSelectionThumbRect());
            invalidateRect(getEndSelectionThumbRect());
            if (selectionChangeListener != null) {
                // A fresh selection is reported as finished right away, since no drag follows it.
                selectionChangeListener.onSelectionFinished();
            }
        }
    }

    /**
     * Moves the start (mode 1) or end (mode 2) thumb to the nearest word edge under the point.
     */
    public void dragSelectionHandle(int mode, float x, float y) {
        if (mode == 0) {
            return;
        }
        // The point tested is one line height above the touch.
        y -= getLineHeight();
        int position = getWrappedList().pointToPosition((int) x, (int) y);
        TextViewEx txt = getItemView(position);
        if (txt == null) {
            return;
        }
        boolean start = mode == 1;
        int offset = txt.getWordEdgeAt(toContentX(txt, x), toContentY(txt, y), start);
        TextViewEx.TextRange bounds = pageAdapter.getStoryBounds(position, selectionStory);
        // Only offsets within the selected story's bounds on that page count; a page without that
        // story gives null bounds and is ignored.
        if (bounds == null || offset < bounds.start || offset > bounds.end || (offset == -1)) {
            return;
        }
        boolean change = false;
        if (start) {
            change = selectionRange.startPosition == position && selectionRange.startOffset == offset ? false : true;
        } else {
            change = selectionRange.endPosition == position && selectionRange.endOffset == offset ? false : true;
        }
        // If the thumb would land where it already is, nothing is redrawn and no change is
        // reported.
        if (!change) {
            return;
        }
        clearHighlightSpans();
        // The start moves only if the new start comes strictly before the end, comparing pages
        // first and then offsets on the same page, so the ends can never cross or meet. The old
        // and new thumb rectangles are both invalidated.
        if (mode == 1 && ((position - selectionRange.endPosition == 0 ? offset - selectionRange.endOffset : position - selectionRange.endPosition) < 0)) {
            invalidateRect(getStartSelectionThumbRect());
            selectionRange.startPosition = position;
            selectionRange.startOffset = offset;
            invalidateRect(getStartSelectionThumbRect());
            if (selectionChangeListener != null) {
                selectionChangeListener.onSelectionChanged();
            }
        } else if (mode == 2 && ((position - selectionRange.startPosition == 0 ? offset - selectionRange.startOffset : position - selectionRange.startPosition) > 0)) {
            invalidateRect(getEndSelectionThumbRect());
            selectionRange.endPosition = position;
            selectionRange.endOffset = offset;
            invalidateRect(getEndSelectionThumbRect());
            if (selectionChangeListener != null) {
                selectionChangeListener.onSelectionChanged();
            }
        }

        // Highlights cleared above are always rebuilt, even when the move was refused.
        refreshHighlights();
    }

    /**
     * Joins the selected text across pages: the edge pages are cut at the stored offsets and the
     * middle pages at the story bounds.
     */
    public CharSequence getSelection() {
        if (selectionRange.isEmpty()) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = selectionRange.startPosition; i <= selectionRange.endPosition; i++) {
            TextViewEx.TextRange bounds = pageAdapter.getStoryBounds(i, selectionStory);
            CharSequence s = pageAdapter != null ? pageAdapter.getPageText(i) : "";
            builder.append(s.subSequence(i == selectionRange.startPosition ? selectionRange.startOffset : bounds.start, i == selectionRange.endPosition ? selectionRange.endOffset : bounds.end));
        }
        return builder;
    }

    /**
     * Uses the last visible row's line height. With no rows, it computes one from the text
     * settings: for example, a font spacing of 21 px at 1.5 rounds 31.5 up to 32 px.
     */
    private int getLineHeight() {
        TextViewEx txt = getItemView(getLastVisiblePosition());
        if (txt == null) {
            // No page is laid out yet: the line height the pages take from the text settings.
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.setTypeface(typeface);
            return Math.round(paint.getFontMetricsInt(null) * lineSpacingMultiplier);
        }
        return txt.getLineHeight();
    }

    /**
     * The start thumb hangs below the bottom of the start character and is shifted left by a fifth
     * of its width; for a 40 px thumb, that is 8 px.
     */
    public Rect getStartSelectionThumbRect() {
        int w = startThumbDrawable.getIntrinsicWidth();
        int h = startThumbDrawable.getIntrinsicHeight();
        PointF point = getCharPointAt(selectionRange.startPosition, selectionRange.startOffset, TextViewEx.LineVerticalPos.BOTTOM);
        Rect rect = new Rect((int) point.x, (int) point.y, (int) point.x + w, (int) point.y + h);
        rect.offset(-w / 5, 0);
        return rect;
    }

    /**
     * The end thumb is shifted left by four fifths of its width, 32 px for 40 px, so its tip comes
     * near the end character.
     */
    public Rect getEndSelectionThumbRect() {
        int w = endThumbDrawable.getIntrinsicWidth();
        int h = endThumbDrawable.getIntrinsicHeight();
        PointF point = getCharPointAt(selectionRange.endPosition, selectionRange.endOffset, TextViewEx.LineVerticalPos.BOTTOM);
        Rect rect = new Rect((int) point.x, (int) point.y, (int) point.x + w, (int) point.y + h);
        rect.offset(-4 * w / 5, 0);
        return rect;
    }

    /**
     * Returns the text row for a page only if that page is now a child of the wrapped list; the
     * child index is the position minus the first visible position.
     */
    public TextViewEx getItemView(int position) {
        if (getChildCount() > 0) {
            if (position >= 0 && position < adapter.getCount()) {
                WrapperView container = (WrapperView) getWrappedList().getChildAt(position - getFirstVisiblePosition());
                // The row is taken as the WrapperView's first child, and only when the container
                // has a header.
                if (container != null && container.getHeader() != null) {
                    return (TextViewEx) container.getChildAt(0);
                }
            }
        }
        return null;
    }

    public void invalidateRect(Rect rect) {
        getWrappedList().invalidate(rect);
    }

    /**
     * Cursor point of a character in list coordinates. If the page is off screen, both fields are
     * Integer.MIN_VALUE, which puts any thumb there far outside the view.
     */
    public PointF getCharPointAt(int position, int offset, TextViewEx.LineVerticalPos vPos) {
        TextViewEx txt = getItemView(position);
        PointF pf = new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);
        if (txt != null) {
            pf = txt.getCursorPointAt(offset, vPos);
            pf.offset(getLeftOffset(txt), getTopOffset(txt));
        }
        return pf;
    }

    /**
     * The order matters: the highlights and thumb areas are found from the current range, so they
     * must be cleared before the range is zeroed.
     */
    public void clearSelection() {
        selectionActive = false;
        clearHighlightSpans();
        invalidateRect(getStartSelectionThumbRect());
        invalidateRect(getEndSelectionThumbRect());
        selectionRange.startPosition = 0;
        selectionRange.startOffset = 0;
        selectionRange.endPosition = 0;
        selectionRange.endOffset = 0;
        selectionStory = Story.Undefined;
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionCleared();
        }
    }

    /**
     * Only pages both visible and selected are handled: each loses its old selection spans and
     * gets a span over its selected part. Rows that scroll in later are highlighted by getView.
     */
    public void refreshHighlights() {
        int startPosition = Math.max(getFirstVisiblePosition(), selectionRange.startPosition);
        int endPosition = Math.min(getLastVisiblePosition(), selectionRange.endPosition);
        TextViewEx.TextRange bounds;
        TextViewEx txt;
        for (int i = startPosition; i <= endPosition; i++) {
            txt = getItemView(i);
            if (txt != null) {
                txt.removeSpans(SelectionHighlightSpan.class);
            }
            if (i >= selectionRange.startPosition && i <= selectionRange.endPosition) {
                txt = getItemView(i);
                if (txt != null) {
                    bounds = pageAdapter.getStoryBounds(i, selectionStory);
                    int start = i == selectionRange.startPosition ? selectionRange.startOffset : bounds.start;
                    int end = i == selectionRange.endPosition ? selectionRange.endOffset : bounds.end;
                    txt.removeSpans(SelectionHighlightSpan.class);
                    txt.highlightRange(new SelectionHighlightSpan(), start, end);
                }
            }
        }
    }

    /**
     * Removes selection spans from the visible pages inside the current range; the range itself is
     * left as it is.
     */
    public void clearHighlightSpans() {
        int startPosition = Math.max(getFirstVisiblePosition(), selectionRange.startPosition);
        int endPosition = Math.min(getLastVisiblePosition(), selectionRange.endPosition);
        for (int i = startPosition; i <= endPosition; i++) {
            TextViewEx txt = getItemView(i);
            if (txt != null) {
                txt.removeSpans(SelectionHighlightSpan.class);
            }
        }
    }

    /**
     * Converts a list x coordinate to the row's content x by adding the list's scroll and taking
     * away the row's offset.
     */
    public float toContentX(TextViewEx txt, float x) {
        return x + getScrollX() - getLeftOffset(txt);
    }

    public float toContentY(TextViewEx txt, float y) {
        return y + getScrollY() - getTopOffset(txt);
    }

    /**
     * Adds the container's left when the view sits inside a WrapperView, giving a
     * position in list coordinates.
     */
    public static int getLeftOffset(View v) {
        int left = v.getLeft();
        if (v.getParent() instanceof WrapperView) {
            WrapperView container = (WrapperView) v.getParent();
            left += container.getLeft();
        }
        return left;
    }

    /**
     * Top counterpart of getLeftOffset: the row's top plus its WrapperView's top, giving a list y
     * coordinate.
     */
    public static int getTopOffset(View v) {
        int top = v.getTop();
        if (v.getParent() instanceof WrapperView) {
            WrapperView container = (WrapperView) v.getParent();
            top += container.getTop();
        }
        return top;
    }
}
