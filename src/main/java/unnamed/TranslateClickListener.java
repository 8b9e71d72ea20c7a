package unnamed;

import android.view.View;

import org.valrito.noorreader.view.SelectionToolbarView;

/**
 * The selection toolbar's translate button: tells the toolbar's listener, if one is set, through
 * onTranslateClick (onCommentClick belongs to the comment button).
 */
public final class TranslateClickListener implements View.OnClickListener {
    public final SelectionToolbarView toolbar;

    public TranslateClickListener(SelectionToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (toolbar.colorClickListener != null)
            toolbar.colorClickListener.onTranslateClick();
    }
}
