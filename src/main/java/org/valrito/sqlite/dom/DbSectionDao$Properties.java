package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link DbSection}, in column order.
 */
public class DbSectionDao$Properties {
    public final static Property SectionId = new Property(0, long.class, "sectionId", true, "SectionID");
    public final static Property Title = new Property(1, String.class, "title", false, "Title");
    public final static Property SectionType = new Property(2, String.class, "sectionType", false, "SectionType");
};
