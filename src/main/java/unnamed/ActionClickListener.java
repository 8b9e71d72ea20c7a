package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import org.valrito.account.AccountPickerDialog;
import org.valrito.account.INoorAccount;
import org.valrito.account.NewAccountAction;

/**
 * One click listener for two targets chosen by kind. 0 clears a ClearableInput; any other value
 * starts account creation from an AccountPickerDialog.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0 :
                ClearableInput input = (ClearableInput) target;
                EditText editText = input.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    // onTextCleared runs whenever the EditText exists, even if getText returned
                    // null.
                    if (text != null) { text.clear(); }
                    input.onTextCleared();
                }
                break;
            default :
                AccountPickerDialog dialog = (AccountPickerDialog) target;
                AccountPickerDialog.Listener listener = dialog.listener;
                // Without a listener, the click does nothing and the dialog stays open.
                if (listener != null) {
                    NewAccountAction action = (NewAccountAction) listener;
                    INoorAccount account = action.account;
                    Activity activity = action.activity;
                    INoorAccount.LoginListener loginListener = action.loginListener;
                    // The client fields reach the account authenticator through the addAccount
                    // options bundle.
                    Bundle options = new Bundle();
                    options.putString("clientId", account.clientId);
                    options.putString("clientSecret", account.clientSecret);
                    options.putString("scope", account.scope);
                    AccountManager accountManager = account.accountManager;
                    String authTokenType = account.authTokenType;
                    INoorAccount.AddAccountCallback callback = account.new AddAccountCallback(activity);
                    callback.listener = loginListener;
                    // addAccount is asynchronous and reports to callback later, so the dialog is
                    // dismissed without waiting.
                    accountManager.addAccount("org.valrito.inoor", authTokenType, null, options, activity, callback, null);
                    dialog.dismiss();
                }
                break;
        }
    }

    public ActionClickListener(int encoded, Object target) {
        this.kind = encoded;
        this.target = target;
    }
}
