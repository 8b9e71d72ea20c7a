package org.valrito.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.ArrayList;

import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;

import unnamed.ApiResult;
import unnamed.OrderDetails;
import unnamed.SeriesItem;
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

    /**
     * Buys the plan (only tests may pay), as the payment screens order it and ask its status after
     * the bank page, and fetches the subscription, the trusted clock set as a sync leaves it.
     */
    public static void subscribe(int plan) throws Exception {
        TestServer.setPaid(true);
        ArrayList<SeriesItem> order = new ArrayList<>();
        order.add(new SeriesItem(plan));
        ApiResult<OrderDetails> priced = StoreService.getInstance().getBooksPrice(order);
        StoreService.getInstance().getOrder(priced.getData().orderId);
        TimeSource.cacheClient.save(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Subscription subscription = Subscription.getInstance();
        subscription.refresh(null);
        Wait.until(() -> subscription.isSubscribed() && subscription.fetchTask.getStatus() == AsyncTask.Status.FINISHED);
    }
}
