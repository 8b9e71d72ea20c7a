/*
 * Carries one progress value to the indexing status bar: run refreshes the status text from the
 * index manager's current task count, then applies the stored progress.
 */
package unnamed;

import org.valrito.noorreader.search.IndexingStatusBar;

public final class IndexingProgressRunnable implements Runnable {
   public final IndexingStatusBar.IndexingListener listener;
   public final int progress;

   @Override
   public final void run() {
      final int progress = this.progress;
      final IndexingStatusBar statusBar = listener.statusBar;
      // The task count is read when run executes, not when the runnable is built, so the text
      // shows the count at that moment.
      IndexingStatusBar.updateStatusText(statusBar, statusBar.indexManager.taskCount());
      IndexingStatusBar.updateProgress(listener.statusBar, progress);
   }

   public IndexingProgressRunnable(final IndexingStatusBar.IndexingListener listener, final int progress) {
      this.listener = listener;
      this.progress = progress;
   }
}
