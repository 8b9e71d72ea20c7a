package unnamed;

/**
 * Bytes received against bytes expected for one download or a sum of several.
 */
public final class DownloadProgress {
    public int max;
    public int progress;
    public boolean active;

    /**
     * Whole percent; 0 while the size is unknown.
     */
    public int getPercent() {
        return max > 0 ? (int) (progress * 100L / max) : 0;
    }
}
