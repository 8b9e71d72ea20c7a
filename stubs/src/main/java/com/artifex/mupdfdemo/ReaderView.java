/*
 * Stand-in for MuPDF's page pager (the MuPDF viewer library is not served): shows the adapter's
 * view of the displayed page filling the pager; a tap hands on to onTapMainDocArea. There is no
 * fling, zoom or page-turn gesture.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ReaderView extends AdapterView<Adapter> {
    public interface ViewMapper {
        void applyToView(View view);
    }

    private Adapter adapter;
    private int current;
    /**
     * This flag is only stored and read back here. MuPDF's ReaderView uses it to choose the axis
     * along which pages are laid out and turned.
     */
    private boolean horizontalScrolling = true;
    private float scale = 1f;

    public ReaderView(Context context) {
        super(context);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        resetupChildren();
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    public View getDisplayedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public void setDisplayedViewIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount())
            return;
        current = index;
        onMoveToChild(index);
        resetupChildren();
    }

    /** Builds the displayed page's view again. */
    public void resetupChildren() {
        // Only the displayed page gets a child view. MuPDF's ReaderView also keeps the
        // neighbouring pages' views built, so applyToChildren and setScale here reach just this
        // one view.
        removeAllViewsInLayout();
        if (adapter != null && current < adapter.getCount()) {
            View child = adapter.getView(current, null, this);
            addViewInLayout(child, 0, generateDefaultLayoutParams(), true);
        }
        requestLayout();
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < getChildCount(); i++)
            mapper.applyToView(getChildAt(i));
    }

    public boolean isHorizontalScrolling() {
        return horizontalScrolling;
    }

    public void setHorizontalScrolling(boolean horizontal) {
        horizontalScrolling = horizontal;
    }

    public void setScale(float scale) {
        this.scale = scale;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(scale);
            getChildAt(i).setScaleY(scale);
        }
    }

    protected void onMoveToChild(int index) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift counts as a tap here, even at the end of a drag. Nothing in this stub
        // calls onDocMotion.
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
            onTapMainDocArea();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, right - left, bottom - top);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
