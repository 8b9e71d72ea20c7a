/*
 * Represents one row of the DocItem table as a DocItem: the DAO builds it from a cursor, and its
 * navigation methods reach related rows through the static session that DbDocument.createDocument
 * opens. next and previous step by docItemId within the same story, getRange and getParentSection
 * load the owning story and section by id, and equality rests on itemId alone. Every lookup here
 * needs that session to be open.
 */
package org.valrito.sqlite.dom;

import android.text.TextUtils;

import org.valrito.coding;
import org.valrito.noorreader.NoorReaderApp;

import unnamed.DocItem;
import unnamed.DocItemRange;
import unnamed.Range;
import unnamed.Section;
import unnamed.StoryType;

public class DbDocItem implements DocItem {

    private long docItemId;
    private long sectionId;
    private long storyId;
    private String itemId;
    public String itemContext;

    public DbDocItem() {}
    public DbDocItem(long docItemId) {
        this.docItemId = docItemId;
    }

    /**
     * Used by DbDocItemDao.readEntity. The context goes through decryptString of a coding instance
     * built from the app context; if that throws, including for a null context, the stack trace is
     * printed and itemContext stays null.
     */
    public DbDocItem(long docItemId, long sectionId, long storyId, String itemId, String itemContext) {
        this.docItemId = docItemId;
        this.sectionId = sectionId;
        this.storyId = storyId;
        this.itemId = itemId;
        try {
            this.itemContext = new coding(NoorReaderApp.getContext()).decryptString(new String(itemContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemIndex() {
        return docItemId;
    }

    long getDocItemId() {
        return docItemId;
    }

    void setDocItemId(long docItemId) {
        this.docItemId = docItemId;
    }

    long getSectionId() {
        return sectionId;
    }

    void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    long getStoryId() {
        return storyId;
    }

    void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public String getItemId() {
        return  itemId;
    }

    void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemContext() {
		return itemContext;
	}


    void setItemContext(String itemContext) {
		this.itemContext = itemContext;
	}


    @Override
    public Range getRange() {
        DbStory sn = getStory();
        return new DocItemRange(StoryType.fromValue(sn.getStoryType()), sn.getStoryName(), this);
    }

    private DbStory getStory() {
        return DbDocument.getSession().getDbStoryDao().load(storyId);
    }

    @Override
    public Section getParentSection() {
        return DbDocument.getSession().getDbSectionDao().load(sectionId);
    }

    /**
     * Runs the same query as next, so hasNext followed by next queries twice.
     */
    public boolean hasNext() {
        return next() != null;
    }
    @Override
    public DocItem next() {
        // Looks for the row whose id is exactly one more and that shares the story: item 42 of
        // story 3 leads to item 43 only if 43 is also in story 3, otherwise null.
        return DbDocument.getSession().getDbDocItemDao().queryBuilder()
            .where(DbDocItemDao.Properties.DocItemId.eq(docItemId+1), DbDocItemDao.Properties.StoryId.eq(storyId))
            .unique();
    }

    public boolean hasPrevious() {
        return previous() != null;
    }
    public DocItem previous() {
        return DbDocument.getSession().getDbDocItemDao().queryBuilder()
           .where(DbDocItemDao.Properties.DocItemId.eq(docItemId-1), DbDocItemDao.Properties.StoryId.eq(storyId))
           .unique();
    }

    @Override
    public boolean equals(Object obj) {
        // Two items match when their itemId strings are equal or both null; docItemId is ignored,
        // and hashCode hashes the same field so the pair stays consistent.
        return (obj instanceof DbDocItem && TextUtils.equals(((DbDocItem)obj).getItemId(), getItemId()));
    }

    @Override
    public int hashCode() {
        String id = getItemId();
        return id == null ? 0 : id.hashCode();
    }
}
