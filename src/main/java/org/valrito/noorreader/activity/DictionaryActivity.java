/*
 * Drawer activity that shows the dictionary layout under a dictionary title. On every resume it
 * marks the dictionary entry as the current menu in the shared Configuration.
 */
package org.valrito.noorreader.activity;

import android.os.Bundle;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderDrawerActivity;

public class DictionaryActivity extends ReaderDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(getString(R.string.dictionary));
        setContentView(R.layout.dictionary_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration.getInstance().setCurrentMenu(R.string.mnu_dictionary);
    }
}
