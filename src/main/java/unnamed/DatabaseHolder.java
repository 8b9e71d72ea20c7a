/*
 * Owns an ORMLite open helper for one SQLite file. The helper creates a series table and a TOC
 * table, each under a caller-supplied name but mapped from the SeriesEntry and TocEntry field
 * annotations.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.valrito.noorreader.app.BaseDrawerActivity;

public final class DatabaseHolder {

    public DatabaseHelper helper;

    public DatabaseHolder(final BaseDrawerActivity activity, String dbName, String seriesTableName, String tocTableName) {
        helper = new DatabaseHelper(activity, dbName, seriesTableName, tocTableName);
    }

    public final static class DatabaseHelper extends OrmLiteSqliteOpenHelper {
        public DatabaseHelper(BaseDrawerActivity activity, String dbName, String seriesTableName, String tocTableName) {
            // Schema version is fixed at 1 and no cursor factory is given.
            super(activity, dbName, null, 1);

            try {
                // The table name comes from the argument, while the column definitions come from
                // SeriesEntry's annotations, so one entity class can back differently named
                // tables.
                DatabaseTableConfig<SeriesEntry> seriesTableConfig = new DatabaseTableConfig<>(SeriesEntry.class,
                        seriesTableName, DatabaseTableConfigUtil.fromClass(
                        connectionSource, SeriesEntry.class).getFieldConfigs());
                // create tables if they don't exist
                TableUtils.createTableIfNotExists(connectionSource, seriesTableConfig);

                DatabaseTableConfig<TocEntry> tocTableConfig = new DatabaseTableConfig<>(TocEntry.class,
                        tocTableName, DatabaseTableConfigUtil.fromClass(
                        connectionSource, TocEntry.class).getFieldConfigs());

                // create tables if they don't exist
                TableUtils.createTableIfNotExists(connectionSource, tocTableConfig);

            } catch (SQLException e) {
                // A failure is only printed; the helper is still built, and any table not yet
                // created stays missing.
                e.printStackTrace();
            }
        }

        /**
         * Left empty because the constructor already creates the tables.
         */
        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        }

        /**
         * Left empty; the version never changes from 1, so no upgrade step runs.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        }
    }

}
