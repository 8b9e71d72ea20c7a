package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.view.GoToPageFragment;
import org.valrito.testing.Books;
import org.valrito.testing.Views;

import unnamed.PageTextAdapter;
import unnamed.SearchManager;
import unnamed.StoryParser;

/**
 * The paged reader. No book passes the key check with the refusing native stand-in, so the load
 * fails and the reader closes; the other tests hand the reader what its load builds past that
 * step (the book read with a plain decoder) and drive it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryDataProvider library;
    private ActivityController<PageViewActivity> controller;
    private String docId;

    @Before
    public void setUp() throws Exception {
        docId = Books.add("s1", "Alpha", "Ann");
        library = LibraryDataProvider.getInstance();
        Configuration.getInstance().setConfigValue(ConfigKey.PAGE_VIEW_TYPE, Configuration.PageViewType.SINGLE.name());
    }

    private Intent intent() {
        return new Intent(app, PageViewActivity.class).putExtra("doc_id", docId);
    }

    /** The reader with its load held back and then finished on the handed-in book. */
    private PageViewActivity read(Intent intent) {
        controller = Books.createHeld(PageViewActivity.class, intent);
        PageViewActivity reader = controller.get();
        reader.document = Books.open(docId);
        reader.renderer = new PageTextAdapter(reader, reader.document, new StoryParser(reader), LibraryDataProvider.bookDirectory("s1"));
        reader.renderer.storyFlags |= 3;
        controller.start().postCreate(null).resume().visible();
        reader.loadTask.onPostExecute(true);
        reader.loadTask.cancel(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return reader;
    }

    @Test
    public void aBookThatFailsTheKeyCheckClosesTheReader() throws Exception {
        PageViewActivity reader = Robolectric.buildActivity(PageViewActivity.class, intent()).setup().get();
        reader.loadTask.get();
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isFinishing());
        assertEquals(1001, Shadows.shadowOf(reader).getResultCode());
    }

    @Test
    public void opensAtThePageAskedMarksItGoesToAPageAndKeepsItAsLastRead() {
        PageViewActivity reader = read(intent().putExtra("section_title", "Part one").putExtra("page_no", "2"));
        assertEquals("2", reader.getCurrentPage().getNumber());
        assertTrue(reader.pageView.getText().toString().contains("Beta"));
        reader.pageMarkView.performClick();
        assertTrue(library.getPageMarkId(docId, 1, "Part one", "2") > 0);
        assertTrue(library.getPageMarks("s1").get(0).getSummary().startsWith("Beta"));
        reader.pageMarkView.performClick();
        assertEquals(-1, library.getPageMarkId(docId, 1, "Part one", "2"));

        // a tap shows the bars (and the bottom bar's coach mark); the page number opens go-to-page
        assertTrue(reader.tapToggleListener.onSingleTapUp(null));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, reader.bottomBarSwitcher.getVisibility());
        reader.bottomBar.pageNoText.performClick();
        ShadowLooper.idleMainLooper();
        GoToPageFragment goTo = (GoToPageFragment) reader.getSupportFragmentManager().findFragmentByTag("fragment_goto_page");
        goTo.pageInput.setText("1");
        goTo.goButton.performClick();
        assertEquals("1", reader.getCurrentPage().getNumber());
        controller.pause();
        assertEquals("1", library.getDocument(docId).getLastReadPosition().second);
        assertEquals(1, library.getDocument(docId).getReadCount());
    }

    @Test
    public void theGoToPageDialogClosesWhenTheReaderIsRebuilt() {
        PageViewActivity reader = read(intent());
        reader.bottomBar.pageNoText.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("fragment_goto_page"));
        // a rotation: the rebuilt reader's load is held back
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        try {
            controller.recreate();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("fragment_goto_page"));
    }

    @Test
    public void aSelectionTakesAColourAndANote() {
        PageViewActivity reader = read(intent());
        reader.pageView.selectionRange.start = 0;
        reader.pageView.selectionRange.end = 5;
        reader.pageView.selectionStory = Story.MainText;
        reader.pageView.selectionActive = true;
        reader.selectionListener.onSelectionFinished();
        assertEquals(View.VISIBLE, reader.selectionToolbar.getVisibility());
        ((ViewGroup) reader.selectionToolbar.findViewById(R.id.colors_container)).getChildAt(1).performClick();
        Comment note = library.getComments(docId).get(0);
        assertEquals(Comment.Color.GREEN, note.getColor());
        assertEquals("Alpha", note.getText());
        reader.selectionToolbar.findViewById(R.id.btn_comment).performClick();
        assertEquals(View.VISIBLE, reader.selectionToolbar.getCommentLayout().getVisibility());
        reader.selectionToolbar.commentEdit.setText("first note");
        reader.selectionToolbar.findActionButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("first note", library.getComments(docId).get(0).getComment());
        reader.selectionToolbar.findViewById(R.id.btn_delete_comment).performClick();
        assertTrue(library.getComments(docId).isEmpty());
    }

    @Test
    public void linksOpenFootnotesAndImagesAndTheTitleTheIndex() throws Exception {
        // page 2 shows the book's image fig (a file beside the book)
        String text = "<p>Beta</p><img src=\"fig\"/>" + "<p>and more</p>".repeat(60);
        SQLiteDatabase book = SQLiteDatabase.openDatabase(LibraryDataProvider.getDocumentFile(docId, DocFormat.MBK).getPath(), null, 0);
        book.execSQL("UPDATE DocItem SET Context = ?, Length = ? WHERE ItemNo = 'i2'", new Object[]{text.getBytes(StandardCharsets.UTF_8), text.length()});
        book.close();
        File fig = new File(LibraryDataProvider.bookDirectory("s1"), "Image/fig.jpg");
        fig.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", fig);
        PageViewActivity reader = read(intent().putExtra("page_no", "2"));
        Spanned page = (Spanned) reader.pageView.textView.getText();
        ImageSpan[] images = page.getSpans(0, page.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(40, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth());

        assertTrue(reader.urlClickListener.accepts("footnote://n1"));
        assertNotNull(Views.text(Views.dialog(), "Note"));
        assertFalse(reader.urlClickListener.accepts("footnote://x9"));
        assertTrue(reader.urlClickListener.accepts(page.getSpans(0, page.length(), URLSpan.class)[0].getURL()));
        Intent image = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("img_src").endsWith("/books/s1/Image/fig.jpg"));
        reader.titleView.performClick();
        Intent index = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(BookIndexActivity.class.getName(), index.getComponent().getClassName());
        assertEquals("i2", index.getStringExtra("item_no"));
    }

    @Test
    public void theSettingsChangeTheTextAndTheReader() {
        PageViewActivity reader = read(intent().putExtra("item_no", "i1"));
        reader.bottomBar.pageSlider.setProgress(1);
        float size = reader.pageView.textView.getTextSize();
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_font_increase).performClick();
        assertTrue(reader.pageView.textView.getTextSize() > size);
        ShadowDialog.getLatestDialog().findViewById(R.id.chk_diacritic).performClick();
        assertFalse(Configuration.getInstance().isRemoveHyphenation());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_night).performClick();
        assertTrue(reader.isFinishing());
        Intent again = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("2", again.getStringExtra("page_no"));
        assertEquals(null, again.getStringExtra("item_no"));   // the page, not the item it opened at
        assertEquals(PageViewActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void aSearchHitOpensItsPageUnderTheFindBarAndIsForgottenOnceItCloses() throws Exception {
        Books.searchBeta(docId);
        try {
            PageViewActivity reader = read(intent().putExtra("search_result_index", 0));
            assertEquals("2", reader.getCurrentPage().getNumber());
            assertEquals(1, reader.findBar.resultCount);
            assertEquals(1, reader.bottomBarSwitcher.getDisplayedChild());
            // unsigned, only the hit's page is shown
            assertFalse(reader.renderer.isPageAvailable(0));
            reader.findBar.findViewById(R.id.btn_close).performClick();
            assertEquals(-1, reader.findBar.resultCount);
            assertFalse(reader.renderer.highlightEnabled);
            // read on and change the display mode: the restart opens where the user reads
            reader.bottomBar.pageSlider.setProgress(0);
            reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_night).performClick();
            Intent again = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals("1", again.getStringExtra("page_no"));
            assertEquals(-1, again.getIntExtra("search_result_index", -1));
        } finally {
            SearchManager.clear();
        }
    }

    @Test
    public void theBrightnessControlsAreOffWhileAutoBrightnessIs() {
        PageViewActivity reader = read(intent());
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ReaderSettingsDialog settings = (ReaderSettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.brightnessAutoCheck.isChecked());   // the default
        assertFalse(settings.brightnessSeekBar.isEnabled());
        settings.brightnessAutoCheck.performClick();
        assertTrue(settings.brightnessSeekBar.isEnabled());
    }
}
