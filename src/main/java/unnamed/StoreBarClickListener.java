package unnamed;

import android.view.View;

import org.valrito.noorreader.store.ui.StoreActivity;

/**
 * The home screen's store bar: opens the store.
 */
public final class StoreBarClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        StoreActivity.start(v.getContext());
    }
}
