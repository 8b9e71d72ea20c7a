/*
 * Operations a host calls on an explorer list: selection, toggling, reloading and counts.
 */
package org.valrito.noorreader.fragment;

public interface ExplorerListener {

    enum ToggleType {
        TWO_STATES,
        THREE_STATES
    }

    void clearSelection();

    void toggleSelection(ToggleType type);

    void reload();

    int getItemCount();

    int getSelectedCount();
}
