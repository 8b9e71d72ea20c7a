package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link DbPageDocItem}, in column order.
 */
public class DbPageDocItemDao$Properties {
    public final static Property PageId = new Property(0, long.class, "pageId", false, "PageID");
    public final static Property DocItemId = new Property(1, long.class, "docItemId", false, "DocItemID");
};
