package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link LibTag}, in column order.
 */
public class LibTagDao$Properties {
    public final static Property Id = new Property(0, Long.class, "id", true, "TagId");
    public final static Property TagName = new Property(1, String.class, "tagName", false, "TagName");
    public final static Property LastUseTime = new Property(2, String.class, "lastUseTime", false, "LastUseTime");
};
