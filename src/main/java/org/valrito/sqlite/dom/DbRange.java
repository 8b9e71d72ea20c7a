package org.valrito.sqlite.dom;

import unnamed.DocItem;
import unnamed.Range;
import unnamed.StoryType;

/**
 * A stretch of a story's text from an offset in its start item to an offset in its end item. The
 * offsets count characters of the items' XML.
 */
public class DbRange implements Range {

    private final int startOffset;

    private final int endOffset;

    private final StoryType storyType;

    private final String storyName;

    private final DocItem startItem;

    private final DocItem endItem;

    public DbRange(int startOffset, int endOffset, StoryType storyType, String storyName, DocItem startItem,
            DocItem endItem) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.storyType = storyType;
        this.storyName = storyName;
        this.startItem = startItem;
        this.endItem = endItem;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public DocItem getStartItem() {
        return startItem;
    }

    public DocItem getEndItem() {
        return endItem;
    }

    @Override
    public StoryType storyType() {
        return storyType;
    }

    @Override
    public String storyName() {
        return storyName;
    }

    /**
     * The XML from startOffset in the start item to endOffset in the end item, the items between
     * taken whole.
     */
    @Override
    public String getXml() {
        if (startItem.equals(endItem))
            return startItem.getItemContext().substring(startOffset, endOffset);
        StringBuilder xml = new StringBuilder(startItem.getItemContext().substring(startOffset));
        DocItem item = startItem.next();
        while (item != null && !item.equals(endItem)) {
            xml.append(item.getItemContext());
            item = item.next();
        }
        return xml.append(endItem.getItemContext().substring(0, endOffset)).toString();
    }
}
