package unnamed;

import org.valrito.noorreader.search.IndexingStatusBar;

/**
 * Runs the start of a book's indexing on the bar's thread: the remaining count and the running
 * book's title are shown and the progress starts again at 0.
 */
public final class StartRunnable implements Runnable {
    public final IndexingStatusBar.IndexingListener owner;

    public StartRunnable(IndexingStatusBar.IndexingListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        IndexingStatusBar bar = owner.statusBar;
        IndexingStatusBar.updateStatusText(bar, bar.indexManager.taskCount());
        IndexingStatusBar.setProgressReset(bar);
    }
}
