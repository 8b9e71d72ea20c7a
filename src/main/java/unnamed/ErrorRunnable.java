/*
 * Runnable that hands a captured Throwable to onError on the callback's val$a, so the error
 * reaches its handler on whichever thread runs this.
 */
package unnamed;

public final class ErrorRunnable implements Runnable {
    public final BackgroundTask.Worker.ResultCallback callback;
    public final Throwable error;

    public ErrorRunnable(BackgroundTask.Worker.ResultCallback callback, Throwable error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        callback.val$a.onError(error);
    }
}
