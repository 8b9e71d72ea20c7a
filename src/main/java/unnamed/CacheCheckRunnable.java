/*
 * Sends a file task to the owner's local executor when its path resolves to an existing file, and
 * otherwise to the remote executor.
 */
package unnamed;

import java.io.File;

public final class CacheCheckRunnable implements Runnable {
    public final TaskExecutors owner;
    public final FileTask item;

    @Override
    public final void run() {
        File file = this.owner.storage.pathResolver.resolve(this.item.path);
        // A null result from the resolver counts as a missing file, which selects the remote path.
        boolean exists = file != null && file.exists();
        // prepare() runs before either executor receives the task, whatever the outcome of the
        // check.
        this.owner.prepare();
        if (exists) {
            this.owner.localExecutor.execute(this.item);
        } else {
            this.owner.remoteExecutor.execute(this.item);
        }
    }

    public CacheCheckRunnable(TaskExecutors taskExecutors, FileTask fileTask) {
        this.owner = taskExecutors;
        this.item = fileTask;
    }
}
