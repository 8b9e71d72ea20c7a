package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.valrito.noorreader.R;

/**
 * DrawerItem class to represent a Divider in the Drawer
 */
public final class DividerItem extends y {
    @Override
    public final void p(RecyclerView.c0 holder, List payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The tag lets code holding the view find this drawer item again.
        viewHolder.a.setTag(R.id.material_drawer_item, this);
        Context ctx = viewHolder.a.getContext();
        // The view id comes from hashCode, so it is not guaranteed unique across items.
        viewHolder.a.setId(hashCode());

        //set our item to not be selectable
        viewHolder.dividerView.setClickable(false);
        viewHolder.dividerView.setEnabled(false);
        // A minimum height of 1 keeps the divider visible even without content.
        viewHolder.dividerView.setMinimumHeight(1);

        e32.d.s(viewHolder.dividerView, 2);
        viewHolder.divider.setBackgroundColor(h02.d(R.attr.material_drawer_divider, R.color.material_drawer_divider, ctx));
    }

    @Override
    public final int getType() {
        // This type id keeps divider rows apart from other drawer item types in the adapter.
        return R.id.material_drawer_item_divider;
    }

    @Override
    public final int d() {
        return R.layout.material_drawer_item_divider;
    }

    @Override
    public final RecyclerView.c0 s(View v) {
        return new ViewHolder(v);
    }

    // The viewHolder used for this item.
    public static final class ViewHolder extends RecyclerView.c0 {
        public View dividerView;
        public View divider;

        public ViewHolder(View view) {
            super(view);
            // dividerView is the whole row; divider is the inner line view whose color is set when
            // binding.
            this.dividerView = view;
            this.divider = view.findViewById(R.id.material_drawer_divider);
        }
    }
}
