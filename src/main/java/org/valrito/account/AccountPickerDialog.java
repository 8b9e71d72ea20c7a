/*
 * Builds a clickable row for each device account of one type, showing the stored display name when
 * there is one and the account name always. Every row shares one click listener. It reads the
 * Account back from the tapped row's tag and passes it to the handler's login with that handler's
 * activity and callback. The handler comes from the constructor. A touch outside the dialog, or a
 * cancel, closes it without a login.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.ActionClickListener;
import unnamed.DialogCancelListener;
import unnamed.FontApplier;
import unnamed.FontCache;
import unnamed.FontStyleable;
import unnamed.UserInfo;

/**
 * Lists every account of type "org.valrito.inoor" on the device. Tapping one starts login for it and
 * closes the dialog.
 */
public final class AccountPickerDialog extends Dialog {

    /**
     * Declared as the method-less interface but cast back to AccountPickHandler on click; when it
     * is null, taps on rows do nothing.
     */
    public OnAccountPickedListener listener;
    public View dialogView;
    /**
     * One instance serves every row; the row's tag, not the listener, identifies which account was
     * chosen.
     */
    public AccountClickListener itemClickListener = new AccountClickListener();
    public LinearLayout accountsLayout;

    public AccountPickerDialog(Context context, AccountPickHandler listener) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        this.listener = listener;
        setOnCancelListener(new DialogCancelListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(dialogView = LayoutInflater.from(getContext()).inflate(org.valrito.noorreader.R.layout.account_picker_dialog, null));
        FontApplier.applyTypeface(dialogView, FontCache.getInstance().getTypeface(getContext(), "assets://fonts/IranSansLight.ttf"));
        dialogView.findViewById(org.valrito.noorreader.R.id.btn_signUp).setOnClickListener(new ActionClickListener(1, this));
        accountsLayout = dialogView.findViewById(org.valrito.noorreader.R.id.accounts_layout);
        // Empties the container before rows are added, so it holds only the accounts found below.
        accountsLayout.removeAllViews();
        AccountManager accountManager = AccountManager.get(getContext());
        // The null check below guards the loop; an empty array simply leaves the list empty.
        Account[] accounts = accountManager.getAccountsByType("org.valrito.inoor");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (accounts != null) {
            for (Account account : accounts) {
                View accountItem = inflater.inflate(org.valrito.noorreader.R.layout.account_item_view, accountsLayout, false);
                FontApplier.applyTypeface(accountItem, FontCache.getInstance().getTypeface(getContext(), "assets://fonts/IranSansLight.ttf"));
                // The shared click listener recovers the account from this tag, so each row must
                // carry its own Account.
                accountItem.setTag(account);
                accountItem.setOnClickListener(itemClickListener);
                // The stored "userInfo" value is JSON; when it is absent, Gson yields null and the
                // name line is hidden, leaving only the account name.
                UserInfo userInfo = INoorService.gson.fromJson(accountManager.getUserData(account, "userInfo"), UserInfo.class);
                TextView textName = accountItem.findViewById(org.valrito.noorreader.R.id.txt_name);
                if (userInfo != null) {
                    textName.setText(userInfo.getDisplayName());
                    textName.setVisibility(View.VISIBLE);
                } else {
                    textName.setVisibility(View.GONE);
                }
                TextView textUsername = accountItem.findViewById(org.valrito.noorreader.R.id.txt_username);
                textUsername.setText(account.name);
                ImageView imgAvatar = accountItem.findViewById(org.valrito.noorreader.R.id.img_avatar);
                // Every row gets the same fixed avatar image, whatever the account.
                imgAvatar.setImageResource(org.valrito.noorreader.R.drawable.ic_male);
                accountsLayout.addView(accountItem);
            }
        }
        ImageView imgInoor = findViewById(org.valrito.noorreader.R.id.img_inoor_logo);
        imgInoor.setImageDrawable(FontStyleable.loadDrawable(getContext(), org.valrito.noorreader.R.drawable.ic_inoor));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismisses on an outside touch and reports the event as not consumed; all other events
        // keep the default dialog handling.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Starts the login before dismissing, so the handler's activity and callback take over once
     * the dialog is gone.
     */
    private class AccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Account account = (Account) v.getTag();
                // the listener is always the handler passed to the constructor
                AccountPickHandler handler = (AccountPickHandler) listener;
                handler.noorAccount.startLogin(handler.activity, account, handler.callback);
                dismiss();
            }
        }
    }

    /**
     * Declares no methods and only serves as the type of the stored listener.
     */
    public interface OnAccountPickedListener {
    }

}
