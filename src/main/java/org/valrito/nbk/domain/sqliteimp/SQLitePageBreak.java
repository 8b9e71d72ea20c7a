/*
 * Maps a PageBreak row, which ties a page to a doc item and a character offset in that item; the
 * item and page pair is declared unique. getItem and getPage load the foreign rows on demand, and
 * getRange builds a short fixed-length window at the offset.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.valrito.nbk.domain.PageBreak;

@DatabaseTable(tableName = "PageBreak")
class SQLitePageBreak extends BaseDaoEnabledEx<SQLitePageBreak, Void> implements
        PageBreak {
    public static final String PROPERTY_ITEM = "DocItemId";
    public static final String PROPERTY_PAGE = "PageId";
    public static final String PROPERTY_START_OFFSET = "StartOffset";

    @DatabaseField(columnName = PROPERTY_ITEM, foreign = true, uniqueCombo = true)
    private SQLiteDocItem item;
    @DatabaseField(columnName = PROPERTY_PAGE, foreign = true, uniqueCombo = true)
    private SQLitePage page;
    @DatabaseField(columnName = PROPERTY_START_OFFSET)
    private int startOffset;

    public SQLitePageBreak() {
    }

    public SQLiteDocItem getItem() {
        try {
            // Loads the item's columns once; a failure is printed and the item is returned as it
            // stands.
            item.refreshOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.item;
    }

    @Override
    public SQLitePage getPage() {
        try {
            page.refreshOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    @Override
    public SQLiteRange getRange() {
        SQLiteDocItem item = getItem();
        // Spans 20 offsets inside the one item, e.g. startOffset 100 gives 100 to 120.
        return new SQLiteRange(item, startOffset, item,
                startOffset + 20);
    }

    public int getStartOffset() {
        return this.startOffset;
    }
}
