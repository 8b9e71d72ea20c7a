package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list row that shows one item of type D. */
public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(D item);

    /** The row leaves the list: it lets go of its item. */
    public void recycle() {
        unbind();
    }

    /** Detaches the row from its item (listeners, observers); a row that holds none has nothing to do. */
    public void unbind() {
    }

    /** The list holding the row left its window. */
    public void onParentDetached() {
        recycle();
    }
}
