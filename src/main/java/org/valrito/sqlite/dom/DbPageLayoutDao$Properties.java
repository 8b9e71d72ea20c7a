package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link DbPageLayout}, in column order.
 */
public class DbPageLayoutDao$Properties {
    public final static Property PageLayoutId = new Property(0, long.class, "pageLayoutId", true, "PageLayoutID");
    public final static Property StartPageNumber = new Property(1, int.class, "startPageNumber", false, "StartPageNumber");
};
