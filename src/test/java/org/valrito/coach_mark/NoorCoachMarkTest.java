package org.valrito.coach_mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.testing.Books;
import org.valrito.testing.LibraryRows;

import unnamed.CoachMarkPosition;

/**
 * Coach marks of the library's toolbar: shown one after another when the library has a book,
 * each remembered as seen, and never again; and the reader's two-hole mark.
 */
@RunWith(RobolectricTestRunner.class)
public class NoorCoachMarkTest {

    private static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theLibraryShowsItsCoachMarksOnce() throws Exception {
        SharedPreferences seen = CoachMarkPosition.DISPLAY_ACTION.context.getSharedPreferences("coachmark", 0);
        seen.edit().clear().commit();
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity activity = controller.get();
        // None while the library is empty; the toolbar's actions are laid out after the first
        // start, so the marks come on a return to the library.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(latestPopup());
        LibraryRows.add("1001", "گلستان", "11", "سعدی شیرازی");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        String[] texts = {activity.getString(R.string.coach_display_action),
                activity.getString(R.string.coach_order_action), activity.getString(R.string.coach_search_action)};
        for (int i = 0; i < texts.length; i++) {
            PopupWindow popup = latestPopup();
            assertTrue(popup.isShowing());
            assertEquals(texts[i], ((TextView) popup.getContentView().findViewById(R.id.content)).getText().toString());
            assertTrue(seen.getBoolean(String.valueOf(i + 1), false));
            Button ok = popup.getContentView().findViewById(R.id.ok);
            if (i < 2) {
                assertEquals(activity.getString(R.string.next), ok.getText().toString());
            }
            ok.performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(popup.isShowing());
        }
        PopupWindow last = latestPopup();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertSame(last, latestPopup());
        assertFalse(last.isShowing());
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * The continuous reader's mark for scrolling, once its page is shown: a hole near the top and
     * one at the bottom, and the text and its button clear of both.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void theScrollMarkKeepsItsTextClearOfBothHoles() throws Exception {
        String docId = Books.add("s1", "Alpha", "Ann");
        ScrollViewActivity reader = Books.readContinuous(new Intent(RuntimeEnvironment.getApplication(), ScrollViewActivity.class)
                .putExtra("doc_id", docId).putExtra("page_no", "1"), "s1").get();
        CoachMarkPosition.VERTICAL_SCROLL.context.getSharedPreferences("coachmark", 0).edit().clear().commit();
        reader.coachMark.currentIndex = 0;
        assertSame(CoachMarkPosition.VERTICAL_SCROLL, reader.coachMark.showNext());
        ShadowLooper.idleMainLooper();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        DoublePunchHoleView mark = (DoublePunchHoleView) popup.getContentView();
        assertTrue(mark.holeRect.bottom < mark.secondHoleRect.top);
        for (View view : new View[]{mark.findViewById(R.id.content), mark.findViewById(R.id.ok)}) {
            assertFalse(Rect.intersects(bounds(view), mark.holeRect));
            assertFalse(Rect.intersects(bounds(view), mark.secondHoleRect));
        }
    }
}
