/*
 * Arranges children in rows that wrap when the next child would pass the available width,
 * optionally mirrored right to left and capped at a number of rows. onMeasure does all the
 * placement: it measures each child, computes its left and top, and stores them in the child's
 * LayoutParams. onLayout only reads those positions back, so it needs a measure pass first.
 * checkLayoutParams and the generate overrides give every child this class's LayoutParams, which
 * both passes cast to.
 */
package android.widget.extended;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.valrito.noorreader.R;

import unnamed.PageViewStyleables;

public class FlowLayout extends ViewGroup{

    private Context context;

    /**
     * Pixel gaps kept as defaults when the matching XML attribute is absent; the horizontal gap
     * follows every child in a row, including the last.
     */
    private int horizontalSpacing = 16;

    private int verticalSpacing = 8;

    private LayoutDirection layoutDirection = LayoutDirection.ltr;

    // 0 means no limit on the number of rows
    private int maxRow = 0;



    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return convertLayoutParams(layoutParams);
    }


    public FlowLayout(Context context) {
        super(context);
        setContext(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
        readAttributes(attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
        readAttributes(attrs);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only the exact string "rtl" selects right-to-left; any other value, including a missing
     * attribute (null), gives left-to-right.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, PageViewStyleables.FlowLayout, 0, 0);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.ExtendedFlowLayout_flowHorizontalSpacing, horizontalSpacing);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.ExtendedFlowLayout_flowVerticalSpacing, verticalSpacing);
        String direction = a.getString(R.styleable.ExtendedFlowLayout_flowDirection);
        if ("rtl".equals(direction))
            layoutDirection = LayoutDirection.rtl;
        else
            layoutDirection = LayoutDirection.ltr;

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 0;
        int height = 0;
        int right = 0;
        int row = 0;
        int rowcount = 0;
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            int w = c.getMeasuredWidth() + horizontalSpacing;
            int h = c.getMeasuredHeight();

            // Wraps when this child plus its trailing spacing would pass the parent's width. The
            // new row starts below the lowest child bottom so far, so rows of mixed heights never
            // overlap. Example: parentWidth 300 and children 84 px wide with spacing 16 take w =
            // 100 each; the third fits exactly at 300 and the fourth wraps.
            if (right + w > parentWidth) {
                rowcount++;
                width = Math.max(width, right);
                right = 0;
                row = height + verticalSpacing;
            }
            right += w;

            height = Math.max(height, row + h);

            // Position children right to left in RTL layout
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            // The RTL left edge reduces to parentWidth - right, mirroring the LTR slot: with
            // parentWidth 300 and a first child of w = 100, LTR puts it at 0 and RTL at 200.
            if (layoutDirection == LayoutDirection.rtl)
                lp.left = parentWidth - (right - w) - w;
            else
                lp.left = right - w;
            lp.top = row;

            // rowcount counts wraps, so it reaches maxRow just as row maxRow + 1 would start; with
            // maxRow 2, the third row's first child triggers this, and it and every later child
            // become GONE.
            if (maxRow > 0 && rowcount >= maxRow ) {
                for (int j = 0; j < i; j++)
                    getChildAt(j).setVisibility(View.VISIBLE);

                for (int j = count -1; j >= i; j--)
                    getChildAt(j).setVisibility(View.GONE);

                // Height was raised to row + h for the child that wrapped; subtracting h leaves
                // the top of the dropped row.
                height -= h;
                break;
            }
        }

        // Undoes hiding from an earlier pass once everything fits within the limit again, e.g.
        // after the view grew wider.
        if (maxRow > 0 && rowcount < maxRow) {
            for (int j = 0; j < count; j++)
                getChildAt(j).setVisibility(View.VISIBLE);
        }

        // Width is the widest row, trailing spacing included; resolveSize then applies the
        // parent's mode and limit.
        setMeasuredDimension(resolveSize(Math.max(right, width), widthMeasureSpec), resolveSize(height, heightMeasureSpec));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            c.layout(lp.left, lp.top, lp.left + c.getMeasuredWidth(), lp.top + c.getMeasuredHeight());
        }
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other types makes ViewGroup convert them through
        // generateLayoutParams, so the casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }


    public void setLayoutDirection(LayoutDirection layoutDirection) {
        this.layoutDirection = layoutDirection;
    }

    /**
     * Zero or a negative value means no limit, since onMeasure only checks maxRow > 0; like
     * setLayoutDirection, it takes effect on the next measure pass and requests none itself.
     */
    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    /**
     * left and top are written by onMeasure and read by onLayout. layoutIndex is 0 from the size
     * constructor, read from XML as a pixel dimension defaulting to 0, and stays -1 from the copy
     * constructor.
     */
    public static class LayoutParams extends   MarginLayoutParams {
        public int layoutIndex = -1;

        public int left = 0;

        public int top= 0;

        public LayoutParams(int width, int height) {
            super(width, height);
            layoutIndex = 0;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, PageViewStyleables.FlowLayout_Layout);
            layoutIndex = a.getDimensionPixelSize(R.styleable.ExtendedFlowLayout_Layout_flowLayoutIndex, 0);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }


    public static enum LayoutDirection {
        rtl("rtl"),
        ltr("ltr");


        private String label;

        LayoutDirection(String label) {
            this.label = label;
        }
        @Override
        public String toString() {
            return this.label;
        }
    }

}
