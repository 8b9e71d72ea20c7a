package org.valrito.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.SystemClock;

import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.store.Subscription;

import unnamed.TimeSource;
import unnamed.UserInfo;

/** A signed-in user and a paid subscription, as the sign-in and the purchase leave them. */
public final class Accounts {

    private Accounts() {
    }

    /** An account as a sign-in leaves it on the device (user info, token, visitor id), made current. */
    public static Account signIn(String name) {
        INoorAccount noor = INoorAccount.getInstance();
        Account account = new Account(name, "org.valrito.inoor");
        AccountManager manager = noor.accountManager;
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, noor.authTokenType, "token-" + name);
        manager.setUserData(account, "userInfo", INoorService.gson.toJson(INoorService.gson.fromJson("{\"preferred_username\":\""
                + name + "\",\"name\":\"" + name + " N\",\"email\":\"" + name + "@example.org\"}", UserInfo.class)));
        manager.setUserData(account, "visitorId", "v-" + name);
        noor.selectAccount(name, false);
        return account;
    }

    /** Buys a subscription (only tests may pay) and fetches it, the trusted clock set as a sync leaves it. */
    public static void subscribe() throws Exception {
        TestServer.setPaid(true);
        TimeSource.cacheClient.save(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Subscription.getInstance().refresh(null);
        Wait.until(() -> Subscription.getInstance().isSubscribed());
    }
}
