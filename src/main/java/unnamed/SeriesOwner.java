package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row that links a series id to an owner id. The database generates Id on insert.
 */
@DatabaseTable(tableName = "SeriesOwner")
public final class SeriesOwner {
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "SeriesId", index = true)
    private String seriesId;
    @DatabaseField(columnName = "OwnerId", index = true)
    private String ownerId;

    public SeriesOwner() {
    }

    public String getSeriesId() {
        return seriesId;
    }
}
