/*
 * Inflates a one-title header layout into this frame, right-aligns the title when checkRtlLayout
 * reports true, and lets callers set the title through setData.
 */
package org.valrito.noorreader.bibliography.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;

import unnamed.ViewUtils;

public class AuthorHeaderView extends FrameLayout {

    public TextView titleView;

    public AuthorHeaderView(Context context) {
        super(context);
        initViews();
    }

    public AuthorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so titleView is set before setData runs. Inflating with this as
     * the root attaches the layout's children to this frame.
     */
    public final void initViews() {
        View root = View.inflate(getContext(), R.layout.author_header_layout, this);
        titleView = root.findViewById(R.id.title);
        if (LayoutUtils.checkRtlLayout()) {
            titleView.setGravity(Gravity.RIGHT);
        }
    }

    public void setData(CharSequence titleText) {
        ViewUtils.setTextOrHide(titleView, titleText, View.GONE);
    }
}
