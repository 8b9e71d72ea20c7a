package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * Ordinals are the cursor offsets DbDocItemDao uses. DocItemId is the only property flagged as the
 * key, and readKey and getKey read it.
 */
public class DbDocItemDao$Properties {
    public final static Property DocItemId = new Property(0, Long.TYPE, "docItemId", true, "DocItemID");
    public final static Property SectionId = new Property(1, Long.TYPE, "sectionId", false, "SectionID");
    public final static Property StoryId = new Property(2, Long.TYPE, "storyId", false, "StoryID");
    public final static Property ItemId = new Property(3, String.class, "itemId", false, "ItemID");
    public final static Property ItemContext = new Property(4, String.class, "itemContext", false, "ItemContext");
}
