package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link DbStory}.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class DbStoryDao$Properties {
    /**
     * Ordinals 0..2 must match the cursor offsets in DbStoryDao, and its bind indexes minus one.
     */
    public final static Property StoryId = new Property(0, long.class, "storyId", true, "StoryID");
    public final static Property StoryType = new Property(1, String.class, "storyType", false, "StoryType");
    public final static Property StoryName = new Property(2, String.class, "storyName", false, "StoryName");
};
