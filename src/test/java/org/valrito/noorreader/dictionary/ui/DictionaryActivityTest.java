/*
 * Tests the dictionary screen and the DictionaryDialog bottom sheet that looks a word up on the
 * server, as the reader's selection menu does. The answer helper shows the dialog and waits until
 * its text is no longer the loading string, which happens for a found word, an unknown word and an
 * unreachable server alike; lookUp then dismisses the dialog and returns that text. The server
 * property is changed partway through the first test to reach the unreachable case.
 */
package org.valrito.noorreader.dictionary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.testing.Wait;

import unnamed.DictionaryDialog;

/**
 * The dictionary: its screen, and a word looked up in the server's dictionary as the reader's
 * selection menu does, found, unknown, or with the server out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    /**
     * The dialog is shown under the empty tag, which is the tag the recreate test later looks for.
     */
    private static DictionaryDialog answer(DictionaryActivity activity, String word) throws InterruptedException {
        DictionaryDialog dialog = new DictionaryDialog(word);
        dialog.show(activity.getSupportFragmentManager(), "");
        String loading = activity.getString(R.string.loading);
        assertTrue(Wait.until(() -> dialog.textView != null && !dialog.textView.getText().toString().equals(loading)));
        // the bottom sheet opens expanded
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, ((BottomSheetDialog) dialog.getDialog()).getBehavior().getState());
        return dialog;
    }

    private static String lookUp(DictionaryActivity activity, String word) throws InterruptedException {
        DictionaryDialog dialog = answer(activity, word);
        dialog.dismiss();
        return dialog.textView.getText().toString();
    }

    @Test
    public void looksWordsUpInTheServersDictionary() throws Exception {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        assertEquals(activity.getString(R.string.dictionary), activity.getTitle().toString());
        // Opening the screen stores the dictionary as the drawer's selected item.
        assertEquals(R.string.mnu_dictionary, Configuration.getInstance().preferences
                .getInt(ConfigKey.SELECTED_DRAWER_ITEM.getKey(), 0));

        // A found word's answer gives a root section and then a meaning section, with each line
        // ending in a newline.
        assertEquals("ریشه\nریشه: کتب\nمعنی\nکتاب: نوشته‌ای که در برگ‌هایی گرد آمده باشد\n", lookUp(activity, "کتاب"));
        // once an answer came, the word's title opens the page of its root
        answer(activity, "علم").titleView.performClick();
        Intent root = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, root.getAction());
        // The root page link carries the word percent-encoded, so it is decoded before the
        // comparison.
        assertEquals("https://dictionary.example/fa/root/علم", Uri.decode(root.getDataString()));
        String notFound = activity.getString(R.string.dictionary_not_found);
        assertEquals(notFound, lookUp(activity, "قلم"));
        // With the server unreachable, a word that was found before now gives the not-found text.
        System.setProperty("noorreader.server", "http://127.0.0.1:1");
        assertEquals(notFound, lookUp(activity, "کتاب"));
    }

    @Test
    public void anOpenSheetClosesWhenTheScreenIsRebuilt() throws Exception {
        ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
        answer(controller.get(), "کتاب");
        // After the rebuild and an idle main looper, no fragment is left under the empty tag.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(""));
    }
}
