/*
 * Bundles the account service, the host activity and the login callback, so the picker dialog can
 * start a login for whichever account the user taps.
 */
package org.valrito.account;

import android.app.Activity;

public final class AccountPickHandler implements AccountPickerDialog.OnAccountPickedListener {

    public final INoorAccount noorAccount;
    public final Activity activity;
    public final INoorAccount.LoginCallback callback;

    public AccountPickHandler(INoorAccount noorAccount, Activity activity, INoorAccount.LoginCallback callback) {
        this.noorAccount = noorAccount;
        this.activity = activity;
        this.callback = callback;
    }
}
