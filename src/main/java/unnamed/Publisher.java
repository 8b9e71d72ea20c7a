/*
 * Maps one row of the Publisher table through ORMLite, keyed by its Id text column; after loading,
 * only the name is exposed.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.valrito.nbk.domain.sqliteimp.BaseDaoEnabledEx;

/**
 * ORMLite row of the "Publisher" table.
 */
@DatabaseTable(tableName = "Publisher")
public final class Publisher extends BaseDaoEnabledEx<Publisher, String> {
    @DatabaseField(columnName = "Id", id = true)
    private String id;
    @DatabaseField(columnName = "Name")
    private String name;

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads.
     */
    public Publisher() {
    }

    public Publisher(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
