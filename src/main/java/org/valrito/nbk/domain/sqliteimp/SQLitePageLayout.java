/*
 * Read-only mapping of a PageLayout row with its id and the number its first page starts from;
 * pages reach it through their foreign PageLayoutId column.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.valrito.nbk.domain.PageLayout;

@DatabaseTable(tableName = "PageLayout")
class SQLitePageLayout extends BaseDaoEnabledEx<SQLitePageLayout, Integer>
        implements PageLayout {
    private static final String PROPERTY_ID = "Id";
    private static final String PROPERTY_START_PAGE_NUMBER = "StartPageNumber";

    @DatabaseField(columnName = PROPERTY_ID, id = true)
    private int id;
    @DatabaseField(columnName = PROPERTY_START_PAGE_NUMBER)
    private int startPageNumber;

    public SQLitePageLayout() {
    }

    public int getId() {
        return id;
    }

    @Override
    public int getStartPageNumber() {
        return startPageNumber;
    }
}
