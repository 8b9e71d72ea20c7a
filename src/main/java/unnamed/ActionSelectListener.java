package unnamed;

/** Receives the menu item id picked in a QuickActionView popup. */
public interface ActionSelectListener {

    void onActionSelected(int itemId);
}
