/*
 * Handles the outcome of sending a ticket reply: on true it shows confirmation toasts, tells the
 * ticket screen set as listener, if any, to reload, and dismisses the dialog; on false it does
 * nothing.
 */
package org.valrito.noorreader.support.ui;

import android.widget.Toast;

import org.valrito.noorreader.R;

import unnamed.ResultCallback;
import unnamed.ToastHelper;

public final class SubTicketSentHandler implements ResultCallback {

    public final SubTicketDialog dialog;

    public SubTicketSentHandler(SubTicketDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(Object result) {
        if ((Boolean) result) {
            if (dialog.listener != null) {
                // The listener must be a TicketTthreadActivity, or this cast throws.
                TicketTthreadActivity activity = ((TicketTthreadActivity)dialog.listener);
                ToastHelper.getInstance().makeToastFromResource(R.string.new_sub_ticket_created, Toast.LENGTH_SHORT, activity).show();
                activity.ticketFragment.reloadIfEmpty(false);
            }
            ToastHelper.getInstance().makeToastFromResource(R.string.new_sub_ticket_registered, Toast.LENGTH_SHORT, dialog.context).show();
            dialog.dismiss();
        }
    }
}
