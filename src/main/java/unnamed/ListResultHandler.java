/*
 * Appends each list result to the activity's subjects and then asks the adapter to redraw.
 */
package unnamed;

import java.util.List;

import org.valrito.noorreader.support.ui.NewThreadActivity;

public final class ListResultHandler implements ResultCallback {
    public final NewThreadActivity activity;
    public final NewThreadActivity.SubjectAdapter adapter;

    public ListResultHandler(NewThreadActivity activity, NewThreadActivity.SubjectAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onResult(Object result) {
        // A result that is not a List throws ClassCastException here.
        var r = (List) result;
        activity.subjects.addAll(r);
        adapter.notifyDataSetChanged();
    }
}
