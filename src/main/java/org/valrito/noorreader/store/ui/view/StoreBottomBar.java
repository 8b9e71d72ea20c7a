/*
 * A bar with a comment text and two buttons, all hidden at first. Callers reveal each one through
 * the visibility setters and attach click handlers to a button chosen by the enum.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

public final class StoreBottomBar extends LinearLayout {

    public TextView commentView;
    public Button buyAllButton;
    public Button downloadAllButton;

    public StoreBottomBar(Context context) {
        // This is the only constructor and it passes null attributes, so the bar cannot be
        // inflated from XML, which needs a constructor that takes an AttributeSet.
        super(context, null);
        View.inflate(context, R.layout.store_series_bottom_bar, this);
        commentView = findViewById(R.id.comment);
        buyAllButton = findViewById(R.id.buy_all);
        downloadAllButton = findViewById(R.id.download_all);
        commentView.setVisibility(View.GONE);
        buyAllButton.setVisibility(View.GONE);
        downloadAllButton.setVisibility(View.GONE);
    }

    public enum WitchButton {
        BUY_ALL, DOWNLOAD_ALL
    }

    public final void setButtonVisible(WitchButton button, boolean visible) {
        // The switch has no default branch, and a null button throws NullPointerException.
        switch (button) {
            case BUY_ALL:
                buyAllButton.setVisibility(visible ? VISIBLE : GONE);
                break;
            case DOWNLOAD_ALL:
                downloadAllButton.setVisibility(visible ? VISIBLE : GONE);
                break;
        }
    }

    /**
     * Setting text does not show the view; call setCommentVisibility(true) as well.
     */
    public void setComment(CharSequence text) {
        commentView.setText(text);
    }

    /**
     * Any value other than BUY_ALL, null included, sets the listener on the download button.
     */
    public final void setButtonClickListener(WitchButton button, OnClickListener listener) {
        (button == WitchButton.BUY_ALL ? buyAllButton : downloadAllButton).setOnClickListener(listener);
    }

    public void setCommentVisibility(boolean visibility) {
        commentView.setVisibility(visibility ? VISIBLE : GONE);
    }
}
