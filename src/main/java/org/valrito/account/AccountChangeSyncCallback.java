/*
 * Handles the result of the sync started after the user accepts an account switch: a failure shows
 * its message as a long toast, and success selects the new account by name with refresh enabled.
 */
package org.valrito.account;

import android.app.Activity;
import android.widget.Toast;

import unnamed.ToastHelper;

final class AccountChangeSyncCallback implements unnamed.AuthCallback<Void> {

    public final AccountChangeDialogListener listener;

    @Override
    public void onFailure(String result) {
        Activity activity = listener.authCallback.activity;
        ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, activity, result).show();
    }

    @Override
    public void onSuccess(Void result) {
        listener.authCallback.owner.selectAccount(listener.accountName, true);
    }

    AccountChangeSyncCallback(AccountChangeDialogListener listener) {
        this.listener = listener;
    }

}
