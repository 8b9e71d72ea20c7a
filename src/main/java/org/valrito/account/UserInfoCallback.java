/*
 * Stores a fetched user profile for an account and tells the rest of the app it changed. On
 * success it writes the profile as JSON and clears the changed flag. It posts a
 * ProfileChangedEvent and then asks the account service to reload the avatar. Failures report the
 * user_data_not_received message only when a callback is set. Failures include an unsuccessful
 * response, a null body or a network error.
 */
package org.valrito.account;

import android.accounts.Account;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AuthCallback;
import unnamed.UserInfo;

public final class UserInfoCallback implements Callback<UserInfo> {

    public final Account account;
    public final AuthCallback callback;
    public final INoorAccount noorAccount;

    public UserInfoCallback(INoorAccount noorAccount, Account account) {
        this.noorAccount = noorAccount;
        this.account = account;
        this.callback = null;
    }

    @Override
    public void onResponse(Call<UserInfo> call, Response<UserInfo> result) {
        if (!result.isSuccessful() || result.body() == null) {
            if (callback != null) callback.onFailure(noorAccount.context.getString(R.string.user_data_not_received));
            return;
        }
        UserInfo userInfo = result.body();
        // The check is on whether any current account exists, not on the account passed in; when
        // it holds, that account's cached avatar entry is removed.
        if (noorAccount.currentAccount != null) {
            noorAccount.accountManager.setUserData(account, "userAvatar", null);
        }
        noorAccount.accountManager.setUserData(account, "userInfo", INoorService.gson.toJson(userInfo));
        // Stored profile JSON is now up to date, so the changed marker is removed.
        noorAccount.accountManager.setUserData(account, "userInfoHasChanged", null);
        EventBus.getDefault().post(new INoorAccount.ProfileChangedEvent());
        // Runs after the new profile is stored, so the avatar load sees the fresh user data.
        noorAccount.loadAvatar(account);
        if (callback != null) callback.onSuccess(userInfo);
    }

    @Override
    public void onFailure(Call<UserInfo> call, Throwable throwable) {
        if (callback != null) callback.onFailure(noorAccount.context.getString(R.string.user_data_not_received));
    }
}
