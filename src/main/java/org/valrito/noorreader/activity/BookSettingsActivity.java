/*
 * Shows the book's text-display preferences from an XML resource, keeps each list and text
 * preference's summary showing its current value, and offers a reset button. All summaries are
 * refreshed on resume. After that, single keys are refreshed through a shared-preferences
 * listener, which is registered only between onResume and onPause. The reset button clears the
 * text-display configuration category and closes the screen. Global layout listeners reapply the
 * regular typeface after layout passes, so rows created later also get the font.
 */
package org.valrito.noorreader.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.preference.ButtonPreference;

import unnamed.FontApplier;

public class BookSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Runs on every global layout of the list, so views inflated after onCreate also get the
        // regular typeface. The listener stays attached for the life of the view tree.
        getListView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FontApplier.apply(getWindow().getDecorView(), Font.REGULAR.getTypeface());
            }
        });
        getListView().setDivider(getResources().getDrawable(R.drawable.gray_both_edge_transparent));
        getListView().setDividerHeight(2);
        // The preference XML must hold a ButtonPreference under the key reset_btn, or the cast or
        // the listener call fails.
        ButtonPreference resetBtn = (ButtonPreference) findPreference("reset_btn");
        resetBtn.setClickListener(resetListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ListView listView = getListView();
        // onPostCreate runs after onCreate, so this transparent ColorDrawable replaces the
        // drawable divider set there.
        listView.setDivider(new ColorDrawable(0));
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FontApplier.apply(listView, Font.REGULAR.getTypeface());
            }
        });
    }

    /**
     * Walks the tree depth-first, recursing into categories and nested screens. Each list
     * preference's summary becomes the label of its chosen entry, and each text preference's
     * summary becomes its text. Other preference types are left untouched.
     */
    private void updateSummaries(PreferenceGroup preferenceGroup) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                listPreference.setSummary(listPreference.getEntry());
            } else if (preference instanceof EditTextPreference) {
                EditTextPreference editTextPreference = (EditTextPreference) preference;
                editTextPreference.setSummary(editTextPreference.getText());
            } else if (preference instanceof PreferenceCategory) {
                updateSummaries((PreferenceCategory) preference);
            } else if (preference instanceof PreferenceScreen) {
                updateSummaries((PreferenceScreen) preference);
            }
        }
    }

    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the TEXT_DISPLAY category of the configuration, then closes the screen
            // instead of refreshing the summaries.
            Configuration.getInstance().clearCategory(ConfigKey.Category.TEXT_DISPLAY);
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every summary first, because values may have changed while the listener was
        // unregistered during pause.
        updateSummaries(this.getPreferenceScreen());
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause so that change callbacks stop while the screen is not
        // in the foreground. onResume registers the listener again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key that is not on this screen, and neither instanceof
        // check matches null, so such changes are ignored. Unlike updateSummaries, categories and
        // nested screens are not handled here.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            editTextPreference.setSummary(editTextPreference.getText());
        }
    }
}
