package unnamed;

import android.view.View;

import org.valrito.noorreader.view.SelectionToolbarView;

/**
 * The selection toolbar's comment button: tells the toolbar's listener, if one is set. The readers
 * open the note editor in onCommentClick (their onTranslateClick is empty).
 */
public final class CommentClickListener implements View.OnClickListener {
    public final SelectionToolbarView toolbar;

    public CommentClickListener(SelectionToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (toolbar.colorClickListener != null)
            toolbar.colorClickListener.onCommentClick();
    }
}
