/*
 * Opens the SQLite database of search history, with one row per entry holding a title and a
 * subtitle. The table is created on first open.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SearchHistoryDbHelper extends SQLiteOpenHelper {
    public SearchHistoryDbHelper(Context context) {
        super(context, "searchHistoryDatabase.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // _id autoincrements, so each new entry gets a new key.
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _title TEXT, _subtitle TEXT );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing all stored history, then recreates it with
        // the same schema.
        db.execSQL("DROP TABLE IF EXISTS search_history");
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _title TEXT, _subtitle TEXT );");
    }
}
