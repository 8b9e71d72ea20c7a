package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.valrito.nbk.domain.sqliteimp.BaseDaoEnabledEx;

/**
 * An ORMLite entity for the Shelf table, with a generated id and a unique title. The int
 * constructor ignores its argument and always names the favorite shelf. equals compares ids only,
 * so two unsaved shelves, both with id 0, are equal.
 */
@DatabaseTable(tableName = "Shelf")
public final class Shelf extends BaseDaoEnabledEx<Shelf, Integer> {

    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "Title", unique = true)
    private String title;

    public Shelf() {
    }

    public Shelf(int shelfType) {
        title = "FAVORITE_BOOK";
    }

    public Shelf(String title) {
        this.title = title;
    }

    @Override
    public final boolean equals(Object object) {
        return (object instanceof Shelf) && (((Shelf) object).id == id);
    }

    public final int getId() {
        return id;
    }
}
