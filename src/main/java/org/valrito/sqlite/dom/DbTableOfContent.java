package org.valrito.sqlite.dom;

import java.util.List;

import de.greenrobot.dao.query.Query;
import unnamed.Range;
import unnamed.StoryType;
import unnamed.ResultList;
import unnamed.DocItem;

/**
 * A {@link TocEntry} implementation backed by the TableOfContent table.
 */
public class DbTableOfContent implements TocEntry {

	/** Unique id. */
	private long tableOfContentId;

	/** The container document item. */
	private long docItemId;

	/** TOC entry title. */
	private String title;

	/** Parent entry id. */
	private long parentId;

	/** Depth level of the TOC entry. */
	private int levelNo;

	/** Starting offset position in item. */
	private int startOffsetInItem;

	/** Ending offset position in item. */
	private int endOffsetInItem;

	/** Creates an instance. */
	public DbTableOfContent() {
	}

	/**
	 * Creates an instance using a unique id.
	 * 
	 * @param tableOfContentId
	 *            Unique id.
	 */
	public DbTableOfContent(long tableOfContentId) {
		// The other fields keep their defaults, 0 or null, until set.
		this.tableOfContentId = tableOfContentId;
	}

	/** Creates an instance. */
	public DbTableOfContent(long tableOfContentId, long docItemId, String title, long parentId, int levelNo,
			int startOffsetInItem, int endOffsetInItem) {
		this.tableOfContentId = tableOfContentId;
		this.docItemId = docItemId;
		this.title = title;
		this.parentId = parentId;
		this.levelNo = levelNo;
		this.startOffsetInItem = startOffsetInItem;
		this.endOffsetInItem = endOffsetInItem;
	}

	/**
	 * Returns the unique id.
	 * 
	 * @return The unique id.
	 */
	long getTableOfContentId() {
		return this.tableOfContentId;
	}

	/**
	 * Sets the unique id.
	 * 
	 * @param tableOfContentId
	 *            The unique id.
	 */
	void setTableOfContentId(long tableOfContentId) {
		this.tableOfContentId = tableOfContentId;
	}

	/**
	 * Returns the id of the container document item.
	 * 
	 * @return The id of the container document item.
	 */
	long getDocItemId() {
		return this.docItemId;
	}

	/**
	 * Sets the id of the container document item.
	 * 
	 * @param docItemId
	 *            The document item container id.
	 */
	void setDocItemId(long docItemId) {
		this.docItemId = docItemId;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	/**
	 * Sets the TOC entry title.
	 * 
	 * @param title
	 *            TOC entry title.
	 */
	void setTitle(String title) {
		this.title = title;
	}

	@Override
	public TocEntry getParent() {
		// This looks up the entry whose TableOfContentId equals this entry's parentId. Each call
		// queries the session again.
		return DbDocument.getSession().getDbTableOfContentDao().queryBuilder()
				.where(DbTableOfContentDao.Properties.TableOfContentId.eq(Long.valueOf(parentId))).unique();
	}

	/**
	 * Sets the parent entry of the current TOC entry.
	 * 
	 * @param parent
	 *            Parent TOC entry.
	 */
	public void setParent(TocEntry parent) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the parent TOC entry id of the current TOC entry.
	 * 
	 * @return Parent TOC entry id.
	 */
	long getParentId() {
		return parentId;
	}

	/**
	 * Sets the parent TOC entry id of the current TOC entry.
	 * 
	 * @param parentId
	 *            Parent TOC entry id.
	 */
	void setParentId(long parentId) {
		this.parentId = parentId;
	}

	@Override
	public int getLevelNo() {
		return this.levelNo;
	}

	void setLevelNo(int levelNo) {
		this.levelNo = levelNo;
	}

	int getStartOffsetInItem() {
		return startOffsetInItem;
	}

	void setStartOffsetInItem(int startOffsetInItem) {
		this.startOffsetInItem = startOffsetInItem;
	}

	int getEndOffsetInItem() {
		return endOffsetInItem;
	}

	void setEndOffsetInItem(int endOffsetInItem) {
		this.endOffsetInItem = endOffsetInItem;
	}

	@Override
	public Range getReference() {
		DocItem docItem = DbDocument.getSession().getDbDocItemDao().queryBuilder()
				.where(DbDocItemDao.Properties.DocItemId.eq(Long.valueOf(docItemId))).unique();
		// The range runs from startOffsetInItem to endOffsetInItem in the main text, and uses the
		// same item as both start and end container.
		return new DbRange(startOffsetInItem, endOffsetInItem, StoryType.MAIN_TEXT, "", docItem, docItem);
	}

	/**
	 * Not Supported. Adds the specified {@code TocEntry} to the end of the
	 * children list.
	 * 
	 * @throws UnsupportedOperationException
	 */
	public void addChild(TocEntry child) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not Supported. Adds the specified {@code TocEntry} at the given index
	 * position of the children list.
	 * 
	 * @throws UnsupportedOperationException
	 */
	public void addChildAt(TocEntry child, int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long childCount() {
		// This counts rows whose ParentId is this entry's id. Every call hits the database, and
		// isLeaf relies on it.
		return DbDocument.getSession().getDbTableOfContentDao().queryBuilder()
				.where(DbTableOfContentDao.Properties.ParentId.eq(Long.valueOf(tableOfContentId))).count();
	}

	public List<TocEntry> children() {
		// Children are the rows whose ParentId equals this entry's id.
		Query<DbTableOfContent> q = DbDocument.getSession().getDbTableOfContentDao().queryBuilder()
				.where(DbTableOfContentDao.Properties.ParentId.eq(Long.valueOf(tableOfContentId)))
				.orderAsc(DbTableOfContentDao.Properties.TableOfContentId).build();
		List<DbTableOfContent> res = q.list();
		return new ResultList<TocEntry>(res);
	}

	@Override
	public TocEntry getChildAt(int index) {
		// The children query runs again on every call. Valid indexes run from 0 to childCount() -
		// 1.
		return children().get(index);
	}

	public int indexOf(TocEntry child) {
		// Matching uses equals, so any DbTableOfContent with the same id counts as found. The
		// result is -1 when it is absent.
		return children().indexOf(child);
	}

	@Override
	public int isAncestorOf(TocEntry other) {
		// The result is the number of getParent steps from other up to this entry. It is 0 when
		// other is this entry, 2 for a grandchild, and -1 when the chain ends in null first.
		TocEntry node = other;
		int res = 0;
		while (null != node && !node.equals(this)) {
			res++;
			node = node.getParent();
		}
		return (null == node) ? -1 : res;
	}

	@Override
	public boolean isLeaf() {
		return (childCount() > 0) ? false : true;
	}

	/**
	 * Not Supported. Removes this {@code TocEntry} from its parent.
	 * 
	 * @throws UnsupportedOperationException
	 */
	public void removeFromParent() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not Supported. Removes the {@code TocEntry} at {@code index} from the
	 * receiver.
	 * 
	 * @throws UnsupportedOperationException
	 */
	public TocEntry removeChildAt(int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not Supported. Removes the given {@code TocEntry} from its parent node.
	 * 
	 * @throws UnsupportedOperationException
	 */
	public boolean removeChild(TocEntry node) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not Supported. Removes all of the {@code TocEntry}'s children.
	 * 
	 * @throws UnsupportedOperationException
	 */
	public boolean removeChildren() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object obj) {
		boolean res = false;
		// Two entries of this class are equal when their ids match, even if other fields differ.
		// Anything else falls back to identity comparison.
		if (obj instanceof DbTableOfContent) {
			DbTableOfContent other = (DbTableOfContent) obj;
			res = this.tableOfContentId == other.tableOfContentId;
		} else {
			res = super.equals(obj);
		}
		return res;
	}
}
