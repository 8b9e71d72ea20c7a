/*
 * Lets the inherited fragment build its view, then installs a row factory that makes each author
 * row through StoreAuthorViewFactory and hands it the current clickHandler, so names in new rows
 * are marked by the search highlighter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * A page of authors found by the store search; clickHandler marks the query in their names.
 */
public class AuthorDynamicFragment extends GeneralDynamicFragment<AuthorViewHolder, OwnerInfo> {
    /**
     * A null handler leaves author names unmarked, because the row binds its title unchanged then.
     */
    public ClickHandler clickHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final StoreViewHelper.StoreAuthorViewFactory factory = new StoreViewHelper.StoreAuthorViewFactory();
        setViewHolderFactory(new ViewHolderFactory<AuthorViewHolder, OwnerInfo>() {
            @Override
            public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
                // The cast requires StoreAuthorViewFactory to return an AuthorViewHolder, or it
                // throws ClassCastException.
                AuthorViewHolder holder = (AuthorViewHolder) factory.createViewHolder(context, parent);
                // Read as each row is made, so a later change to clickHandler reaches new rows
                // only.
                holder.listener = clickHandler;
                return holder;
            }
        });
        return view;
    }
}
