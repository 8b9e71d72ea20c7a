/*
 * Runnable that performs one of two UI actions chosen by an integer kind: kind 0 opens a toolbar's
 * overflow menu, and any other kind refreshes an indexing status bar's fail list, status text and
 * progress.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

import org.valrito.noorreader.search.IndexingStatusBar;

public final class ActionRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Kind 0 requires a Toolbar target; any other kind requires an
        // IndexingStatusBar.IndexingListener, or the cast throws.
        switch (this.kind) {
            case 0:
                ((Toolbar)this.target).showOverflowMenu();
                break;
            default:
                IndexingStatusBar.IndexingListener indexListener = (IndexingStatusBar.IndexingListener) this.target;
                indexListener.statusBar.refreshFailList();
                // The status text is rebuilt from the index manager's current task count, after
                // the fail list has been refreshed.
                IndexingStatusBar.updateStatusText(indexListener.statusBar, indexListener.statusBar.indexManager.taskCount());
                IndexingStatusBar.setProgressReset(indexListener.statusBar);
        }

    }
}
