package org.valrito.noorreader.sampleviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.artifex.mupdfdemo.SampleMuPDFActivity;

import java.util.Arrays;
import java.util.TreeSet;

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

/** The sample readers fetch the store's sample, which meets the signature check; they close saying why. */
@RunWith(RobolectricTestRunner.class)
public class SampleReaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity closesOnTheRefusedSample(Class<? extends Activity> reader) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(reader, new Intent(app, reader)
                .putExtra("doc_id", "1002_1").putExtra("doc_title", "بوستان")).setup();
        assertTrue(Wait.until(controller.get()::isFinishing));
        assertEquals(ErrorType.INVALID_DATA.getMessage(), ShadowToast.getTextOfLatestToast());   // refused
        ShadowToast.reset();
        return controller.pause().stop().destroy().get();
    }

    @Test
    public void textAndPdfSamplesCloseWhenTheArchiveIsRefused() throws Exception {
        closesOnTheRefusedSample(SampleScrollViewActivity.class);   // continuous, the default
        closesOnTheRefusedSample(SampleMuPDFActivity.class);
        Configuration.getInstance().setConfigValue(ConfigKey.PAGE_VIEW_TYPE, "single");
        assertEquals(1001, Shadows.shadowOf(closesOnTheRefusedSample(SamplePageViewActivity.class)).getResultCode());
        assertEquals("[1002_1.pmbk, 1002_1.ppbk]", new TreeSet<>(Arrays.asList(StorageDirs.getDirectory(Configuration.samplesPath).list())).toString());
    }
}
