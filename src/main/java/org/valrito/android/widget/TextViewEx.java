/*
 * Text view that can take a custom font from XML and maps between touch points, character offsets,
 * lines, words and spans of its laid-out text. Points enter in view coordinates: getOffsetAt and
 * getSpansAtPoint strip the padding and pass a layout-space x to getHorizontalOffset, which
 * applies an RTL shift when LayoutUtils reports LEFTINDENTNEEDED. getCursorPointAt applies the
 * reverse shift when going back to view coordinates. Both word lookups share one lazily made
 * BreakIterator, and the span helpers need the current text to be Spannable.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.BreakIterator;

import org.valrito.android.text.LayoutUtils;

import unnamed.FontCache;
import unnamed.FontStyleable;
import unnamed.StringChecks;

public class TextViewEx extends AppCompatTextView {
    /**
     * Created lazily by wordIterator(). Both word lookups call setText before using it, so it
     * works on the current text.
     */
    public BreakIterator wordIterator;


    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, FontStyleable.TEXT_VIEW_EX);
        String fontPath = a.getString(0);
        if (StringChecks.isNotEmpty(fontPath)) {
            try {
                Typeface typeface = FontCache.getInstance().getTypeface(context, fontPath);
                setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        a.recycle();
    }

    /**
     * Creates a word BreakIterator for the default locale on the first call and returns the same
     * one afterwards; callers must set its text before using it.
     */
    public BreakIterator wordIterator() {
        if (wordIterator == null) {
            wordIterator = BreakIterator.getWordInstance();
        }
        return wordIterator;
    }


    /**
     * Removes the top padding from a view-space y before asking the layout. Returns 0 when there
     * is no layout yet, which cannot be told apart from the first line.
     */
    public final int getLineForY(float y) {
        Layout layout = getLayout();
        if (layout != null) {
            float touchY = y - getTotalPaddingTop();
            return layout.getLineForVertical((int) touchY);
        }
        return 0;
    }

    /**
     * With no layout or an out-of-range line, the exception is logged and 0 is returned.
     */
    public final int getLineStart(int line) {
        Layout layout = getLayout();
        try {
            return layout.getLineStart(line);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public enum LineVerticalPos {
        TOP,
        BASE_LINE,
        BOTTOM
    }


    /**
     * Gives layout coordinates without the top padding that getCursorPointAt adds. Returns 0 when
     * there is no layout.
     */
    public final int getLinePosition(int line, LineVerticalPos linePos) {
        Layout layout = getLayout();
        if (layout != null) {
            switch (linePos) {
                case TOP:
                    return layout.getLineTop(line);
                case BASE_LINE:
                    return layout.getLineBaseline(line);
                case BOTTOM:
                    return layout.getLineBottom(line);
            }
        }
        return 0;
    }


    /**
     * Expects x relative to the layout's left edge and returns the nearest character offset on
     * that line. The layout is read without a null check, so the view must already be laid out.
     * For a right-to-left paragraph under LEFTINDENTNEEDED, x is shifted by the line's left edge
     * when the layout and paragraph alignments match. Otherwise it is shifted by how far the
     * line's right edge lies from the view width.
     */
    public final int getHorizontalOffset(float x, int line) {
        Layout layout = getLayout();
        float localX = x;

        if ((layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT)
                && (LayoutUtils
                .getLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED)) {
            if (layout.getAlignment() == layout.getParagraphAlignment(line)) {
                localX -= layout.getLineLeft(line);
            }
            else {
                localX -= (layout.getLineRight(line) - getWidth());
            }
        }
        return layout.getOffsetForHorizontal(line, localX);
    }


    /**
     * Character range with an exclusive end, as returned by getWordRangeAt; (0,0) means no word
     * was found.
     */
    public static final class TextRange {
        public int start;
        public int end;

        public TextRange() {
        }

        public TextRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public final Object clone() {
            return new TextRange(start, end);
        }
    }


    /**
     * Returns spans of the given type near a view-space point, or null. The offset found for x
     * must map back to the same line, and x must lie within 15 px of the line's left and right
     * extents. It then probes x+i before x−i for i from 0 to 14 and returns the first non-empty
     * result. So a span starting 10 px right of the tap is still found if nothing closer matches.
     */
    public final <T> T[] getSpansAtPoint(float x, float y, Class<T> type) {
        final Layout layout = getLayout();
        final CharSequence text = super.getText();
        if (layout != null && text instanceof Spanned) {
            final float localX = x - getTotalPaddingLeft();
            final int line = getLineForY(y);
            final float left = layout.getLineLeft(line);
            final float right = layout.getLineRight(line);
            if (layout.getLineForOffset(getHorizontalOffset(localX,
                    line)) == line && localX >= left - 15
                    && localX <= right + 15) {
                final Spanned spanned = (Spanned) text;

                for (int i = 0; i < 15; i++) {
                    final int next = getHorizontalOffset(localX + i, line);
                    T[] cs = spanned.getSpans(next, next, type);
                    if (cs.length > 0)
                        return cs;

                    final int prev = getHorizontalOffset(localX - i, line);
                    cs = spanned.getSpans(prev, prev, type);
                    if (cs.length > 0)
                        return cs;
                }
            }
        }
        return null;
    }


    /**
     * Returns the word around the point. Start is the offset itself if it lies on a boundary, else
     * the preceding boundary; end is the following boundary. In "hello world", offset 2 gives
     * [0,5) and offset 5, the space, gives [5,6). Empty text, -1 from a missing layout, or an
     * offset at the end all give (0,0).
     */
    public final TextRange getWordRangeAt(float x, float y) {
        Integer offset = getOffsetAt(x, y);
        CharSequence text = super.getText();
        if (text.length() > 0 && offset>=0 && offset<text.length()) {
            wordIterator().setText(text.toString());
            int start = wordIterator().isBoundary(offset) ? offset : Math.max(0, wordIterator().preceding(offset));
            int end = Math.min(text.length(), wordIterator().following(offset));
            if(end>start)
                return new TextRange(start,end);
        }
        return new TextRange(0,0);
    }


    /**
     * Returns the start or end, as chosen by start, of the word the point falls in. An offset
     * already on a boundary, or equal to the text length, is returned as is. In "hello world",
     * offset 2 gives 0 or 5, while offset 6 gives 6 either way. Returns -1 for empty text or no
     * layout.
     */
    public final int getWordEdgeAt(float x, float y, boolean start) {
        Integer offset = getOffsetAt(x, y);
        CharSequence text = super.getText();
        if (text.length() > 0 && offset>=0 && offset<=text.length()) {
            wordIterator().setText(text.toString());
            if (offset<text.length() && !wordIterator().isBoundary(offset)) {
                int startOffset = Math.max(0, wordIterator().preceding(offset));
                int endOffset = Math.min(text.length(), wordIterator().following(offset));
                return start?  startOffset : endOffset;
            }
            return offset;
        }
        return -1;
    }


    /**
     * Maps a character offset to a view-space point. x is the offset's primary horizontal plus the
     * left padding, and y is the top padding plus the chosen line position. The RTL shift is added
     * here, the reverse of the one getHorizontalOffset subtracts. Without a layout the point stays
     * (0,0).
     */
    public final PointF getCursorPointAt(int characterOffset, LineVerticalPos linePos){
        PointF point = new PointF();
        Layout layout = getLayout();
        if(layout!=null) {
            int line = layout.getLineForOffset(characterOffset);
            float primaryHorizontal = layout.getPrimaryHorizontal(characterOffset);
            // correction for RTL
            if ((layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT)
                    && (LayoutUtils
                    .getLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED)) {
                if (layout.getAlignment() == layout.getParagraphAlignment(line)) {
                    primaryHorizontal += layout.getLineLeft(line);
                }
                else {
                    primaryHorizontal += (layout.getLineRight(line) - getWidth());
                }
            }
            float xCursor = getTotalPaddingLeft() + primaryHorizontal;
            float yCursor = getTotalPaddingTop();
            switch (linePos) {
                case TOP:
                    yCursor = yCursor + layout.getLineTop(line);
                    break;
                case BASE_LINE:
                    yCursor = yCursor + layout.getLineBaseline(line);
                    break;
                case BOTTOM:
                    yCursor = yCursor + layout.getLineBottom(line);
                    break;
            }
            point.set(xCursor, yCursor);
        }
        return point;
    }


    /**
     * Removes both paddings, finds the line from y, then resolves x on that line. Returns -1 when
     * there is no layout.
     */
    public final int getOffsetAt(float x, float y) {
        Layout layout = getLayout();

        if (layout != null) {
            float localX = x - getTotalPaddingLeft();
            float localY = y - getTotalPaddingTop();

            final int line = layout.getLineForVertical((int) localY);

            // correction for RTL
            return getHorizontalOffset(localX, line);
        }
        return -1;
    }


    /**
     * Removes every span of the given type across the whole text. Throws IllegalStateException
     * when the current text is not Spannable.
     */
    public final <T> void removeSpans(Class<T> type) {
        CharSequence cs = super.getText();
        if (!(cs instanceof Spannable)) {
            throw new IllegalStateException("Current text is not Spannable!");
        }
        Spannable spannable = (Spannable) super.getText();
        T[] spans = spannable.getSpans(0, spannable.length(), type);
        for (T span : spans) {
            spannable.removeSpan(span);
        }
    }

    /**
     * Same Spannable precondition as removeSpans. Passing a span object that is already attached
     * moves it to the new range rather than adding a second copy.
     */
    public final void highlightRange(BackgroundColorSpan colorSpan, int start, int end) {
        CharSequence cs = super.getText();
        if (!(cs instanceof Spannable)) {
            throw new IllegalStateException("Current text is not Spannable!");
        }
        Spannable spannable = (Spannable) super.getText();
        spannable.setSpan(colorSpan, start, end, Spannable.SPAN_INTERMEDIATE);
    }
}
