package org.valrito.noorreader.settings;

import android.os.Bundle;

import org.valrito.noorreader.R;

import unnamed.ToolbarActivity;

/**
 * The settings screen: SettingsPreferenceFragment under the app's toolbar.
 */
public class AppSettingsActivity extends ToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mnu_settings);
        enableParentActivity(true);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_content, new SettingsPreferenceFragment()).commit();
    }
}
