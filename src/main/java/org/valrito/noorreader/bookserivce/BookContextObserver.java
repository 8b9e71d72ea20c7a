package org.valrito.noorreader.bookserivce;

public interface BookContextObserver {
    /**
     * Used for notifying observers that change is occurred in book context
     */
    void onChange(BookContext context, Change change);

    /**
     * Tells observers which kind of change onChange is reporting.
     */
    public enum Change {
        CONTENT_CHANGE,
        STATE_CHANGE, APPROVE_CHANGE
    }
}
