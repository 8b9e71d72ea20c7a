/*
 * Drives the multi-select action mode of the file explorer screen. Creating the mode inflates its
 * menu and stores the selection-count item on the activity. Item clicks either refresh the current
 * explorer or toggle select-all. Ending the mode clears the activity's actionMode field and the
 * adapter's selectedPositions. Each change to selectedPositions is followed by
 * notifyDataSetChanged and notifySelectionChanged, so the list rows and any selection listeners
 * stay in step with the array.
 */
package unnamed;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorer;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;

public final class FileExplorerActionModeCallback implements
        ActionMode.Callback {
    public final NBKFileExplorerActivity activity;

    public FileExplorerActionModeCallback(NBKFileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPrepareActionMode(
            ActionMode actionMode, Menu menu) {
        // False tells the action mode that the menu was not changed, so nothing needs refreshing.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode,
                                      Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.file_explorer_menu, menu);
        // The item is kept on the activity so that code there can reach it later.
        activity.selectionMenuItem = menu.findItem(R.id.action_select_count);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode,
                                       MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_import) {
            // The import action only refreshes the explorer that is currently shown.
            activity.getCurrentExplorer().refresh();
            return true;
        }
        if (itemId != R.id.action_select_all) {
            // Any other item is left unhandled so that it can be processed elsewhere.
            return false;
        }
        // Because the type is fixed here, the switch runs the THREE_STATES branch.
        NBKFileExplorer.ToggleType type = NBKFileExplorer.ToggleType.THREE_STATES;
        FileSource adapter = activity.getCurrentExplorer().getFileSource();
        if (adapter != null) {
            switch (type) {
                case TWO_STATES: {
                    // Invert the selection of every item
                    int count = adapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        SparseBooleanArray selected = adapter.selectedPositions;
                        selected.put(i, !selected.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    adapter.notifySelectionChanged();
                    break;
                }
                case THREE_STATES: {
                    // Clear the selection when everything is selected, else select all
                    if (adapter.getSelectedCount() == adapter.getItemCount()) {
                        // For example, with 5 items all 5 selected, one tap here clears every
                        // selection.
                        adapter.selectedPositions.clear();
                        adapter.notifyDataSetChanged();
                        adapter.notifySelectionChanged();
                        break;
                    }
                    // For example, with 5 items and 3 selected, positions 0 to 4 are all set true.
                    // A second tap then finds 5 of 5 and clears them.
                    int count = adapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        adapter.selectedPositions.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                    adapter.notifySelectionChanged();
                    break;
                }
                default:
                    break;
            }
        }
        // The click counts as handled even when the explorer has no adapter.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Dropping the reference leaves the activity without an active mode.
        activity.actionMode = null;
        NBKFileExplorer explorer = activity.getCurrentExplorer();
        if (explorer != null && explorer.getFileSource() != null) {
            FileSource adapter = explorer.getFileSource();
            // Ending the mode deselects everything and notifies both the rows and the selection
            // listeners.
            adapter.selectedPositions.clear();
            adapter.notifyDataSetChanged();
            adapter.notifySelectionChanged();
        }
    }

}
