/*
 * Keeps the visitor's subscription state in one shared object, caching the last server answer and
 * the derived status in the "subscription" preferences so the state survives restarts. The
 * constructor restores the cache and re-derives the status. refresh runs a fetch task whose result
 * replaces the cached info before updateStatus recomputes the status. Every change of status is
 * saved and posted on the default EventBus as a StatusChangedEvent. checkAccess turns the current
 * status into a prompt and a yes/no answer.
 */
package org.valrito.noorreader.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.ui.SubscriptionListBuyActivity;

import unnamed.ApiResponse;
import unnamed.BackgroundTask;
import unnamed.DialogHelper;
import unnamed.Event;
import unnamed.RefreshCallback;
import unnamed.TimeSource;

final public class Subscription {

    /**
     * Posted only when updateStatus sees a different status; handled starts false for subscribers
     * to set.
     */
    public static final class StatusChangedEvent {
        public Status status;
        public boolean handled;

        public StatusChangedEvent(Status status) {
            this.status = status;
            handled = false;
        }
    }

    public enum Status {
        NOT_SUBSCRIBED,
        SUBSCRIBED,
        SUBSCRIPTION_EXPIRED,
        SUBSCRIPTION_VIOLATED;

        // A null current date means the trusted time is not available.
        static public Status fromInfo(Event info, Date current) {
            if (info == null)
                return Status.NOT_SUBSCRIBED;
            if ((info.getEndDate().getTime() - info.getServerDateTime().getTime()) < 0)
                return Status.SUBSCRIPTION_EXPIRED;
            if (current == null) {
                return Status.SUBSCRIPTION_VIOLATED;
            } else if ((info.getEndDate().getTime() - current.getTime()) < 0)
                return Status.SUBSCRIPTION_EXPIRED;
            else
                return Status.SUBSCRIBED;
        }
    }

    /**
     * Created lazily by the synchronized getInstance so concurrent first calls share one object.
     */
    static public Subscription instance;
    public SharedPreferences preferences;
    public Status status;
    public Event  subscriptionInfo;

    /**
     * Holds only the most recent task; each refresh replaces it.
     */
    public SubscriptionFetchTask fetchTask;


    synchronized static public Subscription getInstance() {
        if (instance == null)
            instance = new Subscription();
        return instance;
    }

    static public void startSubscriptionActivity(Context context) {
        // The purchase screen opens only if ensureLoggedIn returns true.
        if (INoorAccount.getInstance().ensureLoggedIn(context))
            context.startActivity(new Intent(context, SubscriptionListBuyActivity.class));
    }


    public Subscription() {
        preferences = ReaderApp.appContext.getSharedPreferences("subscription", Context.MODE_PRIVATE);

        // If either read throws, for example when no stored name matches a constant, status falls
        // back to NOT_SUBSCRIBED. The subscriptionInfo keeps whatever was assigned before the
        // throw.
        try {
            subscriptionInfo = (Event) AppGson.gson.fromJson(preferences.getString("subscription_info", ""), Event.class);
            status = Status.valueOf(preferences.getString("status", ""));
        } catch (Exception ex) {
            status = Status.NOT_SUBSCRIBED;
        }

        // Re-derives the status from the restored info and the current time, so a cached
        // SUBSCRIBED can become EXPIRED on startup.
        updateStatus();
    }

    /**
     * Does nothing without a visitor id. Only one fetch runs at a time: a call made while a task
     * is pending or running queues its own fetch (AsyncTask's serial executor), which asks after
     * whatever changed since the one under way was sent and calls its callback.
     */
    final public void refresh(RefreshCallback callback) {
        if (INoorAccount.getInstance().hasVisitorId()) {
            fetchTask = new SubscriptionFetchTask();
            if (callback != null) {
                fetchTask.callback = callback;
            }
            fetchTask.execute();
        }
    }

    final public Status updateStatus() {

        // Any exception leaves status as it was and returns it unchanged. commit writes
        // synchronously before the event is posted.
        try {
            Status s = Status.fromInfo(subscriptionInfo, TimeSource.isInitialized() ? TimeSource.getCurrentDate() : null);

            if (status != s) {
                preferences.edit().putString("status", s.name()).commit();
                status = s;
                EventBus.getDefault().post(new StatusChangedEvent(status));
            }
        } catch (Exception ignore) {
        }
        return status;
    }

    final public boolean isSubscribed() {
        return status == Status.SUBSCRIBED;
    }

    /**
     * Returns true only for SUBSCRIBED. Every other status shows a dialog and returns false, and
     * only the two confirm dialogs offer the purchase screen.
     */
    final public boolean checkAccess(final Context context) {
        switch (status) {
            case NOT_SUBSCRIBED:
                DialogHelper.showConfirmDialog(context, R.string.message_not_subscribed, R.string.subscribe,
                               new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       if (which == DialogInterface.BUTTON_POSITIVE)
                                           startSubscriptionActivity(context);
                                   }
                               }
                              );
                break;
            case SUBSCRIPTION_EXPIRED:
                DialogHelper.showConfirmDialog(context, R.string.message_subscription_expired, R.string.subscribe,
                               new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       if (which == DialogInterface.BUTTON_POSITIVE)
                                           startSubscriptionActivity(context);
                                   }
                               }
                              );
                break;
            case SUBSCRIPTION_VIOLATED:
                DialogHelper.showMessageDialog(context, context.getString(R.string.message_subscription_violated), null
                              );
                break;
            default:
                return true;
        }
        return false;
    }

    final public class SubscriptionFetchTask extends BackgroundTask<Void, ApiResponse<Event>> {

        @Override
        public final ApiResponse<Event> doInBackground(Void... params) {

            StoreService storeService = StoreService.getInstance();
            // A guest token is ensured before the visitor id and the client credentials are read
            // for the form.
            storeService.ensureGuestToken();

            Map<String, Object> fields = new HashMap<String, Object>(6);
            fields.put("VisitorId", storeService.getVisitorId(true));
            fields.put("ClientId", storeService.clientId);
            fields.put("ClientSecret", storeService.clientSecret);


            return StoreService.toResult(storeService.contentApi.getMySubscriptionCredit(fields));
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(ApiResponse<Event> result) {
            // On error the previous cached info is kept, but the status is still recomputed, so a
            // subscription can still expire by time alone.
            if (!result.hasError()) {
                subscriptionInfo = result.getData();
                preferences.edit().putString("subscription_info", AppGson.gson.toJson(subscriptionInfo)).commit();
            }
            updateStatus();

            super.onPostExecute(result);
        }
    }

}
