/*
 * Bottom bar holding a comment text plus buy-all and download-all buttons, all hidden once it is
 * built. Callers pick a button through the WitchButton selector to attach its click listener or
 * show it. The comment is shown separately from setting its text.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.ViewUtils;

/**
 * bottom bar for series page of store module
 */
public class StoreBottomBar extends LinearLayout {
    /**
     * Selects which of the two buttons setButtonClickListener and setButtonVisible act on.
     */
    public enum WitchButton {
        BUY_ALL, DOWNLOAD_ALL
    }

    private TextView commentView;

    private Button downloadAllButton;
    private Button buyAllButton;

    public StoreBottomBar(Context context) {
        this(context, null);
    }
    public StoreBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this bar before the lookups that follow.
        View.inflate(context, R.layout.store_series_bottom_bar, this);
        commentView = (TextView) findViewById(R.id.comment);
        buyAllButton = (Button) findViewById(R.id.buy_all);
        downloadAllButton = (Button) findViewById(R.id.download_all);

        ViewUtils.applyStyle(commentView);
        ViewUtils.applyStyle(buyAllButton);
        ViewUtils.applyStyle(downloadAllButton);

        // All three start as GONE and take no space until a caller shows them.
        commentView.setVisibility(View.GONE);
        buyAllButton.setVisibility(View.GONE);
        downloadAllButton.setVisibility(View.GONE);
    }

    /**
     * Only changes the text; the comment stays hidden until setCommentVisibility(true) is called.
     */
    public void setComment(CharSequence comment) {
        commentView.setText(comment);
    }

    public void setButtonClickListener(WitchButton whichButton, OnClickListener clickListener) {
        // A null selector throws NullPointerException from the enum switch.
        switch (whichButton) {
            case BUY_ALL:
                buyAllButton.setOnClickListener(clickListener);
                break;
            case DOWNLOAD_ALL:
                downloadAllButton.setOnClickListener(clickListener);
                break;
        }
    }

    public void setCommentVisibility(boolean visible) {
        commentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonVisible(WitchButton whichButton, boolean visible) {
        switch (whichButton) {
            case BUY_ALL:
                buyAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case DOWNLOAD_ALL:
                downloadAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
