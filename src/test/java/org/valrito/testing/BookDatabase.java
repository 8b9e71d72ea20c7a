package org.valrito.testing;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A small book database in plain text, as the about-the-book and about-the-author files are: one
 * section of main-text items (numbered from 1) and a one-level table of contents.
 */
public final class BookDatabase {

    private BookDatabase() {
    }

    /** toc holds title and item number in turn, e.g. {"Life", "2"}. */
    public static File write(File file, String seriesId, String[] toc, String... items) throws Exception {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = create(file);
        String info = "<document valrito-id=\"" + seriesId + "_001\" schema-version=\"2\"><format>mbk</format>"
                + "<language>fa</language><series valrito-id=\"" + seriesId + "\"/></document>";
        db.execSQL("INSERT INTO ExtraData (Key, Value) VALUES ('info', ?)", new Object[]{info.getBytes(StandardCharsets.UTF_8)});
        db.execSQL("INSERT INTO Section (Id, Type, Title) VALUES (1, 'Body', '')");
        for (int i = 0; i < items.length; i++) {
            db.execSQL("INSERT INTO DocItem (Id, ItemNo, SectionId, StoryId, Length, Context) VALUES (?, ?, 1, 0, ?, ?)",
                    new Object[]{i + 1, "i" + (i + 1), items[i].length(), items[i].getBytes(StandardCharsets.UTF_8)});
        }
        for (int i = 0; i < toc.length; i += 2) {
            db.execSQL("INSERT INTO TableOfContent (Id, Title, LevelNo, DocItemId, StartOffset, EndOffset) VALUES (?, ?, 0, ?, 0, 0)",
                    new Object[]{i / 2 + 1, toc[i], toc[i + 1]});
        }
        db.close();
        return file;
    }

    /** A new book database file with the nbk tables, open. */
    public static SQLiteDatabase create(File file) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        AndroidConnectionSource source = new AndroidConnectionSource(db);
        for (String table : new String[]{"Section", "DocItem", "PageLayout", "Page", "PageBreak", "Toc", "ExtraData"}) {
            TableUtils.createTable(source, Class.forName("org.valrito.nbk.domain.sqliteimp."
                    + (table.equals("ExtraData") ? "" : "SQLite") + table));
        }
        return db;
    }
}
