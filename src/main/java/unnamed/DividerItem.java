/*
 * Drawer list entry drawn as a line that cannot be clicked. getLayoutRes and getViewHolder give
 * the row layout and its holder. bindView tags the row with this item, gives it an id from
 * hashCode, disables it and hides it from accessibility services. It then colours the inner line
 * from the theme.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialize.util.UIUtils;

import java.util.List;

import org.valrito.noorreader.R;

/**
 * DrawerItem class to represent a Divider in the Drawer
 */
public final class DividerItem extends AbstractDrawerItem<DividerItem, DividerItem.ViewHolder> {
    @Override
    public final void bindView(ViewHolder viewHolder, List payloads) {
        // With this tag, code holding only the view can get back to its drawer item.
        viewHolder.itemView.setTag(R.id.material_drawer_item, this);
        Context ctx = viewHolder.itemView.getContext();
        // The view id comes from this item's hashCode.
        viewHolder.itemView.setId(hashCode());

        //set our item to not be selectable
        viewHolder.dividerView.setClickable(false);
        viewHolder.dividerView.setEnabled(false);
        viewHolder.dividerView.setMinimumHeight(1);

        // IMPORTANT_FOR_ACCESSIBILITY_NO keeps screen readers from stopping on a row that has
        // nothing to say.
        ViewCompat.setImportantForAccessibility(viewHolder.dividerView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The colour comes from the material_drawer_divider theme attribute, with the color
        // resource of the same name as fallback.
        viewHolder.divider.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(ctx, R.attr.material_drawer_divider, R.color.material_drawer_divider));
    }

    @Override
    public final int getType() {
        // A type id of its own keeps divider rows from sharing recycled holders with other drawer
        // items.
        return R.id.material_drawer_item_divider;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.material_drawer_item_divider;
    }

    @Override
    public final ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    // The viewHolder used for this item.
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public View dividerView;
        public View divider;

        public ViewHolder(View view) {
            super(view);
            // dividerView is the whole row, which gets disabled; divider is the child found by id,
            // which gets the colour.
            this.dividerView = view;
            this.divider = view.findViewById(R.id.material_drawer_divider);
        }
    }
}
