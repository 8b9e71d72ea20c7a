package unnamed;

import org.valrito.noorreader.search.IndexingStatusBar;

/**
 * Posted when an index task fails: the book joins the fail list, and the status text and
 * progress start over.
 */
public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final IndexingStatusBar.IndexingListener owner;

    public ErrorRunnable(int kind, IndexingStatusBar.IndexingListener owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        IndexingStatusBar statusBar = owner.statusBar;
        statusBar.refreshFailList();
        statusBar.updateStatusText(statusBar.indexManager.taskCount());
        statusBar.resetProgressBar();
    }
}
