package org.valrito.noorreader.store.model;

/**
 * The groups of the user's books; name() is sent as the "Group" value.
 */
public enum MyBooksListType {
    PURCHASED(false), SUBSCRIBED(true), ALL(false);

    private final boolean inSubscription;

    MyBooksListType(boolean inSubscription) {
        this.inSubscription = inSubscription;
    }

    public boolean isInSubscription() {
        return inSubscription;
    }
}
