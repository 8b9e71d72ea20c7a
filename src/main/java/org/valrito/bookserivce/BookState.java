/*
 * Base class for one step of a book's processing. It holds the step type, status, error, and an
 * approval flag with the time approval was last cleared. doAction marks the state PENDING and
 * calls the subclass's doActionImp, after which subclass listeners report through setStatus and
 * setFail, and these notify the owning context. On COMPLETE the context calls goNextState, which
 * builds the next step, copies the approval data and starts it.
 */
package org.valrito.bookserivce;

import android.content.Context;

import java.util.Date;

import org.valrito.noorreader.NoorReaderApp;

import unnamed.DateUtil;

public abstract class BookState {
    private BookContext mContext;
    private BookStateType mStateType;
    private Status mCurStatus;
    private ErrorType mError;

    private boolean mApproved;

    private Date mUnapprovedTime;

    public enum Status {
        IDLE, PENDING, START, RUNNING, COMPLETE, STOP, FAIL;

        public boolean isActive() {
            return this == PENDING || this == START || this == RUNNING;
        }
    }

    /**
     * The constructor registers itself as the context's current state, so building a state
     * replaces the previous one.
     */
    public BookState(BookContext context, BookStateType stateType) {
        if (stateType == null) {
            throw new TypeNotPresentException(null, null);
        }
        mContext = context;
        mStateType = stateType;
        mError = ErrorType.NO_ERROR;
        mCurStatus = Status.IDLE;
        mApproved = true;
        mUnapprovedTime = DateUtil.now();
        mContext.setCurrentState(this);
    }

    /**
     * The constructors first run with default fields, and then the stored values overwrite them
     * without notifying observers.
     */
    public static BookState createFrom(BookContext context, BookStateType stateType,
                                                Status status, ErrorType error, boolean approved, Date unApprovedTime) {
        BookState s = null;
        switch (stateType) {
            case DOWNLOAD:
                s = new BookDownloadProcess(context);
                break;
            case IMPORT:
                s = new BookImportProcess(context);
                break;
            case INDEX:
                s = new BookIndexProcess(context);
                break;
        }
        s.mCurStatus = status;
        s.mError = error;
        s.mApproved = approved;
        s.mUnapprovedTime = unApprovedTime;
        return s;
    }

    public final BookContext getContext() {
        return mContext;
    }

    public final BookStateType getStateType() {
        return mStateType;
    }

    /**
     * Marks this state as {@link BookState.Status#PENDING} and starts its work,
     * unless it is already active.
     */
    public final void doAction() {
        // Skipping an active state stops a repeated start from enqueuing the work twice.
        if (!isActive()) {
            setStatus(Status.PENDING);
            doActionImp();
        }
    }

    /**
     * Returns true for any completed state, including an index state, which has no next step.
     */
    public boolean goNextState() {
        if (isActive() || mCurStatus != Status.COMPLETE) {
            return false;
        }
        BookState nextState = null;
        switch (mStateType) {
            case IMPORT:
                nextState = new BookIndexProcess(getContext());
                break;
            case DOWNLOAD:
                nextState = new BookImportProcess(getContext());
                break;
        }
        if (nextState != null) {
            nextState.mApproved = mApproved;
            nextState.mUnapprovedTime = mUnapprovedTime;
            nextState.doAction();
        }
        return true;
    }

    public Status getStatus() {
        return mCurStatus;
    }

    final protected boolean setStatus(Status status) {
        // A change between two inactive statuses is rejected, for example COMPLETE to STOP, so a
        // finished state restarts only through PENDING. Changes from active to active, such as
        // START to RUNNING, are allowed.
        if (!mCurStatus.isActive() && !status.isActive()) {
            return false;
        }
        mCurStatus = status;
        // Index steps never touch approval. A download clears approval as soon as it becomes
        // active, and imports and downloads clear it when they end. A new time is recorded only on
        // the change from true to false.
        if (mStateType != BookStateType.INDEX) {
            switch (mCurStatus) {
                case PENDING:
                case START:
                case RUNNING:
                    if (mStateType == BookStateType.DOWNLOAD && mApproved) {
                        mApproved = false;
                        mUnapprovedTime = DateUtil.now();
                    }
                    break;
                case COMPLETE:
                case STOP:
                case FAIL:
                    if (mApproved) {
                        mApproved = false;
                        mUnapprovedTime = DateUtil.now();
                    }
                    break;
            }
        }
        getContext().onChanged(BookContextObserver.Change.STATE_CHANGE);
        return true;
    }

    /*
     * Returns a localized message describing the error of this state, or an
     * empty string if there is none.
     */
    public String getInfo() {
        String msg;
        if (mError == null) {
            msg = "";
        } else {
            Context context = NoorReaderApp.getContext();
            String name = mError.name().toLowerCase();
            // Looks up a string resource named by the lowercase step type, an underscore and the
            // error name. If that is missing, it tries the error name alone. A result of 0 means
            // not found.
            int descriptionId = context.getResources().getIdentifier(
                    mStateType.toString().toLowerCase() + "_" + name,
                    "string", context.getPackageName());

            if (descriptionId == 0)
                descriptionId = context.getResources().getIdentifier(name,
                        "string", context.getPackageName());

            msg = descriptionId > 0 ? context.getString(descriptionId ) : "";
        }
        return msg;
    }

    public ErrorType getError() {
        return mError;
    }

    public void setFail(ErrorType error) {
        // Only an active state can fail. The error is stored before the status change so that
        // observers can read it.
        if (mCurStatus.isActive()) {
            mError = error;
            setStatus(Status.FAIL);
        }
    }

    public abstract void cancel();

    /**
     * Returns the time at which this state last became unapproved.
     */
    public Date getUnapprovedTime() {
        return mUnapprovedTime;
    }

    public boolean isApprovable() {
        return true;
    }

    public boolean isApproved() {
        return mApproved;
    }

    public void approve() {
        if (isApprovable()) {
            mApproved = true;
            getContext().onChanged(BookContextObserver.Change.APPROVE_CHANGE);
        }
    }

    public boolean isActive() {
        return mCurStatus.isActive();
    }

    protected abstract void doActionImp();

}
