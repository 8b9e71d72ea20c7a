/*
 * Controls selection mode, queries and clears the selection, and refreshes the items.
 */
package unnamed;

public interface SelectionController<T, Item extends Selectable & AdapterItem> {
    boolean hasSelection();

    void clearSelection();

    SelectionState setSelectionMode(boolean selectionMode);

    void refresh();
}
