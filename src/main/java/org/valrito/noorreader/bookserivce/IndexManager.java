package org.valrito.noorreader.bookserivce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.valrito.noorreader.bookserivce.BookIndexTask.IndexListener;
import org.valrito.noorreader.search.service.Indexer;

import unnamed.PriorityThreadPool;

/**
 * Queues at most one index task per book id on a priority pool. tasks maps a book id to its Task.
 */
public final class IndexManager {

	public static enum Priority {
		NORMAL,
		HIGH
	}

	public static interface Listener {
		void onNonEmpty();
		void onEmpty();
	}

	public static IndexManager instance;
	public final Map tasks;
	public final LinkedHashMap callbacks;  // map<String/*book-id*/, list<BookIndexTask.IndexListener>> | mapping book ids to their callbacks
	public final ArrayList observers;  // list<BookIndexTask.IndexListener>
	public final PriorityThreadPool queue;

	public int maxTasks = Integer.MAX_VALUE;
	/**
	 * Queue key of the next HIGH request; lower keys run first and NORMAL ones use MAX_VALUE.
	 */
	public int nextHighPriority = Integer.MAX_VALUE - 1;
	public final ArrayList listeners;

	public IndexManager() {
		tasks = Collections.synchronizedMap(new HashMap());
		callbacks = new LinkedHashMap();
		observers = new ArrayList();
		listeners = new ArrayList();
		queue = new PriorityThreadPool(TimeUnit.MILLISECONDS, new PriorityBlockingQueue());
	}

	public synchronized static IndexManager getInstance() {
		if (instance == null) {
			instance = new IndexManager();
		}
		return instance;
	}

	/**
	 * The entry leaves tasks first, so hasTask is false while waiting. For the running book this
	 * blocks under the manager lock until the task returns. After that, cancel(true) finds a
	 * finished future.
	 */
	public synchronized boolean cancelTask(String bookId) {
		if (hasTask(bookId)) {
			Task task = (Task) tasks.get(bookId);
			if (task == null) return false;
			BookIndexTask request = task.request;

			// if request has not started, send cancel message
			if (!request.running || request.cancelled) {
				request.cancelled = true;
				request.proxyListener.onCancel(request.bookId);
			} else {
				request.cancelled = true;
			}

			tasks.remove(bookId);

			if (bookId.equals(getRunningId())) {
				try {
					// wait until task finishes executing
					task.future.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// cancel the task's future
			task.future.cancel(true);

			return true;
		}

		return false;
	}

	/**
	 * The running id may be null, which cancelTask rejects through hasTask. Keys are copied
	 * because cancelTask removes entries. The index is closed only after every task is cancelled.
	 */
	public synchronized void cancelAll() {
		cancelTask(getRunningId());
		for (Object bookId : tasks.keySet().toArray()) {
			cancelTask(String.valueOf(bookId));
		}
		Indexer.closeIndex();
	}

	/**
	 * One listener shared by every task. It notifies the book's callbacks, then the global
	 * observers, newest first. Terminal events drop the book from tasks before notifying, so
	 * Listener gets onEmpty once the last one ends.
	 */
	public IndexListener callback = new IndexListener() {
		public void onProgress(final String bookId, final int progress) {
			synchronized (callbacks) {
				List l = (List) callbacks.get(bookId);
				if (l != null)
					for (int i = l.size(); --i >= 0; ) {
						((IndexListener) l.get(i)).onProgress(bookId, progress);
					}
			}


			synchronized (observers) {
				for (int i = observers.size(); --i >= 0; ) {
					((IndexListener) observers.get(i)).onProgress(bookId, progress);
				}
			}

			notifyListeners();
		}

		public void onStart(final String bookId) {
			synchronized (callbacks) {
				List l = (List) callbacks.get(bookId);
				if (l != null)
					for (int i = l.size(); --i >= 0; ) {
						((IndexListener) l.get(i)).onStart(bookId);
					}
			}


			synchronized (observers) {
				for (int i = observers.size(); --i >= 0; ) {
					((IndexListener) observers.get(i)).onStart(bookId);
				}
			}

			notifyListeners();
		}


		public void onComplete(final String bookId) {
			tasks.remove(bookId);

			synchronized (callbacks) {
				List l = (List) callbacks.get(bookId);
				if (l != null)
					for (int i = l.size(); --i >= 0; ) {
						((IndexListener) l.get(i)).onComplete(bookId);
					}
			}


			synchronized (observers) {
				for (int i = observers.size(); --i >= 0; ) {
					((IndexListener) observers.get(i)).onComplete(bookId);
				}
			}

			notifyListeners();
		}

		public void onError(Exception e, final String bookId) {
			tasks.remove(bookId);

			synchronized (callbacks) {
				List l = (List) callbacks.get(bookId);
				if (l != null)
					for (int i = l.size(); --i >= 0; ) {
						((IndexListener) l.get(i)).onError(e, bookId);
					}
			}


			synchronized (observers) {
				for (int i = observers.size(); --i >= 0; ) {
					((IndexListener) observers.get(i)).onError(e, bookId);
				}
			}

			notifyListeners();
		}

		public void onCancel(String bookId) {
			tasks.remove(bookId);

			synchronized (callbacks) {
				List l = (List) callbacks.get(bookId);
				if (l != null)
					for (int i = l.size(); --i >= 0; ) {
						((IndexListener) l.get(i)).onCancel(bookId);
					}
			}


			synchronized (observers) {
				for (int i = observers.size(); --i >= 0; ) {
					((IndexListener) observers.get(i)).onCancel(bookId);
				}
			}

			notifyListeners();
		}
	};

	/**
	 * Queues an index task for the book under the priority key (lower runs first). Returns false
	 * if the book already has a task. The task is recorded before the pool gets it, so a task
	 * that ends at once still removes its entry.
	 */
	public synchronized boolean enqueue(int priority, String bookId) {
		if (hasTask(bookId)) return false;

		BookIndexTask task = new BookIndexTask(bookId);
		task.listener = callback;
		Task entry = new Task(task, null);
		tasks.put(bookId, entry);
		entry.future = queue.submit(task, priority);

		notifyListeners();

		return true;
	}

	/**
	 * Looks only at the first running task. Returns null if nothing runs or that task is not a
	 * BookIndexTask.
	 */
	public String getRunningId() {
		String id = null;
		Runnable running;
		synchronized (queue) {
			if (queue.runningTasks.size() > 0) {
				running = queue.runningTasks.get(0);
			} else {
				running = null;
			}
		}
		if (running != null && running instanceof BookIndexTask) {
			id = ((BookIndexTask) running).bookId;
		}
		return id;
	}

	/**
	 * Called after every change, so listeners get onNonEmpty or onEmpty repeatedly, not only on
	 * transitions.
	 */
	public void notifyListeners() {
		synchronized (listeners) {
			if (taskCount() > 0) {
				for (int i = listeners.size(); --i >= 0; ) {
					((Listener) listeners.get(i)).onNonEmpty();
				}
			} else {
				for (int i = listeners.size(); --i >= 0; ) {
					((Listener) listeners.get(i)).onEmpty();
				}
			}
		}
	}

	/**
	 * Removes the callback from every book and drops lists left empty. Keys are copied because the
	 * map shrinks during the loop.
	 */
	public void removeCallback(IndexListener callback) {
		if (callback == null) return;

		synchronized (callbacks) {
			for (Object k : callbacks.keySet().toArray()) {
				List l = (List) callbacks.get(k);
				if (l == null) continue;

				if (l.contains(callback)) {
					l.remove(callback);
				}
				if (l.size() == 0) {
					callbacks.values().remove(l);
				}
			}
		}

		synchronized (observers) {
			observers.remove(callback);
		}
	}

	/**
	 * The listener is told when the queue fills (onNonEmpty) and when it empties (onEmpty). It is
	 * added only when absent, so repeated calls never register it twice. Index 0 puts it first in
	 * the list.
	 */
	public void registerListener(Listener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(0, listener);
			}
		}
	}

	/**
	 * Removal happens under the listeners lock, which registerListener adds under too, so a
	 * concurrent notification cannot see a half-changed list.
	 */
	public void unregisterListener(Listener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	public synchronized boolean hasTask(String bookId) {
		return tasks.containsKey(bookId);
	}

	public int taskCount() {
		return tasks.size();
	}

	public final class Task {

		public BookIndexTask request;
		public Future<?> future;

		public Task(BookIndexTask request, Future future) {
			this.request = request;
			this.future = future;
		}
	}
}
