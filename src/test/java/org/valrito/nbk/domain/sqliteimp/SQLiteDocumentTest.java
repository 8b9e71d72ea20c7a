package org.valrito.nbk.domain.sqliteimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.SectionType;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TextUnit;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.utils.Decoder;
import org.valrito.testing.BookDatabase;

/**
 * A book's database, built by the test: one section, three main-text items over two pages, a
 * footnote item, and a table of contents. An item's length counts the characters of its XML. The item text is stored as plain UTF-8 and read with a
 * decoder that the test hands in, so the tests begin behind the app's decoding step.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDocumentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SQLiteDocument document;

    @Before
    public void buildBook() throws Exception {
        File file = new File(context.getCacheDir(), "book.db");
        file.delete();
        SQLiteDatabase db = BookDatabase.create(file);
        db.execSQL("INSERT INTO Section (Id, Type, Title) VALUES (1, ?, 'Part one')", new Object[]{SectionType.Body.name()});
        item(db, 1, "i1", Story.MainText, "<p>Alpha</p>");
        item(db, 2, "i2", Story.MainText, "<p>Beta</p>");
        item(db, 3, "i3", Story.MainText, "<p>Gamma &amp; delta</p>");
        item(db, 4, "n1", Story.Footnote, "<p>Note</p>");
        db.execSQL("INSERT INTO Page (Id, Number, SerialNo) VALUES (1, '1', 1), (2, '2', 2)");
        db.execSQL("INSERT INTO PageBreak (DocItemId, PageId, StartOffset) VALUES (1, 1, 0), (3, 2, 0), (4, 2, 0)");
        db.execSQL("INSERT INTO TableOfContent (Id, Title, LevelNo, DocItemId, StartOffset, EndOffset) VALUES (1, 'Book', 0, 1, 0, 0)");
        db.execSQL("INSERT INTO TableOfContent (Id, ParentId, Title, LevelNo, DocItemId, StartOffset, EndOffset) VALUES (2, 1, 'Gamma', 1, 3, 0, 0)");
        db.close();
        document = new SQLiteDocument(context, file.getPath(), (Decoder) data -> new String(data, StandardCharsets.UTF_8));
    }

    private static void item(SQLiteDatabase db, int id, String no, Story story, String text) {
        db.execSQL("INSERT INTO DocItem (Id, ItemNo, SectionId, StoryId, Length, Context) VALUES (?, ?, 1, ?, ?, ?)",
                new Object[]{id, no, story.ordinal(), text.length(), text.getBytes(StandardCharsets.UTF_8)});
    }

    @After
    public void close() {
        document.close();
    }

    @Test
    public void readsSectionsPagesAndContents() {
        List<Section> parts = document.getParts();
        assertEquals(1, parts.size());
        assertEquals("Part one", parts.get(0).getTitle());
        assertEquals(SectionType.Body, parts.get(0).getType());
        assertEquals(2, document.getPageCount());
        assertEquals("2", document.getPageByPosition(1).getNumber());
        TocNode root = document.getTOC();
        assertEquals("Book", root.getTitle());
        assertEquals(1, root.childCount());
        assertEquals("Gamma", root.getChildAt(0).getTitle());
    }

    @Test
    public void storyRangesHoldTheirOwnItems() {
        Range main = document.getMainContext();
        assertEquals("AlphaBetaGamma & delta", main.getPlainText());
        assertEquals(3, main.getItems().size());
        DocItem note = document.getItemByNo("n1");
        assertTrue(note.getStory().isFootnote());
        assertNull("the next item belongs to another story", document.getItemByNo("i3").next());
    }

    @Test
    public void rangesMoveByItemCharacterAndPage() {
        Range range = document.getItemByNo("i1").getRange();
        assertEquals(1, range.moveEnd(TextUnit.ITEM, 1));
        assertEquals("i2", range.getEndItem().getItemNo());
        assertEquals(2, range.moveEnd(TextUnit.CHARACTER, 2));
        assertEquals("i3", range.getEndItem().getItemNo());
        assertEquals(-1, range.moveEnd(TextUnit.ITEM, -1));

        Range page = document.getItemByNo("i1").getRange();
        assertEquals(1, page.moveEnd(TextUnit.PAGE, 1));
        assertEquals("i3", page.getEndItem().getItemNo());
        assertEquals(0, page.moveEnd(TextUnit.PAGE, 1));
    }

    @Test
    public void aRangeKeepsItsOffsetsAndOnlyItsOwnText() {
        assertEquals("pha", document.getRange("i1", 5, "i1", 8).getPlainText());
        assertEquals("Beta", document.getRange("i1", 12, "i2", 11).getPlainText());
    }
}
