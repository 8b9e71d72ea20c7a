/*
 * Extends TextView to justify text by widening spaces and to draw colored highlight ranges.
 * Changes to text, size or bounds set needsJustify; a pre-draw listener, registered only while
 * attached, then runs justifyLines. That pass lays the span-free text out again, attaches a
 * fixed-width JustifySpan to each space of every full line, and sets the result back while
 * updatingText stops it from being flagged again. getText strips JustifySpans, so callers and
 * later passes always start from unjustified text. Highlight spans are cached after each text or
 * span change so JustifySpan.draw can fill stretched gaps in their color.
 */
package android.widget.extended;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import org.valrito.widget.PermanentHighlightColorSpan;

import unnamed.TextFormatter;

public class TextViewEx extends TextView {


    private boolean justifyEnabled = false;

    /**
     * True only while justifyLines sets its own result, so that setText does not flag the text for
     * another pass.
     */
    private boolean updatingText = false;

    private boolean needsJustify = false;

    /**
     * Cached because justifyLines must build its StaticLayout with the same padding and spacing as
     * the view's own layout for line breaks to match.
     */
    private boolean includeFontPadding = true;

    private float lineSpacingMultiplier = 1.0f;

    private float lineSpacingExtra = 0.0f;

    private BackgroundColorSpan[] highlightSpans;


    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    private final ViewTreeObserver.OnPreDrawListener preDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        justifyLines();
                        // Returning true lets the current frame draw.
                        return true;
                    }
                };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the listener lives only while the
        // view is attached.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public TextViewEx(Context context) {
        this(context, null);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
    }

    @Override
    public void setIncludeFontPadding(boolean includepadding) {
        super.setIncludeFontPadding(includepadding);
        this.includeFontPadding = includepadding;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested buffer type is ignored and SPANNABLE forced, so the casts of
        // super.getText() to Spannable in the highlight methods hold.
        super.setText(text, BufferType.SPANNABLE);
        refreshHighlightSpans();
        if (!this.updatingText) invalidateJustify();
    }

    @Override
    public CharSequence getText() {
        // Returns a copy without JustifySpans, so stretched spaces never reach callers and
        // justifyLines measures natural widths.
        Spannable text = Spannable.Factory.getInstance().newSpannable(super.getText());
        TextFormatter.removeSpans(text, JustifySpan.class);
        return text;
    }

    /**
     * Each highlight change refreshes the cache that JustifySpan.draw reads.
     */
    public void highlightRange(int color, int start, int end) {
        Spannable spannable = (Spannable)super.getText();
        HighlightColorSpan hcs = new HighlightColorSpan(color);
        spannable.setSpan(hcs, start, end, Spannable.SPAN_INTERMEDIATE);
        refreshHighlightSpans();
    }

    public void clearHighlights() {
        Spannable spannable = (Spannable) super.getText();
        TextFormatter.removeSpans(spannable, HighlightColorSpan.class);
        refreshHighlightSpans();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        invalidateJustify();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // New bounds can move line breaks, so a pass is flagged before the layout runs.
        if (changed) invalidateJustify();
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setJustifyEnabled(boolean enabled) {
        if (enabled != this.justifyEnabled) {
            // When disabling, the text is set again from getText, which drops every JustifySpan;
            // that setText flags needsJustify, but justifyLines returns early while disabled.
            this.needsJustify = enabled && !this.justifyEnabled;
            this.justifyEnabled = enabled;
            if (!enabled)
                setTextKeepState(getText());
            requestLayout();
        }
    }

    private void invalidateJustify() {
        if (!this.updatingText) needsJustify = true;
    }

    private void justifyLines() {
        if (!this.justifyEnabled)
            return;

        if (!this.needsJustify)
            return;

        // A single line is the last line, which always stays ragged.
        if(getLineCount() <= 1)
        	return;

        Spannable text = Spannable.Factory.getInstance().newSpannable(getText());

        // Empty text and text over 20000 characters are left unjustified.
        if (text.length() <= 0 || text.length() > 20000) return;

        float contentWidth = (float)getWidth() - (getCompoundPaddingLeft() + getCompoundPaddingRight());

        // Lays out the span-free copy rather than reusing getLayout, whose lines may already hold
        // widened spaces.
        StaticLayout layout = new StaticLayout(text, this.getPaint(), (int) contentWidth,
                getLayout().getAlignment(), this.lineSpacingMultiplier, this.lineSpacingExtra, this.includeFontPadding);

        int linesCount = layout.getLineCount(); 
        float linewidth;
        boolean textChanged = false;
        String textStr = text.toString();

        // Every line but the last is justified; a line ending in a newline closes a paragraph and
        // is skipped.
        for (int i = 0; i < linesCount-1; i++) {
            linewidth= layout.getLineWidth(i);

            float excessWidth = contentWidth-linewidth;
            if (excessWidth > 0.0f) {     //Justifying
                int end = layout.getLineEnd(i);
                if(end > layout.getLineStart(i) && textStr.charAt(end-1)=='\n'){
                	continue;
                }
                
                // Trailing whitespace is not stretched: the visible end drops it and the loop
                // below trims leftover space characters, so a space at the break gets no span.
                if(end > layout.getLineVisibleEnd(i) && layout.getLineVisibleEnd(i) > layout.getLineStart(i)){
                	end = layout.getLineVisibleEnd(i);
                }
                
                while(end > layout.getLineStart(i) && (Character.isSpaceChar(textStr.charAt(end-1)))){
                	end --;
                }


                float widthOfSpaces = 0f;
                // Sized to the line length, which bounds how many spaces the line can hold.
                int[] spaceIndexes = new int[layout.getLineEnd(i) - layout.getLineStart(i)];
                int spaceCount = 0;

                // Calculate the width of the spaces in the current line

                for (int start = layout.getLineStart(i); start < end; start++) {
                	// Jumps to the next ' ' only, so other space characters are neither widened
                	// nor counted; the loop's start++ then steps past the found space.
                	start = textStr.indexOf(" ", start);
                	if(start == -1 || start >= end)
                		break;
                	
                    float width = Layout.getDesiredWidth(text, start, start + 1, new TextPaint(getPaint()));
                    spaceIndexes[spaceCount] = start;
                    widthOfSpaces += width;
                    spaceCount++;
                }

                // If there are spaces in the current line, add extra width. Else, do nothing.

                if (spaceCount > 0 && excessWidth > 0.0f) {

                    // Average width of each space

                    int spaceExtra = (int)Math.floor((widthOfSpaces + excessWidth) / spaceCount);

                    // Get reminder

                    int spaceReminder = (int)Math.floor((widthOfSpaces + excessWidth)) % spaceCount;

                    // Assign it back to the spans
                    for (int j = 0; j < spaceCount; j++) {
                        if(j < spaceCount) {
                            // The spaces' own width plus the excess is shared out: each space gets
                            // the floor of the average and the first remainder spaces one pixel
                            // more. Example: three 5 px spaces and 22 px excess total 37,
                            // spaceExtra 12, remainder 1, so widths 13, 12, 12 sum to 37.
                            int extraToAddForThis = spaceExtra + (spaceReminder > 0 ? 1 : 0);
                            text.setSpan(new JustifySpan(extraToAddForThis),
                                    spaceIndexes[j], spaceIndexes[j] + 1, Spannable.SPAN_INTERMEDIATE);
                            spaceReminder--;
                        }
                    }
                    textChanged = true;
                }
            }

        }
        // Cleared even when nothing changed, so later frames do no work until something flags a
        // new pass.
        needsJustify = false;

        if (textChanged) {
            // updatingText makes setText skip invalidateJustify; setTextKeepState keeps the
            // current selection.
            this.updatingText = true;
            setTextKeepState(text);
            this.updatingText = false;
        }

    }

    /**
     * Replaces one space with a blank box of fixed width; getSize leaves the font metrics
     * untouched, so only the horizontal advance changes.
     */
    class JustifySpan extends ReplacementSpan {

        int width;

        public JustifySpan(int width) {
            this.width = width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int c = paint.getColor();
            // The default fill is the paint's background color; a cached highlight fully covering
            // this space, searched from the array's end, supplies its color instead. The paint's
            // own color is restored afterwards.
            paint.setColor(((TextPaint)paint).bgColor);
            if (text instanceof Spannable && highlightSpans != null) {
                Spannable s = (Spannable)text;
                for (int i = highlightSpans.length - 1; i >= 0; i--) {
                    BackgroundColorSpan bcs = highlightSpans[i];
                    if (start >= s.getSpanStart(bcs) && end <= s.getSpanEnd(bcs)) {
                        paint.setColor(bcs.getBackgroundColor());
                        break;
                    }
                }
            }
            canvas.drawRect(x, top, x + this.width, bottom, paint);
            paint.setColor(c);
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end, Paint.FontMetricsInt fm) {
            return this.width;
        }
    }

    /**
     * A distinct type, so clearHighlights can pick these ranges out from other background spans.
     */
    class HighlightColorSpan extends BackgroundColorSpan {

        HighlightColorSpan(int color) {
            super(color);
        }
    }



    /**
     * Any failure, such as a range outside the text, is printed and otherwise ignored.
     */
    public void highlightPermanently(Long id, int color, int start, int end){
        try {
            Spannable spannable = (Spannable) super.getText();
            PermanentHighlightColorSpan hcs = new PermanentHighlightColorSpan(id, color);
            spannable.setSpan(hcs, start, end, Spannable.SPAN_INTERMEDIATE);
            refreshHighlightSpans();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every BackgroundColorSpan over the whole text, subclasses included; it must run
     * after each span change, since draw reads only this cache. With no highlights cached, draw
     * falls back to the background color.
     */
    private void refreshHighlightSpans() {
        CharSequence text = super.getText();
        if (text instanceof Spannable) {
            this.highlightSpans = ((Spannable) text)
                    .getSpans(0, text.length(), android.text.style.BackgroundColorSpan.class);
        } else {
            this.highlightSpans = null;
        }
    }


}
