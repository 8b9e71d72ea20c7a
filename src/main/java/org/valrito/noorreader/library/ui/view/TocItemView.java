/*
 * A checkable table-of-contents row. setChecked adds the checked state to the drawable state, so a
 * state-aware background can draw it. setNode fills the title and hides the go-to-child button and
 * vertical line for leaves. onFinishInflate looks up the child views that setNode and setTitle
 * rely on, so both must run after inflation. A title click opens the node's reference through
 * DeepLinkRouter under the app's scheme, and after the first layout the go-to-child button is
 * handed to a coach mark.
 */
package org.valrito.noorreader.library.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.DeepLinkRouter;

import unnamed.CoachMarkPosition;
import unnamed.TocItemClickListener;

public class TocItemView extends RelativeLayout implements Checkable {
    /**
     * Merged into the drawable state only while the row is checked.
     */
    public static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};
    public TocNode node;
    public Context context;
    public View verticalLineView;
    public TextView titleView;
    public View gotoChildView;
    public boolean checked;

    public TocItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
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
        // One slot beyond extraSpace is reserved so mergeDrawableStates has room for
        // state_checked; without it the merge would write past the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }

        return drawableState;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the children are not looked up, so the view fields stay
        // null.
        if (isInEditMode()) {
            return;
        }

        titleView = findViewById(R.id.title);
        gotoChildView = findViewById(R.id.goto_child);
        ImageView arrow = findViewById(R.id.arrow);
        arrow.setColorFilter(ContextCompat.getColor(getContext(),
                R.color.button_grey_color), PorterDuff.Mode.SRC_ATOP);
        verticalLineView = findViewById(R.id.vertical_line);
        gotoChildView.setOnClickListener(new TocItemClickListener(this));

        gotoChildView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Removed first, so the coach mark is tried only on the first layout pass, once
                // the button has a size and a position on screen.
                gotoChildView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Any failure, such as a context that is not an Activity or a missing root view,
                // is swallowed, and the row works without the coach mark.
                try {
                    View mainLayout = ((Activity) context).findViewById(R.id.activity_root);
                    NoorCoachMark notice = new NoorCoachMark(((Activity) context), mainLayout,
                            NoorCoachMark.Type.SHOW_ONE);
                    notice.addItem(gotoChildView, CoachMarkPosition.TOC_GOTO_CHILD);
                    notice.showNext();
                } catch (Exception ex) {
                    // do nothing
                }
            }
        });

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                DeepLinkRouter.open(getContext(), getContext().getString(R.string.app_scheme),
                        node.getReference());
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        // refreshDrawableState leads to onCreateDrawableState and drawableStateChanged, which
        // redraw the background with or without the checked state.
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        setChecked(!isChecked());
    }

    public void setNode(TocNode node) {
        // A null node is ignored and the previous node stays.
        if (node != null) {
            this.node = node;
            // Leaves have nothing to open, so the go-to-child button and the vertical line beside
            // it are hidden.
            gotoChildView.setVisibility(node.isLeaf() ? GONE : VISIBLE);
            verticalLineView.setVisibility(node.isLeaf() ? GONE : VISIBLE);
            setTitle(node.getTitle());
        }
    }

    public void setTitle(CharSequence title) {
        // Null before inflation or in edit mode; then the title is dropped.
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
        }
    }
}
