/*
 * Handles the confirm dialog for removing the checked entries of a PageMarkFragment's list. On the
 * positive button it gathers the checked Comments and removes each through LibraryDataProvider. It
 * then ends the action mode and reloads the comments.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;

/** Answer to "remove the selected notes?": yes removes every checked one and ends selection. */
public final class PageMarkRemoveListener implements DialogInterface.OnClickListener {
    public final PageMarkFragment fragment;

    public PageMarkRemoveListener(PageMarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, such as negative or neutral, leaves the selection and the list
        // unchanged.
        if (which != DialogInterface.BUTTON_POSITIVE)
            return;
        SparseBooleanArray checked = fragment.pageList.getCheckedItemPositions();
        List<Comment> selected = new ArrayList<>();
        // A null array gives an empty selection. Entries whose value is false were unchecked and
        // are skipped, so only true keys become adapter positions.
        for (int i = 0; checked != null && i < checked.size(); i++)
            if (checked.valueAt(i))
                selected.add(fragment.adapter.getItem(checked.keyAt(i)));
        for (Comment comment : selected)
            LibraryDataProvider.getInstance().removeComment(comment, false);
        fragment.finishActionMode();
        fragment.reloadComments();
    }
}
