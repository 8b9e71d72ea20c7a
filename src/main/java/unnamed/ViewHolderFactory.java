package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/** Makes the rows of a list; V is the row type, D the item type. */
public interface ViewHolderFactory<V, D> {

    BaseViewHolder createViewHolder(Context context, ViewGroup parent);

    @SuppressWarnings("unchecked")
    default V create(Context context, ViewGroup parent) {
        return (V) createViewHolder(context, parent);
    }
}
