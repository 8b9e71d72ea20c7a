/*
 * Handles the user's answer when a sign-in returned a different account than the current one. The
 * negative button deletes that new account from AccountManager, which fires the accounts-updated
 * listener in INoorAccount. The positive button runs an AccountSyncTask, and
 * AccountChangeSyncCallback switches to the new account when that task succeeds.
 */
package org.valrito.account;

import android.accounts.Account;
import android.content.DialogInterface;

import org.valrito.account.INoorAccount.AuthCallback;

import unnamed.AccountSyncTask;

final class AccountChangeDialogListener implements DialogInterface.OnClickListener {

    public final AuthCallback authCallback;
    public final String accountName;
    public final Account account;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                authCallback.owner.accountManager.removeAccount(account, null, null);
                return;
            case DialogInterface.BUTTON_POSITIVE:
                AccountSyncTask task = new AccountSyncTask(authCallback.activity);
                task.callback = new AccountChangeSyncCallback(this);
                task.execute(new Void[0]);
                return;
        }
    }

    AccountChangeDialogListener(AuthCallback authCallback, String accountName, Account account) {
        this.authCallback = authCallback;
        this.accountName = accountName;
        this.account = account;
    }

}
