/*
 * Runs document imports one at a time on a single background thread. Callers add file paths with
 * enqueue, which wakes the thread through mWaitObj. The thread takes paths from the head of
 * mImportQueue and passes each to SQLiteLibraryService.importFrom. It reports start, completion or
 * a mapped failure through mInternalImportListener, which forwards each event first to the
 * listeners registered for that path and then to the global listeners. The singleton starts its
 * worker thread once, when getInstance first builds it, and the thread loops for the life of the
 * process.
 */
package org.valrito.bookserivce;

import android.database.DataSetObservable;

import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.InvalidDataException;

public class ImportManager extends DataSetObservable {
	
	/**
	 * Path the worker is importing now, or null between imports; cancel compares against it.
	 */
	String mCurrentImportingFile;
	/**
	 * Guards mImportQueue edits and is the monitor the worker waits on while the queue is empty.
	 */
	final Object mWaitObj=new Object();
	private Thread mImportThread=new Thread(){
		public void run(){
			while(true){
				// The size is read without the lock, so it is checked again inside the lock before
				// removing.
				if(mImportQueue.size()>0){
					synchronized (mWaitObj) {
						if(mImportQueue.size()==0)
							continue;
						mCurrentImportingFile=mImportQueue.remove(0);
					}
					// Listeners get onStart outside the lock, so a slow listener does not hold up
					// enqueue or cancel.
					mInternalImportListener.onStart(mCurrentImportingFile);
					try{
						SQLiteLibraryService.getInstance().importFrom(mCurrentImportingFile);

						mInternalImportListener.onComplete(mCurrentImportingFile);
					}catch(DiskFullException ex){
						// Exceptions map to error types from most specific to least: full disk,
						// bad data, then anything else.
						mInternalImportListener.onFail(mCurrentImportingFile, ErrorType.FULL_STORAGE);
					}catch(InvalidDataException ex){
						mInternalImportListener.onFail(mCurrentImportingFile, ErrorType.INVALID_DATA);
					}catch(Exception ex){
						mInternalImportListener.onFail(mCurrentImportingFile, ErrorType.UNKNOWN_ERROR);
					}finally{
						// Runs on success and on every failure, so the field is null again before
						// the next path is taken.
						mCurrentImportingFile=null;
					}
				}else{
					synchronized (mWaitObj) {
						// Rechecked under the lock because enqueue may have added a path and
						// called notify since the unlocked check; waiting then would miss that
						// wake-up.
						if(mImportQueue.size()==0){
							try {
								mWaitObj.wait();
							} catch (InterruptedException e) {
								//Do nothing
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Fans each event out to per-path listeners first, then to global listeners. Each list is
	 * walked by index from the end, so a listener that removes itself during its callback does not
	 * shift the entries still to be visited.
	 */
	ImportListener mInternalImportListener=new ImportListener() {
		public void onStart(String filePath) {
			synchronized (mDocImportListeners) {
				List<ImportListener> mDocImportListenerList=mDocImportListeners.get(filePath);
				if(mDocImportListenerList!=null)
					for(int i=mDocImportListenerList.size()-1;i>=0;i--)
						mDocImportListenerList.get(i).onStart(filePath);
			}

			synchronized (mImportListeners) {
				for(int i=mImportListeners.size()-1;i>=0;i--)
					mImportListeners.get(i).onStart(filePath);
			}
		}

		public void onComplete(String filePath) {
			synchronized (mDocImportListeners) {
				List<ImportListener> mDocImportListenerList=mDocImportListeners.get(filePath);
				if(mDocImportListenerList!=null)
					for(int i=mDocImportListenerList.size()-1;i>=0;i--)
						mDocImportListenerList.get(i).onComplete(filePath);
			}

			synchronized (mImportListeners) {
				for(int i=mImportListeners.size()-1;i>=0;i--)
					mImportListeners.get(i).onComplete(filePath);
			}
		}

		public void onStop(String filePath) {
			synchronized (mDocImportListeners) {
				List<ImportListener> mDocImportListenerList=mDocImportListeners.get(filePath);
				if(mDocImportListenerList!=null)
					for(int i=mDocImportListenerList.size()-1;i>=0;i--)
						mDocImportListenerList.get(i).onStop(filePath);
			}

			synchronized (mImportListeners) {
				for(int i=mImportListeners.size()-1;i>=0;i--)
					mImportListeners.get(i).onStop(filePath);
			}
		}

		public void onFail(String filePath, ErrorType errorType) {
			synchronized (mDocImportListeners) {
				List<ImportListener> mDocImportListenerList=mDocImportListeners.get(filePath);
				if(mDocImportListenerList!=null)
					for(int i=mDocImportListenerList.size()-1;i>=0;i--)
						mDocImportListenerList.get(i).onFail(filePath, errorType);
			}

			synchronized (mImportListeners) {
				for(int i=mImportListeners.size()-1;i>=0;i--)
					mImportListeners.get(i).onFail(filePath, errorType);
			}
		}
	};
	
	/**
	 * Callbacks for one file's import; they run on the worker thread or on the thread that called
	 * cancel.
	 */
	public static interface ImportListener{
		public void onStart(String filePath);
		public void onComplete(String filePath);
		public void onStop(String filePath);
		public void onFail(String filePath, ErrorType errorType);
	}
	
	/**
	 * FIFO of pending paths; enqueue keeps each path in it at most once.
	 */
	List<String> mImportQueue=new ArrayList<String>();
	final HashMap<String, List<ImportListener>> mDocImportListeners=new HashMap<String, List<ImportListener>>();
	final List<ImportListener> mImportListeners=new ArrayList<ImportListener>();
	private static ImportManager singleton_instance=null;

	private ImportManager(){
		mImportThread.start();
	}

	/**
	 * Lazily creates the one instance under the class lock, and with it the worker thread.
	 */
	public static synchronized ImportManager getInstance(){
		if (singleton_instance==null)
			singleton_instance=new ImportManager();
		return singleton_instance;
	}
	
	/**
	 * Add a document to import queue
	 * @param filePath Document file path
	 */
	public synchronized boolean enqueue(String filePath){
		boolean isEnqueued=false;
		
		synchronized (mWaitObj) {
			// A path already waiting is not added again and the call returns false; a path being
			// imported is not in the queue, so it can be queued a second time.
			if(!mImportQueue.contains(filePath)){
				mImportQueue.add(filePath);
				isEnqueued=true;
				// Wakes the worker if it is blocked in wait on the empty-queue branch.
				mWaitObj.notify();
			}
		}
		return isEnqueued;
	}
	
	/**
	 * Cancel queued import document.
	 * @param filePath Document file path
	 */
	public synchronized void cancel(String filePath){
		synchronized (mWaitObj) {
			// A queued path is removed and reported stopped at once. A path that is neither queued
			// nor importing is still reported stopped.
			if(mImportQueue.contains(filePath)){
				mImportQueue.remove(filePath);
				mInternalImportListener.onStop(filePath);
			}else if(filePath.equals(mCurrentImportingFile)){
				//TODO: Import is in progress! what to do?
			}else{
				mInternalImportListener.onStop(filePath);
			}
		}
	}
	
	public void cancelAll(){
		synchronized (mWaitObj) {
			// Walks from the end because each cancel removes an entry, so indexes not yet visited
			// stay valid.
			for(int i=mImportQueue.size()-1;i>=0;i--){
				cancel(mImportQueue.get(i));
			}
		}
	}
	
	/**
	 * Register an import listener on a document file
	 * @param filePath
	 * @param listener
	 * @see #unregisterListener(ImportListener)
	 * @see #unregisterListeners(String)
	 * @see ImportListener 
	 */
	public void registerImportListener(String filePath, ImportListener listener){
		if(filePath!=null && listener!=null)
			synchronized (mDocImportListeners) {
				List<ImportListener> mDocImportListenerList=mDocImportListeners.get(filePath);
				if(mDocImportListenerList==null){
					mDocImportListenerList=new ArrayList<ImportManager.ImportListener>();
					mDocImportListeners.put(filePath, mDocImportListenerList);
				}
				// Registering the same listener twice for one path has no effect.
				if(!mDocImportListenerList.contains(listener))
					mDocImportListenerList.add(listener);
			}
	}
	
	public void registerImportListener(ImportListener listener){
		if(listener!=null)
			synchronized (mImportListeners) {
				if(!mImportListeners.contains(listener))
					mImportListeners.add(listener);
			}
	}
	
	/**
	 * Remove all import listeners of specified document
	 * @param filePath
	 * @see #registerImportListener(String, ImportListener)
	 * @see #unregisterListener(ImportListener)
	 */
	public void unregisterListeners(String filePath){
		if(filePath!=null)
			synchronized (mDocImportListeners) {
				List<ImportListener> mDocImportListenerList=mDocImportListeners.get(filePath);
				if(mDocImportListenerList!=null){
					mDocImportListeners.remove(filePath);
				}
			}
	}
	
	/**
	 * Remove an import listener from all participated documents
	 * @param listener
	 * @see #unregisterListeners(String)
	 * @see #registerImportListener(String, ImportListener)
	 */
	public void unregisterListener(ImportListener listener){
		if(listener!=null){
			synchronized (mDocImportListeners) {
				List<ImportListener> mDocImportListenerList;
				// Copies the values so lists can be removed from the map while they are being
				// walked.
				List<List<ImportListener>> docListenerLists=new ArrayList<List<ImportListener>>(mDocImportListeners.values());
				
				for(int i=docListenerLists.size()-1;i>=0;i--){
					mDocImportListenerList=docListenerLists.get(i);
					if(mDocImportListenerList!=null){
						if(mDocImportListenerList.contains(listener))
							mDocImportListenerList.remove(listener);
						// Drops lists left empty so the map does not keep paths with no listeners.
						if(mDocImportListenerList.size()==0)
							mDocImportListeners.values().remove(mDocImportListenerList);
					}
				}
			}
			// Also removes the listener from the global list.
			synchronized (mImportListeners) {
				mImportListeners.remove(listener);
			}
		}
	}
}
