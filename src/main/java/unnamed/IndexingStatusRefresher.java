/*
 * Refreshes the listener's indexing status bar in three steps: it reloads the failure list, sets
 * the status text from the index manager's current task count, then shows full progress.
 */
package unnamed;

import org.valrito.noorreader.search.IndexingStatusBar;

public final class IndexingStatusRefresher implements Runnable {
    public final IndexingStatusBar.IndexingListener owner;

    public IndexingStatusRefresher(IndexingStatusBar.IndexingListener indexingListener) {
        this.owner = indexingListener;
    }

    @Override
    public final void run() {
        this.owner.statusBar.refreshFailList();
        IndexingStatusBar.updateStatusText(this.owner.statusBar, this.owner.statusBar.indexManager.taskCount());
        IndexingStatusBar.showFullProgress(this.owner.statusBar);
    }
}
