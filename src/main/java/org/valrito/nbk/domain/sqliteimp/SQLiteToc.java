/*
 * Maps TableOfContent rows into a tree linked by ParentId, providing navigation and a link for
 * each entry. Each node loads its children once, ordered by id, and caches them; sibling lookups
 * index into the parent's cached list. toList assumes ids follow depth-first order, so a subtree
 * is one id interval that ends just before the next sibling of the node or of its nearest ancestor
 * that has one. getReference turns the entry's item and start offset into a URI built from series
 * and document identifiers.
 */
package org.valrito.nbk.domain.sqliteimp;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.utils.OrmliteUtils;

import unnamed.ReadOnlyListView;

@DatabaseTable(tableName = "TableOfContent")
class SQLiteToc extends BaseDaoEnabledEx<SQLiteToc, Integer> implements
        TocNode {

    public static final String PROPERTY_ID = "Id";
    public static final String PROPERTY_PARENT = "ParentId";
    public static final String PROPERTY_TITLE = "Title";
    public static final String PROPERTY_LEVEL_NO = "LevelNo";
    public static final String PROPERTY_ITEM = "DocItemId";
    public static final String PROPERTY_START_OFFSET = "StartOffset";
    public static final String PROPERTY_END_OFFSET = "EndOffset";

    @DatabaseField(columnName = PROPERTY_ID, id = true)
    private int id;
    @DatabaseField(columnName = PROPERTY_PARENT, foreign = true)
    private SQLiteToc parent;
    @DatabaseField(columnName = PROPERTY_TITLE)
    private String title;
    @DatabaseField(columnName = PROPERTY_LEVEL_NO)
    private int levelNo;
    @DatabaseField(columnName = PROPERTY_ITEM, foreign = true)
    private SQLiteDocItem item;
    @DatabaseField(columnName = PROPERTY_START_OFFSET)
    private int startOffset;
    @DatabaseField(columnName = PROPERTY_END_OFFSET)
    private int endOffset;

    /**
     * Filled on first use by children() and never reloaded, so later rows are not seen by this
     * node.
     */
    private List<TocNode> children;

    public SQLiteToc() {
    }

    @Override
    public int childCount() {
        return children().size();
    }

    @Override
    public List<TocNode> children() {
        if (this.children == null) {
            QueryBuilder<SQLiteToc, Integer> query = getDao().queryBuilder();
            try {
                query.where().eq(PROPERTY_PARENT, this);
                query.orderBy(PROPERTY_ID, true);
                // Ordering by id keeps children in table order, which the sibling methods index
                // into.
                this.children = new ReadOnlyListView<TocNode>(query.query());
            } catch (SQLException e) {
                e.printStackTrace();
                // The empty list is cached as well, so after a failure the node reports no
                // children from then on.
                this.children = new ArrayList<TocNode>();
            }
        }
        return this.children;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SQLiteToc) {
            SQLiteToc toc = (SQLiteToc) obj;
            // Equality by connection and id lets indexOf find this node in a parent's separately
            // loaded list.
            return OrmliteUtils.isOfSameConnection(this, toc)
                    && this.getId() == toc.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public TocNode getChildAt(int i) {
        return children().get(i);
    }

    public SQLiteDocItem getDocItem() {
        try {
            // An entry without an item makes this call throw; the exception is printed and null is
            // returned, which getReference handles.
            item.refreshOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.item;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getLevelNo() {
        return levelNo;
    }

    @Override
    public TocNode getNextSibling() {
        TocNode parent = getParent();
        if (parent != null) {
            int i = parent.indexOf(this);
            // Only a child that is not last has a next sibling: with 3 children, indexes 0 and 1
            // qualify and index 2 gives null.
            if ((i >= 0) && (i <= parent.childCount() - 2)) {
                return parent.getChildAt(i + 1);
            }
        }
        return null;
    }

    @Override
    public TocNode getParent() {
        try {
            // For a root entry the parent is null, so the call throws, the exception is printed
            // and null is returned.
            parent.refreshOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parent;
    }

    @Override
    public TocNode getPrevSibling() {
        TocNode parent = getParent();
        if (parent != null) {
            int i = parent.indexOf(this);
            // Index 0 has no previous sibling, and -1 (not found) fails the same test.
            if ((i >= 1) && (i <= parent.childCount() - 1)) {
                return parent.getChildAt(i - 1);
            }
        }
        return null;
    }

    @Override
    public String getReference() {
        SQLiteDocument d = SQLiteDocument.getDocument(getDao()
                .getConnectionSource());
        SQLiteDocItem item = getDocItem();
        // An entry without an item uses its parent's reference; a root without an item points at
        // the start of the main text story.
        if (item == null) {
            if (getParent() != null)
                return getParent().getReference();
            else
                item = d.getStoryRange(Story.MainText).getStartItem();
        }

        // The offset in the URI counts the trimmed plain-text characters from the item's start to
        // startOffset, not startOffset itself; e.g. if that stretch reads "  Intro", the offset is
        // 5.
        int offset = new SQLiteRange(item, 0, item, getStartOffset())
                .getPlainText().trim().length();

        // Builds authority "book", a path of series id then "text", and query parameters for the
        // lower-cased format name, document id, item number and offset; no scheme is set.
        Uri.Builder s = new Uri.Builder();
        s.authority("book").appendPath(d.getSeriesInfo().getId())
                .appendPath("text")
                .appendQueryParameter("doc_format", d.getFormat().name().toLowerCase())
                .appendQueryParameter("doc_id", d.getId())
                .appendQueryParameter("item_no", item.getItemNo())
                .appendQueryParameter("offset", String.valueOf(offset));
        return s.build().toString();
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int indexOf(TocNode node) {
        return children().indexOf(node);
    }

    @Override
    public boolean isLeaf() {
        return childCount() <= 0;
    }

    @Override
    public int isAncestorOf(TocNode decendant) {
        // Counts the steps from the descendant up to this node: 0 for the node itself, 2 for a
        // grandchild, and -1 when the walk passes the root without meeting it.
        int depth = 0;
        while (decendant != null && !decendant.equals(this)) {
            decendant = decendant.getParent();
            depth++;
        }

        return decendant != null ? depth : -1;
    }

    @Override
    public List<TocNode> toList(boolean explicitStart) {
        // Climbs toward the root until some node on the way has a next sibling; that sibling is
        // the first entry after this subtree, or null when the subtree runs to the end of the
        // table.
        TocNode endT = null;
        TocNode node = this;
        while ((node != null) && (endT == null)) {
            endT = node.getNextSibling();
            if (endT == null) {
                node = node.getParent();
            }
        }
        QueryBuilder<SQLiteToc, Integer> query = getDao().queryBuilder();
        try {
            Where<SQLiteToc, Integer> where = query.where();
            // explicitStart decides whether this node opens the list or only its descendants are
            // listed; e.g. id 4 with an end node id 9 and explicitStart false gives ids 5 to 8.
            if (explicitStart)
                where.ge(PROPERTY_ID, this.id);
            else
                where.gt(PROPERTY_ID, this.id);
            // Without an end node the list runs to the highest id.
            if (endT != null)
                where.and().lt(PROPERTY_ID, ((SQLiteToc) endT).id);
            query.orderBy(PROPERTY_ID, true);
            return new ReadOnlyListView<TocNode>(query.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<TocNode>();

    }
}
