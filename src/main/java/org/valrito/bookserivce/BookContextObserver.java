/*
 * Callback that BookContext uses to report which kind of change happened.
 */
package org.valrito.bookserivce;

public interface BookContextObserver {
    enum Change {
        CONTENT_CHANGE, STATE_CHANGE, APPROVE_CHANGE
    }

    void onChanged(Change change);
}
