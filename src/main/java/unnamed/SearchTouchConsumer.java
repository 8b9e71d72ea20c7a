/*
 * Consumes every touch event on the view it is attached to by returning true, so the view's own
 * touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchTouchConsumer implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = SearchView.C;
        return true;
    }
}
