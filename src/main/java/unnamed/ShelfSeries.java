/*
 * Join row between shelves and series, stored by ORMLite.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row that puts a series on a shelf.
 */
@DatabaseTable(tableName = "ShelfSeries")
public final class ShelfSeries {
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    /**
     * uniqueCombo over both foreign columns keeps each shelf and series pair to one row; a second
     * insert of the same pair fails.
     */
    @DatabaseField(columnName = "ShelfId", foreign = true, canBeNull = false, uniqueCombo = true)
    private Shelf shelf;
    @DatabaseField(columnName = "SeriesId", foreign = true, canBeNull = false, uniqueCombo = true)
    private Series series;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public ShelfSeries() {
    }

    public ShelfSeries(Shelf shelf, Series series) {
        this.shelf = shelf;
        this.series = series;
    }
}
