package unnamed;

/**
 * Receives the id of the button or menu item that was chosen on a bar, window or menu.
 */
public interface CommandListener {
    void onCommand(int id);
}
