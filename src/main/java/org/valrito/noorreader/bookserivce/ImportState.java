/*
 * Imports a book's file by queuing a load task in the shared book task manager, keyed by the
 * context's path, and turns that task's callbacks into status changes. The listener moves the
 * status through START to COMPLETE, STOP or FAIL and unregisters itself on each ending callback.
 */
package org.valrito.noorreader.bookserivce;

import android.util.Pair;

import java.util.concurrent.Future;

import org.valrito.nbk.domain.metadata.DocumentInfo;

public final class ImportState extends BookState {

	public BookLoadTask.BookTaskListener listener = new BookLoadTask.BookTaskListener() {

		@Override
		public void onStart(String bookId) {
			setStatus(Status.START);
		}

		@Override
		public void onComplete(String bookId, DocumentInfo info) {
			// The detected format is stored before COMPLETE so the context's completion handling
			// sees it and starts indexing an MBK book.
			context.format = info.getFormat();

			setStatus(Status.COMPLETE);

			BookTaskManager.getInstance().removeListener(this);
		}

		@Override
		public void onCancel(String bookId) {
			setStatus(Status.STOP);

			BookTaskManager.getInstance().removeListener(this);
		}

		@Override
		public void onError(Exception e, final String bookId) {
			ErrorType type = ErrorType.fromException(e);
			// An error after the state has already ended only unregisters the listener.
			if (status.isActive()) {
				errorType = type;
				setStatus(Status.FAIL);
			}

			BookTaskManager.getInstance().removeListener(this);
		}
	};

	@Override
	public final BookStateType getType() {
		return BookStateType.IMPORT;
	}

	@Override
	public final void execute() {
		// The path is both the task key and the file that is loaded, so an import needs one.
		if (context.path == null) throw new UnsupportedOperationException("no file path assigned to this context");

		BookTaskManager.getInstance().addListener(context.path, listener);

		BookTaskManager bookTaskManager = BookTaskManager.getInstance();
		String path = context.path;
		synchronized (bookTaskManager) {
			// queue a load task unless one exists for this path
			if (bookTaskManager.tasks.get(path) == null) {
				BookLoadTask task = new BookLoadTask(path);
				// The task reports to the manager's proxy listener rather than to this state
				// directly.
				task.listener = bookTaskManager.proxyListener;
				Future future = bookTaskManager.executor.submit(task, Boolean.TRUE);
				bookTaskManager.tasks.put(path, new Pair<>(task, future));
			}
		}
	}

	@Override
	public final void cancel() {
		requireContext();

		BookTaskManager bookTaskManager = BookTaskManager.getInstance();
		String path = context.path;
		boolean cancelled;
		synchronized (bookTaskManager) {
			Pair pair = bookTaskManager.tasks.get(path);
			if (pair != null) {
				BookLoadTask task = (BookLoadTask) pair.first;
				// a task that is not running yet reports its cancellation itself
				if (!task.running || task.cancelled) {
					task.cancelled = true;
					BookLoadTask.BookTaskListener taskListener = task.listener;
					if (taskListener != null) {
						taskListener.onCancel(task.path);
					}
				} else {
					// A running task only gets the flag; the future below is cancelled without
					// interrupting it.
					task.cancelled = true;
				}
				((Future) pair.second).cancel(false);
				cancelled = true;
			} else {
				cancelled = false;
			}
		}
		// With no queued task no cancel callback follows, so an active state is stopped here.
		if (!cancelled) {
			if (isActive()) {
				setStatus(Status.STOP);
			}
		}
	}

	@Override
	public final synchronized boolean isQueued() {
		requireContext();
		BookTaskManager bookTaskManager = BookTaskManager.getInstance();
		String path = context.path;
		synchronized (bookTaskManager) {
			return bookTaskManager.tasks.get(path) != null;
		}
	}
}
