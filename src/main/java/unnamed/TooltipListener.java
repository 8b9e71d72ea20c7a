package unnamed;

/** Told when a tooltip appears and when it goes; both are optional. */
public interface TooltipListener {
    default void onShown(Tooltip tooltip) {
    }

    default void onHidden(Tooltip tooltip) {
    }
}
