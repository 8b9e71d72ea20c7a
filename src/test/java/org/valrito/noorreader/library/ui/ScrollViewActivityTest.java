package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.testing.Books;
import org.valrito.testing.Views;

import unnamed.SearchManager;

/** The continuous reader, past the key check as in PageViewActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScrollViewActivity> controller;
    private String docId;

    @Before
    public void setUp() throws Exception {
        docId = Books.add("s1", "Alpha", "Ann");
    }

    /** The reader shown with the book handed in, its load not yet finished. */
    private ScrollViewActivity held(String pageNo) {
        controller = Books.heldContinuous(new Intent(app, ScrollViewActivity.class).putExtra("doc_id", docId).putExtra("page_no", pageNo), "s1");
        return controller.get();
    }

    private ScrollViewActivity read(String pageNo) {
        controller = Books.readContinuous(new Intent(app, ScrollViewActivity.class).putExtra("doc_id", docId).putExtra("page_no", pageNo), "s1");
        return controller.get();
    }

    @Test
    public void opensAtThePageMarksItAndKeepsItAsLastRead() {
        ScrollViewActivity reader = read("2");
        assertEquals("2", reader.getFirstVisiblePage().getNumber());
        reader.documentView.findViewById(R.id.img_page_mark).performClick();
        assertTrue(LibraryDataProvider.getInstance().getPageMarkId(docId, 1, "Part one", "2") > 0);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_toc));
        assertEquals("i2", Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("item_no"));
        controller.pause();
        assertEquals("2", LibraryDataProvider.getInstance().getDocument(docId).getLastReadPosition().second);
    }

    @Test
    public void autoScrollFollowsItsSettingAndResumesAfterAFootnote() {
        ScrollViewActivity reader = read("1");
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_auto_scroll).performClick();
        assertTrue(Configuration.getInstance().isScrolling());
        assertTrue(reader.autoScrollActive);
        assertTrue(reader.urlHandler.accepts("footnote://n1"));
        Dialog note = ShadowDialog.getLatestDialog();
        assertNotNull(Views.text(note.getWindow().getDecorView(), "Note"));
        reader.autoScrollActive = false;
        note.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(reader.autoScrollActive);
    }

    @Test
    public void onePageModeHandsOverToThePagedReader() {
        ScrollViewActivity reader = read("2");
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ((ReaderSettingsDialog) ShadowDialog.getLatestDialog()).pageModeSpinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isFinishing());
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PageViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("page_no"));
    }

    @Test
    public void aReaderOpenedAtASearchHitForgetsItOnRestartOnceTheFindBarIsClosed() throws Exception {
        Books.searchBeta(docId);
        try {
            controller = Books.readContinuous(new Intent(app, ScrollViewActivity.class).putExtra("doc_id", docId).putExtra("search_result_index", 0), "s1");
            ScrollViewActivity reader = controller.get();
            assertEquals(1, reader.findBar.resultCount);
            reader.findBar.findViewById(R.id.btn_close).performClick();
            reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_night).performClick();
            assertEquals(-1, Shadows.shadowOf(app).getNextStartedActivity().getIntExtra("search_result_index", -1));
        } finally {
            SearchManager.clear();
        }
    }

    @Test
    public void anArrowKeyBeforeThePagesAreShownLeavesTheReaderRunning() {
        ScrollViewActivity reader = held("1");
        reader.loadTask.cancel(true);
        assertTrue(reader.documentView.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN)));
    }

    @Test
    public void aTapBeforeTheBookIsLoadedShowsNoBars() {
        controller = Books.createHeld(ScrollViewActivity.class, new Intent(app, ScrollViewActivity.class).putExtra("doc_id", docId));
        ScrollViewActivity reader = controller.get();
        controller.start().postCreate(null).resume().visible();
        assertFalse(reader.gestureListener.onSingleTapUp(null));
    }

    @Test
    public void aLoadLeftAtStopRunsAgainOnReturn() throws Exception {
        controller = Books.createHeld(ScrollViewActivity.class, new Intent(app, ScrollViewActivity.class).putExtra("doc_id", docId));
        ScrollViewActivity reader = controller.get();
        controller.start().postCreate(null).resume().visible();
        controller.pause().stop().restart().start().resume();
        reader.loadTask.get();   // the book fails the key check
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isFinishing());
        assertEquals(1001, Shadows.shadowOf(reader).getResultCode());
    }
}
