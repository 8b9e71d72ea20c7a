package unnamed;

/**
 * Byte counts of one transfer; subclasses tell whether it is running.
 */
public abstract class TransferState {
    public int total;
    public int downloaded;

    public abstract boolean isActive();

    /**
     * Whole percent; 0 while the size is unknown.
     */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100L / total) : 0;
    }
}
