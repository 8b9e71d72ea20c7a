/*
 * Shows the dictionary screen under a localized title, and on each resume marks the dictionary
 * entry as the selected drawer item so the drawer matches the visible screen.
 */
package org.valrito.noorreader.dictionary.ui;

import android.os.Bundle;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BaseActivity;

public class DictionaryActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.dictionary));
        setContentView(R.layout.dictionary_layout);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_dictionary);
    }
}
