/*
 * Tests BookIndexActivity and BookSimpleIndexActivity over series s1, with a page mark and a pink
 * note saved before each test. The index activity holds three fragments (contents, page marks and
 * notes), switched with its buttons, and the tests check each list, its filter and the reader
 * intent it starts. The volume fails its key check here, so the contents load empty; tests that
 * need the contents feed loadCallback a tree built from the book's own table of contents.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.testing.Books;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.BreadcrumbLayout;
import unnamed.PageTextAdapter;
import unnamed.StoryParser;
import unnamed.TreeNode;

/** The book index over a book with a page mark and a note, as the readers leave them. */
@RunWith(RobolectricTestRunner.class)
public class BookIndexActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String docId;

    @Before
    public void setUp() throws Exception {
        // docId is the id of the new series' volume, which the later steps open.
        docId = Books.add("s1", "Alpha", "Ann");
        // The mark on page 1 carries page number "2", which is what opening it later passes to the
        // reader.
        LibraryDataProvider.getInstance().addPageMark(docId, 1, "Part one", "2", "Beta");
        // The note is saved through the same comment editor a reader's page adapter uses.
        PageTextAdapter pages = new PageTextAdapter(app, Books.open(docId), new StoryParser(app), LibraryDataProvider.bookDirectory("s1"));
        Page page = pages.getPage(1);
        // The note spans offsets 0 to 4 on one page.
        Comment note = pages.commentEditor.addComment(Story.MainText, page, 0, page, 4, "Beta", Comment.Color.PINK);
        note.setComment("remember");
        pages.commentEditor.saveComment(note);
    }

    @Test
    public void listsPageMarksAndNotesAndOpensTheirPage() throws Exception {
        BookIndexActivity index = Robolectric.buildActivity(BookIndexActivity.class,
                new Intent(app, BookIndexActivity.class).putExtra("doc_id", docId).putExtra("item_no", "i2")).setup().get();
        // The contents list is read only after its adapter exists.
        Wait.until(() -> index.tocFragment.tocAdapter != null);
        // the volume fails the key check: the contents load empty
        assertNull(Views.text(index.tocFragment.tocView, "Book"));
        // past that step the load gives the tree of the book's contents
        TreeNode tree = new TreeNode(Collections.singletonList(Books.open(docId).getTOC()), false);
        // The result pairs the tree with its list of visible nodes.
        index.tocFragment.loadCallback.onResult(new Pair<>(tree, tree.new NodeList(false)));
        ShadowLooper.idleMainLooper();
        assertNotNull(Views.text(index.tocFragment.tocView, "Book"));
        // Filtering on "Bet" keeps the "Beta" entry.
        index.tocFragment.filter("Bet");
        Wait.until(() -> index.tocFragment.tocAdapter.getCount() > 0);
        assertEquals("Beta", index.tocFragment.tocAdapter.getItem(0).getTitle());

        // The page mark button shows the page marks fragment and hides the contents.
        index.pageMarkButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(index.pageMarkFragment.isVisible());
        assertFalse(index.tocFragment.isVisible());
        assertEquals(1, index.pageMarkFragment.adapter.getCount());
        // Clicking the one mark starts ScrollViewActivity on that mark's page number.
        index.pageMarkFragment.listView.performItemClick(null, 0, 0);
        Intent reader = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("2", reader.getStringExtra("page_no"));

        index.commentsButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, index.commentsFragment.adapter.getCount());
        assertEquals("remember", index.commentsFragment.adapter.getItem(0).getComment());
        // A filter that matches no note empties the list and shows the empty view.
        index.commentsFragment.adapter.setFilterText("nothing like it");
        assertEquals(0, index.commentsFragment.adapter.getCount());
        assertEquals(View.VISIBLE, index.commentsFragment.emptyView.getVisibility());
    }

    @Test
    public void aChangedNoteReloadsTheNotesUnderTheirFilter() {
        BookIndexActivity index = Robolectric.buildActivity(BookIndexActivity.class,
                new Intent(app, BookIndexActivity.class).putExtra("doc_id", docId)).setup().get();
        index.commentsButton.performClick();
        ShadowLooper.idleMainLooper();
        Comment note = LibraryDataProvider.getInstance().getCommentsInSeries("s1").get(0);
        index.commentsFragment.adapter.setFilterText("\"Remember\"");   // quoted: exact, so "remember" is no match
        assertEquals(0, index.commentsFragment.adapter.getCount());
        // Saving the note reloads the list under the current filter, so it still finds no match.
        LibraryDataProvider.getInstance().saveComment(note);
        assertEquals(0, index.commentsFragment.adapter.getCount());

        // An empty filter lists every note.
        index.commentsFragment.adapter.setFilterText("");
        assertEquals(1, index.commentsFragment.adapter.getCount());
        // Removing the note empties the list and brings back the empty view.
        LibraryDataProvider.getInstance().removeComment(note, true);
        assertEquals(0, index.commentsFragment.adapter.getCount());
        assertEquals(View.VISIBLE, index.commentsFragment.emptyView.getVisibility());
    }

    @Test
    public void theSimpleIndexShowsOnlyTheContents() throws Exception {
        BookSimpleIndexActivity index = Robolectric.buildActivity(BookSimpleIndexActivity.class,
                new Intent(app, BookSimpleIndexActivity.class).putExtra("doc_id", docId).putExtra("subtitle", "Alpha")).setup().get();
        // The simple index hides the tab layout and shows the subtitle extra in the action bar.
        assertEquals(View.GONE, index.findViewById(R.id.tab_layout).getVisibility());
        assertTrue(index.getSupportActionBar().getSubtitle().toString().contains("Alpha"));
        assertTrue(Wait.until(() -> index.tocFragment.tocAdapter != null));
    }
    @Test
    public void aRecreatedIndexHoldsEachListOnce() {
        BookIndexActivity index = Robolectric.buildActivity(BookIndexActivity.class,
                new Intent(app, BookIndexActivity.class).putExtra("doc_id", docId)).setup().recreate().get();
        assertEquals(3, index.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.contentFragment).count());
    }

    @Test
    public void openingAContentsLevelAndGoingBackKeepsOneRootButton() throws Exception {
        BookIndexActivity index = Robolectric.buildActivity(BookIndexActivity.class,
                new Intent(app, BookIndexActivity.class).putExtra("doc_id", docId)).setup().get();
        Wait.until(() -> index.tocFragment.tocAdapter != null);
        TreeNode tree = new TreeNode(Collections.singletonList(Books.open(docId).getTOC()), false);
        index.tocFragment.loadCallback.onResult(new Pair<>(tree, tree.new NodeList(false)));
        ShadowLooper.idleMainLooper();
        // The breadcrumb bar above the contents list.
        BreadcrumbLayout bar = index.tocFragment.tocView.addressBar;
        // Opening the first child level adds a crumb; the button1 view is the root crumb, and
        // clicking it goes back to the root.
        Views.views(index.tocFragment.tocView, "goto_child").get(0).performClick();
        ShadowLooper.idleMainLooper();
        bar.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        // Counts root crumbs, since going back must not add another.
        int rootButtons = 0;
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i).getId() == android.R.id.button1)
                rootButtons++;
        assertEquals(1, rootButtons);
    }
}
