/*
 * Handles the result of creating a ticket from NewThreadActivity. On true it shows a success toast
 * and posts a TicketCreatedEvent on the default EventBus; on false it shows a failure toast. In
 * both cases it finishes the activity. The result must be a non-null Boolean, such as
 * CreateTicketTask returns, or the cast and unboxing throw.
 */
package org.valrito.noorreader.support.ui;

import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;

import unnamed.ResultCallback;
import unnamed.TicketActivity;
import unnamed.ToastHelper;

public final class TicketInsertListener implements ResultCallback {
    public final NewThreadActivity activity;

    public TicketInsertListener(NewThreadActivity activity, TicketActivity ticket) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        boolean insertResult = (Boolean) result;
        if (insertResult) {
            ToastHelper.getInstance().makeToastFromResource(R.string.ticket_created, Toast.LENGTH_SHORT, activity).show();
            new NewThreadActivity.TicketCreatedEvent();
            EventBus.getDefault().post(new NewThreadActivity.TicketCreatedEvent());
        }
        else
            ToastHelper.getInstance().makeToastFromResource(R.string.ticket_insert_failed, Toast.LENGTH_SHORT, activity).show();
        activity.finish();
    }
}
