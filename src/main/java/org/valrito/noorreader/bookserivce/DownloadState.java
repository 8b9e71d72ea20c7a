/*
 * Downloads a book's file through the shared download manager and turns its callbacks into status
 * changes. execute registers the listener under the file URL and starts the transfer; callbacks
 * move the status through START and RUNNING to COMPLETE, STOP or FAIL, and each ending callback
 * unregisters the listener.
 */
package org.valrito.noorreader.bookserivce;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.metadata.DocFormat;

import unnamed.DownloadManager;
import unnamed.FileDownloader;
import unnamed.StorageDirs;

public final class DownloadState extends BookState {

	public DocFormat format = DocFormat.MBK;
	public FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {

		@Override
		public void onConnecting(String s) {
		}

		@Override
		public void onStart(String s, int newBytes) {
			setStatus(Status.START);
		}

		@Override
		public void onProgress(String s, int downloadedBytes, int totalBytes) {
			setStatus(Status.RUNNING);
		}

		@Override
		public void onComplete(String s, String filename) {
			// Set before COMPLETE is reported, since that change makes the context start an import
			// that reads this path.
			context.path = filename;
			setStatus(Status.COMPLETE);
			DownloadManager.getInstance().removeListener(this);
		}

		@Override
		public void onCancel(String url) {
			setStatus(Status.STOP);
			DownloadManager.getInstance().removeListener(this);
		}

		@Override
		public void onFailure(String s, Throwable throwable) {
			ErrorType errorType = ErrorType.fromException(throwable);
			// A failure after the state has already ended only unregisters the listener.
			if (status.isActive()) {
				DownloadState.this.errorType = errorType;
				setStatus(Status.FAIL);
			}
			DownloadManager.getInstance().removeListener(this);
		}
	};

	public DownloadState(DocFormat docFormat) {
		super();
		this.format = docFormat;
	}

	@Override
	public final BookStateType getType() {
		return BookStateType.DOWNLOAD;
	}

	@Override
	public final void execute() {
		requireContext();

		String url = context.getFileUrl(format);

		DownloadManager downloadManager = DownloadManager.getInstance();

		// register the listener for this url
		if (url != null || listener != null) {
			synchronized (downloadManager.listeners) {
				List list = downloadManager.listeners.get(url);
				if (list == null) {
					list = new ArrayList();
					downloadManager.listeners.put(url, list);
				}
				if (!list.contains(listener)) {
					list.add(listener);
				}
			}
		}

		try {
			// Saved as the books directory plus bookId and the format's extension, e.g. book "b1"
			// goes to .../b1.<extension>.
			String path = StorageDirs.getDirectory("books").getAbsolutePath()
					+ File.separator + context.bookId
					+ "." + format.getExtension();
			downloadManager.start(url, path);
		} catch (Exception e) {
			e.printStackTrace();
			// Start errors go through the same listener, so the status still ends at FAIL.
			listener.onFailure(url, e);
		}
	}

	@Override
	public final void cancel() {
		DownloadManager downloadManager = DownloadManager.getInstance();
		requireContext();
		// With nothing for the manager to cancel no callback follows, so an active state is
		// stopped here.
		if (!downloadManager.cancel(context.getFileUrl(format))) {
			if (isActive()) {
				setStatus(Status.STOP);
			}
		}
	}

	@Override
	public final synchronized boolean isQueued() {
		DownloadManager downloadManager = DownloadManager.getInstance();
		requireContext();
		String url = context.getFileUrl(format);
		synchronized (downloadManager) {
			return downloadManager.tasks.get(url) != null;
		}
	}

	@Override
	public boolean canRetry() {
		// Only an ended state retries: COMPLETE, STOP or FAIL, never IDLE or an active status.
		return !isActive() && status != Status.IDLE;
	}
}
