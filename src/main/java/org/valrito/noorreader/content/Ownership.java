package org.valrito.noorreader.content;

/**
 * How the user holds a book. Ownership only moves up (Series.setOwnership), so the constants run
 * from the weakest claim to the strongest; keep their order.
 */
public enum Ownership {
    UNKNOWN,
    FREE,
    IN_APP,
    PURCHASED;

    public boolean isOwned() {
        return this != UNKNOWN;
    }
}
