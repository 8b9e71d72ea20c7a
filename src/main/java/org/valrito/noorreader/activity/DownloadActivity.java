/*
 * Activity without a title bar that shows the library layout with back navigation enabled.
 */
package org.valrito.noorreader.activity;

import android.os.Bundle;
import android.view.Window;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderActivity;

public class DownloadActivity extends ReaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before content is added, so it comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_layout);
        setBackNavigationEnabled(true);
    }
}
