/*
 * Shows one page mark, with its page number and summary, as a list row that works as a checkable
 * item. Each click toggles the checked flag. Drawables see it as state_checked, and the row draws
 * at full opacity when checked or 35% when unchecked. The flag is saved and restored through
 * SavedState, so it survives recreation.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.BidiClassifier;
import unnamed.PageMark;
import androidx.core.view.ViewCompat;

public class PageMarkItemView extends LinearLayout implements Checkable {
    /**
     * Merged into the drawable state only while the row is checked.
     */
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public TextView pageText;
    public TextView summaryText;
    public boolean checked;

    public PageMarkItemView(Context context) {
        super(context);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d;
        // The background is updated with the new state at once and redrawn, so the checked look
        // follows setChecked.
        if ((d = getBackground()) != null) {
            d.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so CHECKED_STATE_SET fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        pageText = this.findViewById(R.id.txt_page);
        summaryText = this.findViewById(R.id.txtSummary);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState here. The parent's part is
        // restored first, then the checked flag.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public final boolean performClick() {
        /* When clicked, toggle the state */
        toggle();
        // The toggle runs before super.performClick, so click listeners already see the new
        // checked value.
        return super.performClick();
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // refreshDrawableState calls onCreateDrawableState again, which adds or drops
        // state_checked.
        this.checked = checked;
        refreshDrawableState();

        if (checked) {
            // Checked rows are fully opaque; unchecked rows are dimmed to 0.35.
            ViewCompat.setAlpha(this, 1.0f);
        } else {
            ViewCompat.setAlpha(this, 0.35f);
        }
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    public void setItem(PageMark mark) {
        pageText.setText(getContext().getString(R.string.page) + " " +
                BidiClassifier.wrap(-1, mark.getPageNumber()));
        summaryText.setText(BidiClassifier.wrap(-1, mark.getSummary()));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // The row intercepts any touch its own onTouchEvent consumes, so child views do not get
        // that gesture.
        return onTouchEvent(event);
    }

    public PageMarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final class SavedState extends BaseSavedState {
        public boolean checked;

        /**
         * Constructor called from {@link PageMarkItemView#onSaveInstanceState()}
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        public SavedState(Parcel in) {
            super(in);
            // Reads the boxed Boolean that writeToParcel wrote after the parent's fields; reads
            // and writes must stay in the same order.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public final String toString() {
            return "CheckableLinearLayout.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }

        /**
         * Lets the framework rebuild SavedState from a Parcel through the Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
