package unnamed;

/**
 * How a download ended when it did not complete, with the error that stopped it.
 */
public class DownloadInfo {

    public enum Status {
        STOP, FAIL
    }

    private final Status status;

    private final Throwable error;

    public DownloadInfo(Status status, Throwable error) {
        this.status = status;
        this.error = error;
    }

    public Status getStatus() {
        return status;
    }

    public Throwable getError() {
        return error;
    }
}
