/*
 * Declares the contract for an identifiable list item that can be selected and enabled. The item
 * creates, binds and unbinds its own RecyclerView view holder and receives attach, detach and
 * recycle notifications.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import com.mikepenz.fastadapter.IIdentifyable;
import com.mikepenz.fastadapter.IItem;

public abstract interface Selectable<T, VH extends RecyclerView.ViewHolder> extends IIdentifyable<T> {

    public abstract boolean isSelected();

    /**
     * Returns an item, so calls can be chained.
     */
    public abstract IItem withSetSelected(boolean arg0);

    public abstract void unbindView(VH arg0);

    public abstract int getType();

    public abstract void onAttach();

    public abstract boolean isEnabled();

    public abstract void onDetach();

    public abstract void onRecycle();

    public abstract RecyclerView.ViewHolder createViewHolder(RecyclerView arg0);

    public abstract boolean isSelectable();

    public abstract void bindView(VH arg0, List<Object> arg1);
}
