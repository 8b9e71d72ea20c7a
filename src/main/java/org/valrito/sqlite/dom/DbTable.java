package org.valrito.sqlite.dom;

import unnamed.DocItem;

/**
 * A table of a document stored in the database.
 */
public class DbTable {

    /**
	 * Creates a new table instance.
	 */
    public DbTable() {
    }

    /**
     * This always throws, so callers cannot get a DocItem from a DbTable.
     */
    public DocItem getDocItem() {
        throw new UnsupportedOperationException();
    }

}
