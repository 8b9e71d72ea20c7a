package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

public class DbDocumentCreatorDao$Properties {
    public final static Property NAID = new Property(0, String.class, "NAID", false, "NAID");
    public final static Property Role = new Property(1, String.class, "role", false, "Role");
    /**
     * A boolean property over the IsMain column, which holds the 1 or 0 that bindValues writes.
     */
    public final static Property Main = new Property(2, boolean.class, "main", false, "IsMain");
}
