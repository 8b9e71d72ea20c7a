package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link DbTableOfContent}.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class DbTableOfContentDao$Properties {
    /**
     * Ordinals 0..6 must stay aligned with the cursor offsets and bind order in
     * DbTableOfContentDao. Queries match on the column names, for example ParentID when finding
     * children.
     */
    public final static Property TableOfContentId = new Property(0, long.class, "tableOfContentId", true,
            "TableOfContentID");
    public final static Property DocItemId = new Property(1, long.class, "docItemId", false, "DocItemID");
    public final static Property Title = new Property(2, String.class, "title", false, "Title");
    public final static Property ParentId = new Property(3, long.class, "parentId", false, "ParentID");
    public final static Property LevelNo = new Property(4, int.class, "levelNo", false, "LevelNo");
    public final static Property StartOffsetInItem = new Property(5, int.class, "startOffsetInItem", false,
            "StartOffsetInItem");
    public final static Property EndOffsetInItem = new Property(6, int.class, "endOffsetInItem", false,
            "EndOffsetInItem");
};
