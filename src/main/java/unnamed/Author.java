/*
 * Maps one Author table row through ORMLite, keyed by the string Id column with Name indexed;
 * equality and hashing follow the id alone.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.valrito.nbk.domain.sqliteimp.BaseDaoEnabledEx;

/**
 * ORMLite row of the "Author" table: the main creator of a series.
 */
@DatabaseTable(tableName = "Author")
public final class Author extends BaseDaoEnabledEx<Author, String> {
    @DatabaseField(columnName = "Id", id = true)
    private String id;
    @DatabaseField(columnName = "Name", index = true)
    private String name;

    /**
     * ORMLite builds rows through this no-argument constructor and fills the fields itself.
     */
    public Author() {
    }

    public Author(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // With a null id this is false for every argument.
        return o instanceof Author && id != null && id.equals(((Author) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
