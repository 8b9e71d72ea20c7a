package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class SqliteSchemas {
    /**
     * Checks for the existence of a column within a table.
     * @param db	     the database to check the column in.
     * @param tableName	 the name of the table to search for the column.
     * @param columnName the name of the column to search for.
     * @return true if the column exists. False otherwise.
     */
    public static boolean tableHasColumn(final SQLiteDatabase db, final String tableName, final String columnName) {
        // An unknown table gives no rows, hence false. The match is exact and case-sensitive,
        // although SQLite names are not.
        final List<String> columns = new ArrayList<>();
        final Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);
        if (cursor.moveToFirst()) {
            final int nameIndex = cursor.getColumnIndex("name");
            do {
                columns.add(cursor.getString(nameIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return columns.indexOf(columnName) >= 0;
    }

    /**
     * Checks whether a specific index exists or not.
     * @param db        the database which we check index in
     * @param tableName the table name of which we want to search for {@code indexName}.
     * @param indexName the name of the index we search for.
     * @return true, if the index exists. False otherwise.
     */
    public static boolean indexExists(final SQLiteDatabase db, final String tableName, final String indexName) {
        final List<String> indexes = new ArrayList<>();
        // Only indexes on tableName are listed; an index of that name on another table gives
        // false.
        final Cursor cursor = db.rawQuery("PRAGMA INDEX_LIST(" + tableName + ");", null);
        if (cursor.moveToFirst()) {
            final int nameIndex = cursor.getColumnIndex("name");
            do {
                indexes.add(cursor.getString(nameIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return indexes.indexOf(indexName) >= 0;
    }
}
