/*
 * A popup that shows menu items as clickable QuickActionItemViews arranged in rows inside the
 * tracks container. addItems clears the container and feeds each menu item to addItem. addItem
 * starts a new row when the item count reaches rowLimit, or when the measured row would overflow
 * the display width. A click reports the item id to the listener and then dismisses the popup.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.valrito.noorreader.R;

import unnamed.ActionSelectListener;
import unnamed.BasePopup;
import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Menu items should be added as a pop-up
 * 
 */
public final class QuickActionView extends BasePopup implements View.OnClickListener {

	public static enum LayoutOrder{
		HORIZONTAL, VERTICAL;
		
		/**
		 * Maps the order to a list style; any other value falls back to VERTICAL_LIST.
		 */
		public ViewType getViewType(){
			if (this == HORIZONTAL)
				return ViewType.HORIZONTAL_LIST;
			else if (this == VERTICAL)
				return ViewType.VERTICAL_LIST;
			else
				return ViewType.VERTICAL_LIST;
		}
	}
	
	public static enum ViewType {
		HORIZONTAL_LIST, VERTICAL_LIST, GRID;
	}

	/*
	 * Caching row item of menu currently added
	 */
	public LinearLayout currentRow;

	public ViewType viewType;

	public LayoutInflater inflater;
	public ViewGroup trackContainer;

	public int rowLimit;

	public ScrollView scroller;

	public int itemCount;

	public ActionSelectListener listener;

	public int gravity;

	public QuickActionView(int gravity, Context context) {
		super(context);
		this.viewType = ViewType.GRID;
		// With a limit of 1, itemCount % 1 is always 0, so GRID and vertical lists put each item
		// on its own row.
		this.rowLimit = 1;
		this.gravity = gravity;

		inflater = LayoutInflater.from(this.context);

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.quickaction_vertical_layout,
				null));
		trackContainer = getContentView().findViewById(R.id.tracks);
		scroller = getContentView().findViewById(R.id.scroller);
		itemCount = 0;
	}

	public static QuickActionView create(Context context, int gravity, LayoutOrder order){
		QuickActionView v = new QuickActionView(gravity, context);
		v.viewType = order.getViewType();
		return v;
	}
	
	public final void addItem(MenuItem menuItem) {
		if (menuItem == null)
			return;

		int deviceWidth = windowManager.getDefaultDisplay().getWidth();

		// Horizontal lists never break rows by count, so their items share one row until it
		// overflows the display width.
		if (viewType != ViewType.HORIZONTAL_LIST)
			if (itemCount % rowLimit == 0 && rowLimit > 0)
				currentRow = null;

		LinearLayout root = null;

		if (currentRow == null) {
			currentRow = new LinearLayout(context);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the rows share the container's space evenly.
			rowParams.weight = 1;
			currentRow.setLayoutParams(rowParams);
			trackContainer.addView(currentRow);
		}

		root = currentRow;

		QuickActionItemView viewItem = null;
		switch (viewType) {
		case HORIZONTAL_LIST:
			viewItem = (QuickActionItemView) inflater.inflate(R.layout.quickaction_grid_item_layout, root, false);
			if(gravity != 0)
				viewItem.setGravity(gravity);
			break;
		case VERTICAL_LIST:
			viewItem = (QuickActionItemView) inflater.inflate(R.layout.quickaction_list_item_layout, root, false);
			if(gravity != 0)
				viewItem.setGravity(gravity);
			break;
		case GRID:
			viewItem = (QuickActionItemView) inflater.inflate(R.layout.quickaction_grid_item_layout, root, false);
			break;
		}

		viewItem.setItem(menuItem);
		viewItem.setTag(menuItem.getItemId());
		viewItem.setOnClickListener(this);

		// Only a checked item sets the flag; new views start unchecked.
		if (menuItem.isChecked())
			viewItem.setChecked(true);

		currentRow.addView(viewItem);

		// The row is measured at once so that its width, including the new item, is known for the
		// overflow test.
		currentRow.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int trackWidth = trackContainer.getPaddingLeft()
				+ trackContainer.getPaddingRight()
				+ currentRow.getMeasuredWidth();
		// One average item width is added as a margin. For example, padding 10+10 and a row 300
		// wide with 3 items give 320 + 106 = 426; if the display is narrower, a new row starts.
		trackWidth += trackWidth / currentRow.getChildCount();
		if (trackWidth > deviceWidth) {
			// A limit of -1 fails the rowLimit > 0 test, so after an overflow rows break only on
			// width.
			this.rowLimit = -1;
			currentRow = null;
		}

		this.itemCount += 1;
	}

	public final void addItems(MenuBuilder menu) {
		// Remove old items
		trackContainer.removeAllViews();
		currentRow = null;
		// On any exception the remaining items are skipped, and the items already added stay in
		// the popup.
		try{
			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);
				addItem(menuItem);
			}
		}catch (Exception e) {
			// stop adding items on failure
		}
	}

	@Override
	public final void onClick(View v) {
		// Reports the id that setItem copied from the menu item; the popup is dismissed even when
		// no listener is set.
		if (listener != null)
			listener.onActionSelected(v.getId());

		dismiss();
	}
}
