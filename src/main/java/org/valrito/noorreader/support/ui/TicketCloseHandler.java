package org.valrito.noorreader.support.ui;

import android.widget.Toast;

import org.valrito.noorreader.R;

import unnamed.ResultCallback;
import unnamed.ToastHelper;
import unnamed.l00;

public final class TicketCloseHandler implements ResultCallback {

    public final TicketTthreadActivity activity;

    public TicketCloseHandler(TicketTthreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        // Both outcomes show a toast. Only success finishes the activity and passes an EmptyHolder
        // to l00.b().f.
        Boolean success = (Boolean) result;
        ToastHelper.getInstance().makeToastFromResource(success ? R.string.ticket_closed : R.string.close_ticket_failed, Toast.LENGTH_SHORT, activity).show();
        if (success) {
            activity.finish();
            l00.b().f(new TicketTthreadActivity.EmptyHolder());
        }
    }
}
