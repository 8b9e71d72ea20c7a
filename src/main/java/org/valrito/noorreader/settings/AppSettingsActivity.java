package org.valrito.noorreader.settings;

import android.os.Bundle;
import android.widget.FrameLayout;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BaseActivity;

/**
 * The settings screen: hosts SettingsPreferenceFragment under the app's toolbar. The drawer's
 * settings item starts it.
 */
public class AppSettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.mnu_settings));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.settings_container);
        setContentView(container);
        enableParentActivity(true);
        // After a recreation the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsPreferenceFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_settings);
    }
}
