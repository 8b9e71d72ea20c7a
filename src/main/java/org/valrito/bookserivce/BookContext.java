/*
 * Tracks one book, identified by its id, through its download, import and index steps. The context
 * holds the current BookState, which must belong to it, and an observable that passes content,
 * state and approval changes to observers. States report back through onChanged, which also
 * advances a COMPLETE state, so a download chains into import and then indexing. The start methods
 * create a first state only in limited cases and run it only when the current state has the
 * matching type. The is-methods answer status queries from the current state.
 */
package org.valrito.bookserivce;

import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

import unnamed.ConnectivityHelper;
import unnamed.ObserverRegistry;

public class BookContext implements ObserverRegistry<BookContextObserver> {
    /**
     * Identification used to build the download URL and to look up the
     * document in the database
     */
    private String mId;

    /**
     * Path of the document file, used for importing the document.
     */
    private String mUri;

    private BookContextObservable mObservable;

    /**
     * Null until a state exists. BookState's constructor assigns it through setCurrentState.
     */
    private BookState mCurState;

    public BookContext(String id) {
        this(id, null);
    }

    public BookContext(String id, String uri) {
        mId = id;
        mUri = uri;
        mObservable = new BookContextObservable();
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return ConnectivityHelper.toUrl(getId());
    }

    public String getUri() {
        return mUri;
    }

    /**
     * The download step calls this with the saved file name before it marks itself complete.
     */
    public void setUri(String uri) {
        mUri = uri;
        onChanged(BookContextObserver.Change.CONTENT_CHANGE);
    }

    public BookState getCurrentState() {
        return mCurState;
    }

    /**
     * Rejects a state built for another context, which keeps mCurState.getContext() == this.
     */
    public void setCurrentState(BookState currentState) {
        if (currentState.getContext() != this) {
            throw new IllegalStateException("state context is not equal to this");
        }
        mCurState = currentState;
    }

    /**
     * Notifies observers and moves a completed state on to the next one.
     */
    public final void onChanged(BookContextObserver.Change change) {
        // Observers are told first. A COMPLETE state then builds the next step, and that step's
        // constructor replaces mCurState.
        mObservable.notifyChanged(change);
        if (mCurState != null && mCurState.getStatus() == BookState.Status.COMPLETE)
            mCurState.goNextState();
    }

    @Override
    public void registerObserver(BookContextObserver observer) {
        try {
            mObservable.registerObserver(observer);
        } catch (IllegalStateException e) {
            // observer is already registered, no error
        }
    }

    @Override
    public void unregisterObserver(BookContextObserver observer) {
        try {
            mObservable.unregisterObserver(observer);
        } catch (IllegalStateException e) {
            // observer is not registered, no error
        }
    }

    @Override
    public void unregisterAll() {
        mObservable.unregisterAll();
    }

    /**
     * A fresh download replaces the current state only when there is none, or when an import has
     * stopped or failed (&& binds tighter than ||). The method returns true only when the current
     * state is a download. For example, an import in FAIL is replaced and the download runs.
     */
    public boolean startDownload() {
        if (mCurState == null || mCurState.getStateType() == BookStateType.IMPORT && isCollapsed()) {
            mCurState = new BookDownloadProcess(this);
        }
        if (mCurState.getStateType() == BookStateType.DOWNLOAD) {
            mCurState.doAction();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Never replaces an existing state. With a download current, it returns false.
     */
    public boolean startImport() {
        if (mCurState == null) {
            mCurState = new BookImportProcess(this);
        }
        if (mCurState.getStateType() == BookStateType.IMPORT) {
            mCurState.doAction();
            return true;
        } else {
            return false;
        }
    }

    public boolean startIndex() {
        if (mCurState == null) {
            mCurState = new BookIndexProcess(this);
        }
        if (mCurState.getStateType() == BookStateType.INDEX) {
            mCurState.doAction();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash depend only on the id, so getId must not be null.
        return o != null && o instanceof BookContext && ((BookContext) o).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public boolean isDownloading() {
        BookState state = getCurrentState();
        return (state != null && state.getStateType() ==
                BookStateType.DOWNLOAD && state.isActive());
    }

    public synchronized boolean isImporting() {
        return (mCurState != null && mCurState.getStateType() ==
                BookStateType.IMPORT && mCurState.isActive());
    }

    public synchronized boolean isIndexing() {
        return (mCurState != null && mCurState.getStateType() ==
                BookStateType.INDEX && mCurState.isActive());
    }

    /**
     * True when the library database already has document info for the id, or when the current
     * state is a completed import or any index state.
     */
    public synchronized boolean isImported() {
        return SQLiteLibraryService.getInstance().getDocumentInfo_2(getId()) != null ||
                (mCurState != null && ((mCurState.getStateType() ==
                        BookStateType.IMPORT && mCurState.getStatus() == BookState.Status.COMPLETE)
                        || mCurState.getStateType() == BookStateType.INDEX));
    }

    /**
     * Any import state implies the download has finished.
     */
    public synchronized boolean isDownloaded() {
        return (mCurState != null && ((mCurState.getStateType() ==
                BookStateType.DOWNLOAD && mCurState.getStatus() == BookState.Status.COMPLETE)
                || mCurState.getStateType() == BookStateType.IMPORT));

    }

    /**
     * STOP and FAIL are the statuses that end without success.
     */
    public synchronized boolean isCollapsed() {
        return (mCurState != null && (mCurState.getStatus() ==
                BookState.Status.STOP || mCurState.getStatus() == BookState.Status.FAIL));
    }

    public synchronized boolean isCollapsed(BookStateType stateType) {
        return (mCurState != null && mCurState.getStateType() == stateType && isCollapsed());
    }

    public synchronized boolean isPending(BookStateType stateType) {
        return (mCurState != null && mCurState.getStateType() ==
                stateType && mCurState.getStatus() == BookState.Status.PENDING);
    }
}
