package org.valrito.noorreader.content;

import unnamed.hl1;

/**
 * The annotation strings "0" to "2" match each constant's ordinal.
 */
@SuppressWarnings("unused")
public enum EventChange {

    @hl1("0")
    NONE,

    @hl1("1")
    ADD,

    @hl1("2")
    REMOVE
}
