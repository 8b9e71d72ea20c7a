/*
 * Starts SeriesActivity for the tag stored on the tapped view. It passes the tag's name as the
 * title, its id as master_id, the TAG category, and whether the context is in subscription mode.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * Opens the store series of the tapped tag; the tag view carries its BookTag as tag.
 */
public final class TagClickListener implements View.OnClickListener {
    public final Context context;

    public TagClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A view without a tag is ignored. A tag of any other type throws ClassCastException.
        BookTag tag = (BookTag) v.getTag();
        if (tag == null) {
            return;
        }
        context.startActivity(new Intent(context, SeriesActivity.class)
                .putExtra("title", tag.getName())
                .putExtra("category", SeriesActivity.SeriesMaster.TAG)
                .putExtra("master_id", tag.getId())
                .putExtra("in_subscription", StoreViewHelper.isInSubscription(context)));
    }
}
