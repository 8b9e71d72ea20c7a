package org.valrito.noorreader.bookserivce;

import android.content.res.Resources;

import java.util.Date;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.util.DateTime;

/**
 * A book's current step (download, import or index). Its context is the BookContext that owns it
 * and must be set before start, cancel or isQueued.
 */
public abstract class BookState {

	public static enum Status {
		IDLE,  // Default state. Isn't active or complete
		PENDING,  // Task is waiting its turn
		START, //	 Task started running
		RUNNING, // Task is running
		COMPLETE,  // Task has finished without errors. Task is complete based on its first/mandatory task. (eg. for download: is complete when download finished no matter what the import status is)
		STOP, // Task was cancelled from outside
		FAIL; // Error happened, view ErrorType

		public boolean isActive() {
			return this == PENDING || this == START || this == RUNNING;
		}

		public boolean isAborted() {
			return this == STOP || this == FAIL;
		}
	}

	public BookContext context;
	public ErrorType errorType = ErrorType.NO_ERROR;
	public Status status = Status.IDLE;

	public boolean timestampPending = true;
	public Date timestamp = DateTime.now();

	public abstract BookStateType getType();

	/**
	 * Rebuilds a stored state. Every argument replaces the field defaults, including the
	 * timestamp.
	 */
	public static BookState create(DocFormat specificFormat, BookStateType stateType, Status status, ErrorType errorType, boolean timestampPending, Date timestamp) {
		BookState state = null;

		switch (stateType) {
			case DOWNLOAD:
				state = new DownloadState(specificFormat);
				break;

			case INDEX:
				state = new BookIndexState();
				break;

			case IMPORT:
				state = new ImportState();
				break;
		}

		state.status = status;
		state.errorType = errorType;
		state.timestampPending = timestampPending;
		state.timestamp = timestamp;

		return state;
	}

	/**
	 * Tries a resource named after the type and the error first, then the error alone, then
	 * ErrorType.getMessage(). If the type prints as DOWNLOAD and the error is TIME_OUT, it tries
	 * "download_time_out" and then "time_out".
	 */
	public final String getErrorMessage() {
		if (errorType == null) {
			return "";
		}

		Resources r = ReaderApp.appContext.getResources();

		String errId = errorType.name().toLowerCase();
		int id = r.getIdentifier(getType().toString().toLowerCase() + "_" + errId, "string", ReaderApp.appContext.getPackageName());
		// getIdentifier returns 0 when no such resource exists.
		if (id == 0) {
			id = r.getIdentifier(errId, "string", ReaderApp.appContext.getPackageName());
		}

		return id > 0 ? ReaderApp.appContext.getString(id) : errorType.getMessage();
	}

	public abstract void execute();

	/**
	 * Stops execution
	 */
	public abstract void cancel();

	/**
	 * A move between two inactive statuses is dropped. For example, STOP arriving after COMPLETE,
	 * or COMPLETE arriving on an IDLE state, leaves the status unchanged.
	 */
	public final void setStatus(Status status) {
		if (!isActive() && !status.isActive()) return;

		boolean statusChanged = this.status != status;

		this.status = status;

		// The timestamp is set at most once while timestampPending is true. A download stamps when
		// it first becomes active; an import stamps only when it ends; an index state never
		// stamps.
		if (getType() != BookStateType.INDEX) {
			switch (this.status) {
				case START:
				case RUNNING:
				case PENDING:
					if (getType() == BookStateType.DOWNLOAD && timestampPending) {
						this.timestampPending = false;
						this.timestamp = DateTime.now();
					}
					break;

				case FAIL:
				case STOP:
				case COMPLETE:
					if (timestampPending) {
						this.timestampPending = false;
						this.timestamp = DateTime.now();
					}
					break;

				default:
					break;
			}
		}

		// An unchanged status notifies with a null change, which still runs the context's
		// hand-over check.
		context.notifyObservers(statusChanged ? BookContextObserver.Change.STATE_CHANGE : null);
	}

	public boolean canRetry() {
		return true;
	}

	public final boolean isActive() {
		return status.isActive();
	}

	/**
	 * @return true if task is in queue or working.
	 */
	public abstract boolean isQueued();

	/**
	 * PENDING is set before execute, so the hand-over check in notifyObservers sees an active
	 * state and returns early.
	 */
	public final void start() {
		requireContext();

		if (isActive()) return;

		setStatus(Status.PENDING);

		execute();
	}

	public final void requireContext() {
		if (context == null) {
			throw new IllegalStateException("The state has no context");
		}
	}
}
