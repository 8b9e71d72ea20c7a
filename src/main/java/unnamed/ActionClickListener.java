/*
 * Dispatches clicks to one of two behaviours chosen by kind, and casts target to match. Kind 0
 * empties a ClearableInput's EditText and notifies the input. Any other kind takes the
 * AccountPickerDialog's pick listener and builds an options Bundle from the account's client id,
 * client secret and scope. It then starts an AccountManager add-account flow whose callback leads
 * to the handler's login callback, and dismisses the dialog.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import org.valrito.account.AccountPickHandler;
import org.valrito.account.AccountPickerDialog;
import org.valrito.account.INoorAccount;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View v) {
        // A kind that does not match the runtime type of target throws ClassCastException at the
        // cast below.
        switch (kind) {
            case 0 :
                ClearableInput input = (ClearableInput) target;
                EditText editText = input.editText;
                // onTextCleared runs whenever an EditText exists, even if its Editable was null
                // and nothing was cleared.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) { text.clear(); }
                    input.onTextCleared();
                }
                break;
            default :
                AccountPickerDialog dialog = (AccountPickerDialog) target;
                AccountPickerDialog.OnAccountPickedListener listener = dialog.listener;
                // With no listener set, the click does nothing: no account is added and the dialog
                // stays open.
                if (listener != null) {
                    // The listener must be an AccountPickHandler, because the account, activity
                    // and login callback are read from its fields.
                    AccountPickHandler action = (AccountPickHandler) listener;
                    INoorAccount account = action.noorAccount;
                    Activity activity = action.activity;
                    INoorAccount.LoginCallback loginListener = action.callback;
                    Bundle options = new Bundle();
                    options.putString("clientId", account.clientId);
                    options.putString("clientSecret", account.clientSecret);
                    options.putString("scope", account.scope);
                    AccountManager accountManager = account.accountManager;
                    String authTokenType = account.authTokenType;
                    // The inner-class callback is bound to this account, and loginCallback is set
                    // after construction so the result reaches the caller's listener.
                    INoorAccount.AuthCallback callback = account.new AuthCallback(activity);
                    callback.loginCallback = loginListener;
                    // Required features and the Handler are null, so per AccountManager the
                    // callback runs on the main thread.
                    accountManager.addAccount("org.valrito.inoor", authTokenType, null, options, activity, callback, null);
                    dialog.dismiss();
                }
                break;
        }
    }

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
