package org.valrito.applicationupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.settings.AppSettingsActivity;
import org.valrito.noorreader.settings.SettingsPreferenceFragment;
import org.valrito.testing.Wait;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** App update: the check against the update server stand-in, the update screen and the user's choice. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    private Intent check(boolean force) throws Exception {
        ApplicationUpdate update = ApplicationUpdate.getInstance();
        update.checkUpdate(activity, force);
        assertTrue(Wait.until(() -> update.state.get() != ApplicationUpdate.State.CHECKING));
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void checkFromTheSettingsFindsNoNewerVersion() throws Exception {
        SettingsPreferenceFragment settings = (SettingsPreferenceFragment) ((AppSettingsActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.settings_container);
        settings.findPreference(R.string.pref_key_update_app).performClick();
        assertTrue(ApplicationUpdate.getInstance().dialog.isShowing());
        assertTrue(Wait.until(() -> app.getString(R.string.message_no_update).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!ApplicationUpdate.getInstance().dialog.isShowing());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreenUntilTheUserPutsItOff() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionCode = 0;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);

        Intent shown = check(false);
        assertEquals(UpdateActivity.class.getName(), shown.getComponent().getClassName());
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, shown).setup().get();
        assertEquals(app.getString(R.string.message_new_update, "1.0"), screen.subtitleView.getText().toString());
        assertEquals(View.GONE, screen.ignoreButton.getVisibility());
        screen.laterButton.performClick();
        assertTrue(screen.isFinishing());

        assertNull(check(false));   // put off: not again before three days
        assertEquals(UpdateActivity.class.getName(), check(true).getComponent().getClassName());
        ApplicationUpdate update = ApplicationUpdate.getInstance();
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DAY_OF_MONTH, -3);
        update.preferences.edit().putString("last_user_action", UpdateClient.getGson().toJson(new ApplicationUpdate.UserAction(
                ApplicationUpdate.UserAction.Action.LATER, 1, then.getTime()))).commit();
        assertEquals(UpdateActivity.class.getName(), check(false).getComponent().getClassName());
    }

    @Test
    public void aCheckTheServerRefusesInPlainTextShowsThatText() {
        ApplicationUpdate update = ApplicationUpdate.getInstance();
        update.state.set(ApplicationUpdate.State.CHECKING);
        new UpdateCallback(update, activity, true, null).onResponse(null,
                Response.error(503, ResponseBody.create(MediaType.parse("text/plain"), "Service Unavailable")));
        assertEquals("Service Unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(ApplicationUpdate.State.IDLE, update.state.get());
    }
}
