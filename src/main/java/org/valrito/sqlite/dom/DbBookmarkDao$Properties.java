package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

public class DbBookmarkDao$Properties {
    /**
     * Ordinals match the cursor offsets and bind indices minus one. The column names, such as
     * BookmarkID, differ in case from the field names.
     */
    public final static Property BookmarkId = new Property(0, long.class, "bookmarkId", true, "BookmarkID");
    public final static Property PageId = new Property(1, long.class, "pageId", false, "PageID");
    public final static Property CreationTime = new Property(2, String.class, "creationTime", false, "CreationTime");
    public final static Property AccessTime = new Property(3, String.class, "accessTime", false, "AccessTime");
};
