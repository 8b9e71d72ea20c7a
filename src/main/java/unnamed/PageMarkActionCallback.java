/*
 * Drives the contextual action mode for selecting page marks in a PageMarkFragment, reading and
 * writing the fragment's list, menu item, adapter and actionMode fields directly. Creating the
 * mode stores the select-count item in the fragment; select all checks or unchecks every row and
 * refreshes the title; delete asks for confirmation; ending the mode clears all checks and returns
 * the list to single choice.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import androidx.appcompat.view.ActionMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class PageMarkActionCallback implements ActionMode.Callback {
	public final PageMarkFragment fragment;

	public PageMarkActionCallback(PageMarkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionModeController, Menu menu) {
		actionModeController.getMenuInflater().inflate(R.menu.pagemark_menu, menu);
		// Kept in the fragment so the select-count item can be reached after the mode is created.
		fragment.menuItem = menu.findItem(R.id.action_select_count);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionModeController, Menu menu) {
		// False reports that the menu was left unchanged.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionModeController, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != R.id.action_delete) {
			if (itemId != R.id.action_select_all) {
				return false;
			}
			// The type is fixed to THREE_STATES, so the default branch runs.
			NBKFileExplorer.ToggleType toggleType = NBKFileExplorer.ToggleType.THREE_STATES;
			switch (toggleType) {
				case TWO_STATES: {
					// invert the check state of every item
					StickyListHeadersListView listView = fragment.pageList;
					if (listView == null) {
						break;
					}
					int count = listView.getCount();
					for (int i = 0; i < count; i++) {
						StickyListHeadersListView currentList = fragment.pageList;
						currentList.setItemChecked(i, !currentList.getWrappedList().isItemChecked(i));
					}
					break;
				}
				default: {
					// uncheck all when everything is checked, otherwise check all
					if (fragment.countSelected() == fragment.pageList.getCount()) {
						StickyListHeadersListView listView = fragment.pageList;
						if (listView == null) {
							break;
						}
						int count = listView.getCount();
						for (int i = 0; i < count; i++) {
							fragment.pageList.setItemChecked(i, false);
						}
						break;
					}
					StickyListHeadersListView listView = fragment.pageList;
					if (listView == null) {
						break;
					}
					int count = listView.getCount();
					for (int i = 0; i < count; i++) {
						fragment.pageList.setItemChecked(i, true);
					}
					break;
				}
			}
			fragment.updateActionTitle();
		} else {
			Context context = fragment.getContext();
			PageMarkRemoveListener removeListener = new PageMarkRemoveListener(fragment);
			// Nothing is removed here; PageMarkRemoveListener receives both dialog outcomes.
			DialogHelper.showConfirmDialog(context, null, context.getString(R.string.message_confirm_remove_page_mark), removeListener, removeListener);
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionModeController) {
		StickyListHeadersListView listView = fragment.pageList;
		if (listView != null) {
			int count = listView.getCount();
			for (int i = 0; i < count; i++) {
				fragment.pageList.setItemChecked(i, false);
			}
			// Checks are cleared before single choice is restored, and the adapter is notified so
			// the rows are rebound.
			fragment.pageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			fragment.adapter.notifyDataSetChanged();
		}
		// Cleared even when the list is null, marking the mode as ended for the fragment.
		fragment.actionMode = null;
	}
}
