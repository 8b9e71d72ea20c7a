package org.valrito.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An extension to {@link ImageView} that supports the {@link Checkable}
 * interface and can be used as a checkable view in a
 * {@link android.widget.ListView ListView} or
 * {@link android.widget.GridView GridView}.
 * <p>
 * checkableImageView may have different drawable for checked state, this drawable must be placed in state_checked state list in
 * a selector drawable.
 *
 * <pre>{@code
 *  <?xml version="1.0" encoding="utf-8"?>
 *       <selector
 *         xmlns:android="http://schemas.android.com/apk/res/android">
 *         <item android:state_checked="false" android:state_pressed="true" android:drawable="..."/>
 *         <item android:state_checked="false" android:state_selected="true" android:drawable="..."/>
 *         <item android:state_checked="true" android:drawable="..."/>
 *         <item android:drawable="..."/>
 *       </selector>
 * }
 * </pre>
 *
 */
public class CheckableImageView extends ImageView implements Checkable {
    /**
     * Merged into the drawable state while checked, so a selector item with state_checked matches.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked = false;

    private boolean checkable = true;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set ability of checking state for drawable
     *
     * @param checkable determines that checking state is enable of disable, by default checking is enable in this widget.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public boolean performClick() {
        // When checking is disabled, the click still reaches the normal click handling, but the
        // checked state does not change.
        if (checkable)
            toggle();
        return super.performClick();
    }

    /**
     * get the check state of drawable
     * @return true if drawable is in checked state otherwise return false.
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Change the checked state of the view
     *
     * @param checked The new checked state
     */
    @Override
    public void setChecked(boolean checked) {
        // Returning early on an unchanged state avoids a needless drawable refresh.
        if (checked == this.checked)
            return;

        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the merged array has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw so the drawable picked for the new state is shown.
        invalidate();
    }
}
