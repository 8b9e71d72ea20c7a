/*
 * For each given sales item, looks up the Series row whose id is the item's series id and sets
 * that object's ownership to the item's ownership. Items with no matching series are passed over.
 */
package org.valrito.noorreader.library;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.BookSalesInfo;
import unnamed.Series;

/**
 * Copies the ownership of the given items onto the stored records.
 */
public final class ItemUpdateTask implements Callable<Object> {
    public final LibraryDataProvider provider;
    public final List<BookSalesInfo> items;

    @Override
    public Object call() throws SQLException {
        Dao<Series, String> dao = provider.databaseHelper.getDao(Series.class);

        for (BookSalesInfo it : items) {
            // queryForId returns null when no row has this id, which is why the null check below
            // is needed.
            Series s = dao.queryForId(it.getSeriesId());
            if (s != null) {
                s.setOwnership(it.getOwnership());
            }
        }
        // The result value carries no information; it only signals that the loop ran to the end
        // without an SQLException.
        return true;
    }

    public ItemUpdateTask(LibraryDataProvider provider, List<BookSalesInfo> items) {
        this.provider = provider;
        this.items = items;
    }
}
