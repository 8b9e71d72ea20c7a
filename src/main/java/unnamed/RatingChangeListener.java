package unnamed;

import android.widget.RatingBar;

import org.valrito.noorreader.store.ui.CommentDialog;

/**
 * Enables the comment dialog's accept button once a rating is given.
 */
public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final CommentDialog dialog;

    public RatingChangeListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        dialog.ratingSet = rating > 0;
        dialog.updateAcceptButton();
    }
}
