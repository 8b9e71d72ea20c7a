package unnamed;

import org.valrito.noorreader.search.IndexingStatusBar;

/**
 * Runs one progress update. It refreshes the status text from the index manager's current count
 * before applying the progress value.
 */
public final class IndexingProgressRunnable implements Runnable {
   public final IndexingStatusBar.IndexingListener barHolder;
   public final int progress;

   @Override
   public final void run() {
      final IndexingStatusBar.IndexingListener listener = this.barHolder;
      final int progress = this.progress;
      final IndexingStatusBar statusBar = listener.statusBar;
      IndexingStatusBar.updateStatusText(statusBar, statusBar.indexManager.taskCount());
      IndexingStatusBar.updateProgress(listener.statusBar, progress);
   }

   public IndexingProgressRunnable(final IndexingStatusBar.IndexingListener listener, final int progress) {
      this.barHolder = listener;
      this.progress = progress;
   }
}
