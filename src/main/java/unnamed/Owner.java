/*
 * ORMLite entity for table Owner, with a string primary key column Id and a Name column indexed as
 * Owner_Name_idx.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Owner")
public class Owner implements Serializable {

    @DatabaseField(columnName = "Id", id = true)
    public String ownerId;

    @DatabaseField(columnName = "Name", indexName = "Owner_Name_idx")
    public String ownerName;

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads.
     */
    public Owner() {
    }

    public Owner(final String ownerId, final String ownerName) {
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

}
