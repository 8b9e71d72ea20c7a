package org.valrito.noorreader.sampleviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.artifex.mupdfdemo.SampleMuPDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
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

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity closesOnTheMissingSample(Class<? extends Activity> reader) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(reader, new Intent(app, reader)
                .putExtra("doc_id", "1002_1").putExtra("doc_title", "بوستان")).setup();
        assertTrue(Wait.until(controller.get()::isFinishing));
        assertEquals(ErrorType.FILE_NOT_FOUND.getMessage(), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        return controller.pause().stop().destroy().get();
    }

    @Test
    public void textAndPdfSamplesCloseWhenTheStoreHasNone() throws Exception {
        closesOnTheMissingSample(SampleScrollViewActivity.class);   // continuous, the default
        closesOnTheMissingSample(SampleMuPDFActivity.class);
        Configuration.getInstance().setConfigValue(ConfigKey.PAGE_VIEW_TYPE, "single");
        assertEquals(1001, Shadows.shadowOf(closesOnTheMissingSample(SamplePageViewActivity.class)).getResultCode());
        assertEquals(0, StorageDirs.getDirectory(Configuration.samplesPath).list().length);
    }
}
