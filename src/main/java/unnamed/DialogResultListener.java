package unnamed;

/**
 * Told when a MessageDialog closes.
 */
public interface DialogResultListener {
    void onDialogAction(DialogResult result);
}
