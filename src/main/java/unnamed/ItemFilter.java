/*
 * Runs a Filter over an adapter's items and publishes the result back into that adapter.
 * performFiltering copies the models' items into originalItems the first time it runs with a
 * constraint, and on an empty constraint returns that copy and clears it. publishResults pushes
 * the result list into the item list, the adapter and the models. Observers get beforeFilter when
 * a filter pass starts and afterFilter just before the new items are applied.
 */
package unnamed;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public final class ItemFilter<Model,Item extends Selectable> extends Filter {
   public ArrayList originalItems;
   public CharSequence constraint;
   public AdapterBase<?,Item> itemAdapter;

   @Override
   public final Filter.FilterResults performFiltering(final CharSequence constraint) {
      final Filter.FilterResults results = new Filter.FilterResults();
      // With no saved copy and a null or empty constraint there is nothing to restore, so empty
      // results return without notifying observers.
      if (this.originalItems == null && (constraint == null || constraint.length() == 0)) {
         return results;
      } else {
         for (final Object observer : this.itemAdapter.helper.observers.values()) {
            ((ModelObserver) observer).beforeFilter();
         }

         this.constraint = constraint;
         // The copy is taken once; later constraints keep that first copy until an empty
         // constraint clears it.
         if (this.originalItems == null) {
            this.originalItems = new ArrayList(this.itemAdapter.models.getItems());
         }

         if (constraint != null && constraint.length() != 0) {
            ArrayList<Object> newItemList = new ArrayList<>();
            List filteredItems = this.itemAdapter.models.getItems();
            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
         } else {
            results.values = this.originalItems;
            results.count = this.originalItems.size();
            // Cleared so the next non-empty constraint saves a fresh copy of the then-current
            // items.
            this.originalItems = null;
            return results;
         }
      }
   }

   @Override
   public final void publishResults(final CharSequence constraint, final Filter.FilterResults results) {
      // Null values come from the early return in performFiltering; nothing is published then.
      if (results.values != null) {
         AdapterBase<?,Item> itemAdapterBase = this.itemAdapter;
         List<Item> newList = (List) results.values;
         if (itemAdapterBase.useItemList) {
            ItemList<Item> itemListInstance = itemAdapterBase.itemList;
            if (itemListInstance == null) {
               // With no item list the shared EMPTY list is used, and either one must be a
               // DefaultItemList for the cast below to succeed.
               itemListInstance = ItemList.EMPTY;
            }

            ((DefaultItemList) itemListInstance).update(newList);
         }

         for (final Object observer : itemAdapterBase.helper.observers.values()) {
            ((ModelObserver) observer).afterFilter();
         }

         itemAdapterBase.applyItems(newList);
         // The position of the adapter's identifier is looked up after applyItems, then passed
         // with the new list to replaceItems.
         int position = itemAdapterBase.helper.indexOf(itemAdapterBase.identifier);
         itemAdapterBase.models.replaceItems(newList, position);
      }
   }

   public ItemFilter(final AdapterBase<?,Item> adapter) {
      this.itemAdapter = adapter;
   }
}
