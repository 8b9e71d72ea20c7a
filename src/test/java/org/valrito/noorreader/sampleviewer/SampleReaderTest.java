/*
 * Robolectric tests of the sample readers. A helper starts a reader with a document id and title
 * and waits for it to finish. It then checks the failure toast, and the tests check the result
 * code and that the samples folder stays empty. The PDF test calls the engine's private loader on
 * a path that does not exist, reads the error dialog's title, and then checks that the contents
 * screen hides its loading header. The last test uses the default view type and checks that the
 * paged reader finishes at once and starts the continuous reader.
 */
package org.valrito.noorreader.sampleviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.artifex.mupdfdemo.SampleMuPDFActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.testing.Wait;

import unnamed.StorageDirs;

/**
 * The sample readers ask the store for the sample; the store stand-in can't tell which (the app
 * names it only in its encrypted q) and answers 404, and they close saying so.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleReaderTest {

    /**
     * Application context used as the source of every intent built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and sets up the given reader, then polls until it finishes. It checks that the latest
     * toast is the file-not-found message, clears the toast shadow, drives the activity through
     * pause, stop and destroy, and returns it so that the caller can read its shadow.
     */
    private Activity closesOnTheMissingSample(Class<? extends Activity> reader) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(reader, new Intent(app, reader)
                .putExtra("doc_id", "1002_1").putExtra("doc_title", "بوستان")).setup();
        // Polled rather than checked once, because the reader may finish after setup returns;
        // Wait.until's boolean result is what the assertion tests.
        assertTrue(Wait.until(controller.get()::isFinishing));
        assertEquals(ErrorType.FILE_NOT_FOUND.getMessage(), ShadowToast.getTextOfLatestToast());
        // Without the reset, the next call could pass on this call's toast instead of its own.
        ShadowToast.reset();
        return controller.pause().stop().destroy().get();
    }

    @Test
    public void textAndPdfSamplesCloseWhenTheStoreHasNone() throws Exception {
        closesOnTheMissingSample(SampleScrollViewActivity.class);   // continuous, the default
        closesOnTheMissingSample(SampleMuPDFActivity.class);
        // With the view type set to single, the paged reader no longer hands over to the
        // continuous one, so it reaches the failing fetch itself.
        Configuration.getInstance().setConfigValue(ConfigKey.PAGE_VIEW_TYPE, "single");
        // The paged reader also sets result code 1001 when it closes this way.
        assertEquals(1001, Shadows.shadowOf(closesOnTheMissingSample(SamplePageViewActivity.class)).getResultCode());
        // None of the three failed fetches leaves a file behind in the samples folder.
        assertEquals(0, StorageDirs.getDirectory(Configuration.samplesPath).list().length);
    }

    @Test
    public void aPdfTheEngineRefusesSaysWhyAndTheContentsShowNoEndlessBar() throws Exception {
        // a fetched sample passes the archive check (none here can) and is handed to the PDF engine
        SampleMuPDFActivity pdf = Robolectric.buildActivity(SampleMuPDFActivity.class, new Intent(app, SampleMuPDFActivity.class)
                .putExtra("doc_id", "1002_1")).setup().get();
        // loadDocument is private, so it is reached by reflection; invoke returns the boolean
        // boxed.
        Method load = SampleMuPDFActivity.class.getDeclaredMethod("loadDocument", String.class, Bundle.class);
        load.setAccessible(true);
        // A null Bundle stands for no saved state; false means the engine refused the file.
        assertFalse((Boolean) load.invoke(pdf, "/none.pdf", null));
        String title = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        // The title doubles as the failure message, and only its prefix is compared because more
        // text may follow it.
        assertTrue(title, title.startsWith(pdf.getString(R.string.cannot_open_document)));

        SampleBookIndexActivity contents = Robolectric.buildActivity(SampleBookIndexActivity.class,
                new Intent(app, SampleBookIndexActivity.class).putExtra("doc_id", "1002_1")).setup().get();
        // GONE rather than VISIBLE means no loading bar spins on for a sample that never arrives.
        assertEquals(View.GONE, contents.findViewById(R.id.loading_header).getVisibility());
    }
    @Test
    public void thePagedSampleHandsOverToTheContinuousOneWhileItLoads() {
        // continuous, the default: the paged reader hands over on its first resume
        SamplePageViewActivity reader = Robolectric.buildActivity(SamplePageViewActivity.class,
                new Intent(app, SamplePageViewActivity.class).putExtra("doc_id", "1002_1")).setup().get();
        // Finishing right after setup shows that the handover happened during the first resume.
        assertTrue(reader.isFinishing());
        assertEquals(SampleScrollViewActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
