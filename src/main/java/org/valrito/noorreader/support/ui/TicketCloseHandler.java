package org.valrito.noorreader.support.ui;

import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;

import unnamed.ResultCallback;
import unnamed.ToastHelper;

public final class TicketCloseHandler implements ResultCallback {

    public final TicketTthreadActivity activity;

    public TicketCloseHandler(TicketTthreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        // Both outcomes show a toast. Only success finishes the activity and posts an EmptyHolder
        // on the event bus.
        Boolean success = (Boolean) result;
        ToastHelper.getInstance().makeToastFromResource(success ? R.string.ticket_closed : R.string.close_ticket_failed, Toast.LENGTH_SHORT, activity).show();
        if (success) {
            activity.finish();
            EventBus.getDefault().post(new TicketTthreadActivity.EmptyHolder());
        }
    }
}
