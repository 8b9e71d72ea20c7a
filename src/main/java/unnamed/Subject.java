/*
 * ORMLite row of the Subject table, keyed by Id, with an indexed Name column; toString returns the
 * name.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Subject")
public class Subject implements Serializable {

    @DatabaseField(id = true, columnName = "Id")
    public String id;

    @DatabaseField(indexName = "Subject_Name_idx", columnName = "Name")
    public String name;

    public Subject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * ORMLite uses this constructor to create rows read from the database.
     */
    public Subject() {
    }

    @Override
    public final String toString() {
        return name;
    }
}
