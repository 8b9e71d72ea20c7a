package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link DbPage}, in column order.
 */
public class DbPageDao$Properties {
    public final static Property PageId = new Property(0, long.class, "pageId", true, "PageID");
    public final static Property PageIndex = new Property(1, int.class, "pageIndex", false, "PageIndex");
    public final static Property PageLayoutId = new Property(2, long.class, "pageLayoutId", false, "PageLayoutID");
};
