/*
 * A checkable list item that shows one comment through four child views, which are looked up once
 * inflation finishes. Its checked flag controls two things: the background's checked drawable
 * state and the item's opacity. A click toggles the flag. The flag is written to and read from the
 * instance state so it survives recreation. The view's own touch handling also decides touch
 * interception, so the children lose the gesture whenever that handling consumes an event.
 */
package org.valrito.noorreader.library.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import androidx.core.view.ViewCompat;

public class CommentItemView extends FrameLayout implements Checkable {

    /**
     * Adds the checked flag to the superclass state. The parcel constructor must read the flag
     * after the super state, in the same order writeToParcel wrote them.
     */
    public static final class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public boolean checked;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // writeValue boxes the boolean, so readValue returns a Boolean, which the cast
            // unboxes.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "CheckableLinearLayout.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }
    }

    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public boolean checked;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable d = getBackground();
        if (d != null) {
            d.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // These stay null if the view is built in code without inflating a layout that contains
        // these ids.
        pageText = findViewById(R.id.txt_page);
        highlightedText = findViewById(R.id.txt_highlighted);
        commentText = findViewById(R.id.txt_comment);
        headerView = findViewById(R.id.comment_header);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true here steals the gesture from the children, so any click reaches this
        // view.
        return onTouchEvent(event);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built by onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setChecked(savedState.checked);
        requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.checked = isChecked();
        return savedState;
    }

    @Override
    public final boolean performClick() {
        // Toggles before super.performClick, so click listeners already see the new checked value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // This re-runs onCreateDrawableState, which adds state_checked. drawableStateChanged then
        // pushes the new state to the background.
        refreshDrawableState();
        if (checked) {
            ViewCompat.setAlpha(this, 1f);
        } else {
            // Unchecked items are dimmed to 35% opacity; checked items are fully opaque.
            ViewCompat.setAlpha(this, 0.35f);
        }
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    public TextView pageText;
    public TextView highlightedText;
    public TextView commentText;

    public View headerView;

}
