package unnamed;

import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.library.ui.view.TocItemView;

/** The row's go-to-children button: asks the tree view to open the row's node. */
public final class TocItemClickListener implements View.OnClickListener {
    public final TocItemView itemView;

    public TocItemClickListener(TocItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (itemView.node != null)
            EventBus.getDefault().post(new NodeSelectedEvent(itemView.node));
    }
}
