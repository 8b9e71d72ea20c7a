/*
 * Only afterTextChanged acts, after each edit of the comment field. It writes the current length
 * and a fixed limit of 250 into the dialog's length label through a format string. It then sets
 * the dialog's text flag from StringChecks.hasText and refreshes the accept button.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import org.valrito.noorreader.store.ui.CommentDialog;

/**
 * Shows the comment's length against its limit and enables accept once there is text.
 */
public final class CommentTextWatcher implements TextWatcher {
    public final CommentDialog dialog;

    public CommentTextWatcher(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.lengthView.setText(String.format(dialog.context.getString(org.valrito.noorreader.R.string.comment_length_place_holder), s.length(), 250));
        dialog.textValid = StringChecks.hasText(s);
        dialog.updateAcceptButton();
    }
}
