/*
 * Click listener that picks its action by a type code. Type 0 opens the comment dialog on a book
 * detail screen; any other value opens the go-to-page dialog on a book view bottom bar.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.noorreader.view.BookViewBottomBar;

public final class ClickRouter implements View.OnClickListener {

    public ClickRouter(KeyEvent.Callback target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // The target must match the type, or the cast throws ClassCastException.
        switch (type) {
            case 0:
                ((BookDetailActivity) target).showCommentDialog();
                break;
            default:
                ((BookViewBottomBar) target).showGotoPageDialog();
                break;
        }
    }

    public final KeyEvent.Callback target;
    public final int type;
}
