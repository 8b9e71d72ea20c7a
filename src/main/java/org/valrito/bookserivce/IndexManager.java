/*
 * Builds a search index from queued documents on a worker thread that can be replaced. For each
 * queued entry the worker looks up the file, opens it as SQLite, reads the ItemContext rows of
 * story 1, and adds each decoded, normalized row to SearchIndex as a numbered entry. Progress is
 * reported in TOTAL_PROGRESS_STEPS steps, followed by commit or rollback. stop pauses the worker
 * by clearing mIndexingThread and joining it; the worker notices after each row, rolls back and
 * puts its document back at the head of the queue. start then creates a fresh thread for the
 * remaining queue. Events fan out to per-document listeners, then to global listeners, then to the
 * busy/idle OnActionListener.
 */
package org.valrito.bookserivce;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import org.apache.lucene.index.CorruptIndexException;
import org.valrito.coding;
import org.valrito.noorreader.NoorReaderApp;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.FileContentReader;
import unnamed.IndexField;
import unnamed.IndexState;
import unnamed.SearchIndex;
import unnamed.TextNormalizer;

public class IndexManager{
	/**
	 * Number of progress steps each document is split into; listeners receive it as totalCount.
	 */
	private static final int TOTAL_PROGRESS_STEPS = 100;

	public static interface IndexingListener{
		public void onStart(String filePath,int totalCount);
		/**
		 * Callback method, fired when document is indexing
		 * @param filePath Document file path
		 * @param totalCount Total progress steps
		 * @param totalIndexedPages Current progress step
		 */
		public void onProgress(String filePath,int totalCount, int totalIndexedPages);
		public void onComplete(String filePath);
		public void onStop(String filePath);
		public void onFail(String filePath,ErrorType errorType);
	}

	private Progressive mCurIndexingProgress;

	// 0.5 means 50 percent :)
	private  final boolean isInFailTestMode = false;
	private final double failAfterProgressPercent = 0.5;

	/**
	 * Queue entry being indexed now, or null; it is read by cancel, delete, isInProgressByNDID and
	 * isRunning.
	 */
	String mCurIndexingDocId;

	private final Object mLockObject=new Object();
	/**
	 * A synchronized list, so single calls such as size or add are atomic even outside
	 * mLockObject.
	 */
	List<String> mIndexQueue;
	final HashMap<String, List<IndexingListener>> mDocIndexingListeners;
	final List<IndexingListener> mIndexingListeners;

	/**
	 * The thread allowed to keep working. The runnable compares it to Thread.currentThread after
	 * each row, so setting it to null or to another thread tells the running worker to quit.
	 */
	Thread mIndexingThread;
	private Runnable mIndexRunnable = new Runnable() {

		@Override
		public void run() {
			SQLiteLibraryService libraryService=SQLiteLibraryService.getInstance();
			SearchIndex index=SearchIndex.getInstance();
			String docFilePath;
			SQLiteDatabase db;
			Cursor query;
			String fieldName;
			long fileSize;
			double textCount=0;
			int totalIndexedPages=0;
			int totalProgressStep=0;
			boolean isDocFailed;

			while(true){
				// Takes the head entry under the queue's lock. When the queue is empty, the worker
				// clears mIndexingThread only if it still points at this thread, so a newer worker
				// is not erased, and leaves the loop.
				synchronized(mIndexQueue) {
					if(mIndexQueue.size()>0) {
						mCurIndexingDocId=mIndexQueue.remove(0);
					}
					else {
						if(mIndexingThread==Thread.currentThread())
							mIndexingThread=null;
						break;
					}
				}

				// Documents that are already fully indexed are skipped without any listener event.
				if(index.getIndexState(mCurIndexingDocId)==IndexState.Indexed) continue;

				// The queued value is a key that the library service resolves to the document's
				// file path.
				docFilePath = libraryService.getDocumentFile(mCurIndexingDocId);
				try {
					fileSize = new File(docFilePath).length();
					// Refuses to index unless free space exceeds the document file's size. This
					// failure returns and ends the worker, while the failures below move on to the
					// next entry.
					if (FileContentReader.getAvailableSpace() <= fileSize) {
						throw new DiskFullException("Disk is full");
					}
				}catch(DiskFullException ex) {
					mInternalIndexingListener.onFail(mCurIndexingDocId, ErrorType.FULL_STORAGE);
					mCurIndexingDocId=null;
					return;
				}
				try{
					// Opening with NO_LOCALIZED_COLLATORS skips setting up locale collation; an
					// open failure is reported and the next entry is taken.
					db = SQLiteDatabase.openDatabase(docFilePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (SQLiteException e){
					mInternalIndexingListener.onFail(mCurIndexingDocId, ErrorType.DATABASE_CAN_NOT_BE_OPEN);
					continue;
				}
				try{
					// Each row of story 1 becomes one index entry. If the query fails, the
					// database is closed before the failure is reported.
					query=db.rawQuery("SELECT ItemContext FROM DocItem WHERE StoryID = 1", null);
				} catch (SQLiteException e){
					db.close();
					mInternalIndexingListener.onFail(mCurIndexingDocId, ErrorType.INVALID_DATA);
					continue;
				}
				fieldName=IndexField.MAIN_TEXT.getName();

				isDocFailed = false;
				// onStart is sent only after the database and query are known to work, so a
				// document that fails to open gets onFail without onStart.
				mInternalIndexingListener.onStart(mCurIndexingDocId, TOTAL_PROGRESS_STEPS);

				coding coder=new coding(NoorReaderApp.getContext());

				// With 250 rows, textCount is 2.5: step 1 fires at row 3, step 2 at row 5, and
				// step 100 at row 250. With 50 rows, textCount is 0.5 and each row fires one step,
				// so the last step reported is 50. With 0 rows there is no progress at all, but
				// onComplete still fires.
				totalProgressStep = 1;
				totalIndexedPages = 0;
				// items per progress step
				textCount = (query.getCount()+0.0)/ TOTAL_PROGRESS_STEPS;


				// A failure on any row stops the loop after the current row, so later rows are not
				// added.
				while(!isDocFailed && query.moveToNext()) {
					try {
						// Entries are numbered from 0 in row order; the post-increment means
						// totalIndexedPages then counts the rows added.
						index.addEntry(
								mCurIndexingDocId,
								fieldName,
								totalIndexedPages++,
								TextNormalizer.normalize(coder.decode(query.getString(0))).trim());


						// The threshold is checked once per row, so at most one progress step is
						// reported per row.
						if(totalIndexedPages>=textCount*totalProgressStep){
							mInternalIndexingListener.onProgress(mCurIndexingDocId ,
									TOTAL_PROGRESS_STEPS, totalProgressStep);
							totalProgressStep++;
						}
					} catch (CorruptIndexException ex) {
						mInternalIndexingListener.onFail(mCurIndexingDocId, ErrorType.INDEX_FILE_CORRUPTED);
						isDocFailed = true;
					} catch (IOException e) {
						mInternalIndexingListener.onFail(mCurIndexingDocId, ErrorType.UNKNOWN_ERROR);
						isDocFailed = true;
					} catch (Exception E) {
						mInternalIndexingListener.onFail(mCurIndexingDocId, ErrorType.INVALID_DATA);
						isDocFailed = true;
					}

					// Checked after every row, so a stop waits at most one row. The partial
					// entries are rolled back, and a document that did not fail is put back at the
					// head of the queue so the next worker indexes it again from its first row.
					if(mIndexingThread!=Thread.currentThread()){
						// The IndexingThread has been stopped
						index.rollback();
						query.close();
						if(db.isOpen())
							db.close();
						//Add current indexing doc to first of index queue, to start indexing from last
						if(!isDocFailed)
							mIndexQueue.add(0, mCurIndexingDocId);
						return; //Exit thread
					}
				}

				// On failure the pending entries are rolled back, and commit is still called
				// afterward.
				if(isDocFailed)
					index.rollback();

				index.commit();
				query.close();
				db.close();
				if(!isDocFailed)
					mInternalIndexingListener.onComplete(mCurIndexingDocId);
				mCurIndexingDocId=null;
			}
			// Reached only when the queue is empty, not on the early returns above.
			index.close();
		}
	};

	OnActionListener mOnActionListener;
	/**
	 * Forwards each event to per-document listeners, then to global listeners, walking each list
	 * from the end so that self-removal during a callback is tolerated. It then signals
	 * OnActionListener: start and progress always mean busy, while complete, stop and fail mean
	 * busy only if entries remain queued.
	 */
	IndexingListener mInternalIndexingListener=new IndexingListener() {

		@Override
		public void onStart(String filePath,int totalCount) {

			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList=mDocIndexingListeners.get(filePath);
				if(mDocIndexingListenerList!=null)
					for(int i=mDocIndexingListenerList.size()-1;i>=0;i--)
						mDocIndexingListenerList.get(i).onStart(filePath,totalCount);
			}

			synchronized (mIndexingListeners) {
				for(int i=mIndexingListeners.size()-1;i>=0;i--)
					mIndexingListeners.get(i).onStart(filePath,totalCount);
			}
			if(mOnActionListener!=null)
				synchronized (mOnActionListener) {
					mOnActionListener.onBusyAction();
				}
		}

		@Override
		public void onProgress(String filePath,int totalCount, int totalIndexedPages) {

			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList=mDocIndexingListeners.get(filePath);
				if(mDocIndexingListenerList!=null)
					for(int i=mDocIndexingListenerList.size()-1;i>=0;i--)
						mDocIndexingListenerList.get(i).onProgress(filePath,totalCount,totalIndexedPages);
			}

			synchronized (mIndexingListeners) {
				for(int i=mIndexingListeners.size()-1;i>=0;i--)
					mIndexingListeners.get(i).onProgress(filePath,totalCount,totalIndexedPages);
			}
			if(mOnActionListener!=null)
				synchronized (mOnActionListener) {
					mOnActionListener.onBusyAction();
				}
		}

		@Override
		public void onComplete(String filePath) {
			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList=mDocIndexingListeners.get(filePath);
				if(mDocIndexingListenerList!=null)
					for(int i=mDocIndexingListenerList.size()-1;i>=0;i--)
						mDocIndexingListenerList.get(i).onComplete(filePath);
			}
			synchronized (mIndexingListeners) {
				for(int i=mIndexingListeners.size()-1;i>=0;i--)
					mIndexingListeners.get(i).onComplete(filePath);
			}
			if(mOnActionListener!=null)
				synchronized (mOnActionListener) {
					// The queue no longer holds the finished document, so an empty queue here
					// means there is nothing left to do.
					if(mIndexQueue.size()>0){
						mOnActionListener.onBusyAction();
					}else{
						mOnActionListener.onIdleAction();
					}
				}
		}

		@Override
		public void onStop(String filePath) {
			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList=mDocIndexingListeners.get(filePath);
				if(mDocIndexingListenerList!=null)
					for(int i=mDocIndexingListenerList.size()-1;i>=0;i--)
						mDocIndexingListenerList.get(i).onStop(filePath);
			}
			synchronized (mIndexingListeners) {
				for(int i=mIndexingListeners.size()-1;i>=0;i--)
					mIndexingListeners.get(i).onStop(filePath);
			}
			if(mOnActionListener!=null)
				synchronized (mOnActionListener) {
					if(mIndexQueue.size()>0){
						mOnActionListener.onBusyAction();
					}else{
						mOnActionListener.onIdleAction();
					}
				}
		}

		@Override
		public void onFail(String filePath, ErrorType errorType) {
			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList=mDocIndexingListeners.get(filePath);
				if(mDocIndexingListenerList!=null)
					for(int i=mDocIndexingListenerList.size()-1;i>=0;i--)
						mDocIndexingListenerList.get(i).onFail(filePath, errorType);
			}
			synchronized (mIndexingListeners) {
				for(int i=mIndexingListeners.size()-1;i>=0;i--)
					mIndexingListeners.get(i).onFail(filePath, errorType);
			}
			if(mOnActionListener!=null)
				synchronized (mOnActionListener) {
					if(mIndexQueue.size()>0){
						mOnActionListener.onBusyAction();
					}else{
						mOnActionListener.onIdleAction();
					}
				}
		}
	};

	/**
	 * Coarse busy/idle signal for the whole indexer, for example to drive an activity indicator.
	 */
	public static interface OnActionListener {
		public void onBusyAction();
		public void onIdleAction();
	}

	private ArrayList<Handler> handlers = new ArrayList<Handler>();
	private static IndexManager singleton_instance=null;

	private IndexManager(){
		// Wrapped so that size and contains calls made outside any lock see a consistent list.
		mIndexQueue=Collections.synchronizedList(new ArrayList<String>());
		mDocIndexingListeners=new HashMap<String, List<IndexingListener>>();
		mIndexingListeners=new ArrayList<IndexManager.IndexingListener>();
		// A queue that is still empty makes the new thread exit at once, but start still reports
		// busy.
		start();
	}

	public static synchronized IndexManager getInstance(){
		if (singleton_instance==null)
			singleton_instance=new IndexManager();
		return singleton_instance;
	}

	/**
	 * Add a document to indexing queue
	 * @param filePath Document file path
	 */
	public synchronized boolean enqueue(String filePath){
		// Returns false when the entry is already queued; the entry being indexed now is not in
		// the queue, so it can be added again.
		boolean isEnqueued=false;

		synchronized (mLockObject) {
			if(!mIndexQueue.contains(filePath)){
				mIndexQueue.add(filePath);
				isEnqueued=true;
				// Makes sure a worker is alive to take the new entry; a running worker simply
				// picks it up later.
				start();
			}
		}
		return isEnqueued;
	}

	/**
	 * Puts a queued entry at the head of the queue, interrupting the current document. With A
	 * being indexed and queue [B, C], moveToFirst(C) calls stop, which puts A back to give [A, B,
	 * C]; the move then gives [C, A, B], and start resumes with C. Entries that are not queued are
	 * ignored and the call returns false.
	 */
	public synchronized boolean moveToFirst(String filePath){
		boolean isDone=false;
		synchronized (mLockObject) {
			if(mIndexQueue.contains(filePath)){
				stop();
				mIndexQueue.remove(mIndexQueue.indexOf(filePath));
				mIndexQueue.add(0, filePath);
				isDone=true;
				start();
			}
		}

		return isDone;
	}
	/**
	 * True while the entry is waiting in the queue or being indexed now; null gives false.
	 */
	public boolean isInProgressByNDID(String ndid) {
		boolean result;

		synchronized (mLockObject) {
			result=ndid!=null && (mIndexQueue.contains(ndid) || ndid.equals(mCurIndexingDocId));
		}

		return result;
	}

	/**
	 * Cancel queued indexing document.
	 * @param filePath Document file path
	 */
	public synchronized void cancel(String filePath){
		synchronized (mLockObject) {
			// Cancelling the document being indexed stops the worker, which puts the document back
			// at the head of the queue. That copy is then removed and a new worker continues with
			// the rest; stop itself sends onStop.
			if(mIndexQueue.contains(filePath)){
				mIndexQueue.remove(filePath);
				mInternalIndexingListener.onStop(filePath);
			}else if(filePath.equals(mCurIndexingDocId)){
				stop();
				mIndexQueue.remove(filePath);
				start();
			}else{
				mInternalIndexingListener.onStop(filePath);
			}
		}
	}

	/**
	 * Takes the document out of the queue or the running worker, then removes its entries from
	 * SearchIndex and commits. It restarts the worker, which also reports busy to
	 * OnActionListener.
	 */
	public synchronized void delete(String filePath) {
		if(mIndexQueue.contains(filePath)) {
			mIndexQueue.remove(filePath);
			mInternalIndexingListener.onStop(filePath);
		}
		else if(filePath.equals(mCurIndexingDocId)) {
			stop();
			mIndexQueue.remove(filePath);
		}
		SearchIndex index=SearchIndex.getInstance();
		index.removeDocument(filePath);
		index.commit();

		start();
	}

	/**
	 * Clear indexing queue
	 */
	public void clear(){
		// stop returns an interrupted document to the queue, so the drain below also sends it
		// onStop. No new worker is started afterward.
		synchronized (mLockObject) {
			stop();
			while(mIndexQueue.size()>0){
				mInternalIndexingListener.onStop(mIndexQueue.remove(0));
			}
		}
	}

	public int getInQueueDocumentCount(){
		return mIndexQueue.size();
	}

	/**
	 * Register an indexing listener on a document file
	 * @param filePath
	 * @param listener
	 * @see #unregisterListener(IndexingListener)
	 * @see #unregisterListeners(String)
	 * @see IndexingListener
	 */
	public void registerIndexingListener(String filePath, IndexingListener listener){
		// Per-document registration works the same way as in the import manager: one list per key,
		// and duplicates are ignored.
		if(filePath!=null && listener!=null)
			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList=mDocIndexingListeners.get(filePath);
				if(mDocIndexingListenerList==null){
					mDocIndexingListenerList=new ArrayList<IndexingListener>();
					mDocIndexingListeners.put(filePath, mDocIndexingListenerList);
				}
				if(!mDocIndexingListenerList.contains(listener))
					mDocIndexingListenerList.add(listener);
			}
	}

	/**
	 * Register a listener to listen on all documents
	 * @param listener
	 */
	public void registerIndexingListener(IndexingListener listener){
		if(listener!=null)
			synchronized (mIndexingListeners) {
				if(!mIndexingListeners.contains(listener))
					mIndexingListeners.add(listener);
			}
	}

	/**
	 * Remove all indexing listeners of specified document
	 * @param filePath
	 * @see #registerIndexingListener(String, IndexingListener)
	 * @see #unregisterListener(IndexingListener)
	 */
	public void unregisterListeners(String filePath){
		if(filePath!=null)
			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList=mDocIndexingListeners.get(filePath);
				if(mDocIndexingListenerList!=null){
					mDocIndexingListeners.remove(filePath);
				}
			}
	}

	/**
	 * Remove an indexing listener from all participated documents
	 * @param listener
	 * @see #unregisterListeners(String)
	 * @see #registerIndexingListener(String, IndexingListener)
	 */
	public void unregisterListener(IndexingListener listener){
		if(listener!=null){
			synchronized (mDocIndexingListeners) {
				List<IndexingListener> mDocIndexingListenerList;
				// Works on a copy of the values so empty lists can be removed from the map during
				// the walk.
				List<List<IndexingListener>> docListenerLists=new ArrayList<List<IndexingListener>>(mDocIndexingListeners.values());

				for(int i=docListenerLists.size()-1;i>=0;i--){
					mDocIndexingListenerList=docListenerLists.get(i);
					if(mDocIndexingListenerList!=null){
						if(mDocIndexingListenerList.contains(listener))
							mDocIndexingListenerList.remove(listener);
						if(mDocIndexingListenerList.size()==0)
							mDocIndexingListeners.values().remove(mDocIndexingListenerList);
					}
				}
			}
			synchronized (mIndexingListeners) {
				mIndexingListeners.remove(listener);
			}
		}
	}

	public void addHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		if (handler != null) {
			handlers.remove(handler);
		}
	}


	/**
	 * A live thread with nothing queued and no current document counts as not running, so start
	 * may replace it with a new thread.
	 */
	public boolean isRunning() {
		synchronized (mLockObject) {
			return mIndexingThread!=null && mIndexingThread.isAlive() && (mIndexQueue.size()>0 || mCurIndexingDocId!=null);
		}
	}

	private void start(){
		// A new thread is made only when none is running; busy is signalled either way.
		if(!isRunning()) {
			synchronized (mLockObject) {
				mIndexingThread=new Thread(mIndexRunnable);
				mIndexingThread.start();
			}
		}
		if(mOnActionListener!=null)
			synchronized (mOnActionListener) {
				mOnActionListener.onBusyAction();
			}
	}

	/**
	 * Does nothing when no worker is running. Otherwise it clears mIndexingThread so the worker
	 * quits after its current row, and blocks until the worker has exited.
	 */
	public void stop(){
		if(isRunning()){
			synchronized (mLockObject) {
				Thread theThread=mIndexingThread;
				mIndexingThread=null;
				try {
					// Read before the join because the worker may clear mCurIndexingDocId while it
					// exits; onStop goes to the document that was interrupted.
					String docName=mCurIndexingDocId;
					theThread.join();
					if(docName!=null)
						mInternalIndexingListener.onStop(docName);
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * The listener is stored as given; null turns off the busy/idle signals.
	 */
	public void setOnActionListener(OnActionListener listener){
		mOnActionListener=listener;
	}
}
