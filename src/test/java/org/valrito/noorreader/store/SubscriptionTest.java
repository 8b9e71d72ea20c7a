/*
 * Robolectric tests of the Subscription singleton's access check, each run under a signed-in test
 * account with a plain Activity as the dialog host. Without a plan, the check fails and its dialog
 * leads to the plan list and then to a payment intent. A bought plan passes the check. A stored
 * record whose end lies before its fetch time loads as expired.
 */
package org.valrito.noorreader.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.store.ui.SubscriptionListBuyActivity;
import org.valrito.testing.Accounts;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.SeriesItem;

/** The subscription: its check of access, its purchase and its status. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void signIn() {
        // Each test starts signed in and gets a new host for the dialogs the check shows.
        Accounts.signIn("subscriber");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void withoutASubscriptionAccessLeadsToBuyingOne() throws Exception {
        // The check returns false and shows the not-subscribed dialog on the host.
        assertFalse(Subscription.getInstance().checkAccess(host));
        assertEquals(host.getString(R.string.message_not_subscribed), Views.dialogMessage());
        Views.press(DialogInterface.BUTTON_POSITIVE);
        Intent start = Shadows.shadowOf(app).getNextStartedActivity();
        SubscriptionListBuyActivity plans = Robolectric.buildActivity(SubscriptionListBuyActivity.class, start).setup().get();
        // Waits for the two plan rows to be bound; the wait's result is not asserted, but the row
        // lookup below needs position 0 to be bound.
        Wait.until(() -> plans.subscriptionRecycler.getChildCount() == 2);
        RecyclerView.ViewHolder row = plans.subscriptionRecycler.findViewHolderForAdapterPosition(0);
        assertEquals("سی روز خواندن بی‌حد", ((TextView) row.itemView.findViewById(R.id.txt_description)).getText().toString());
        row.itemView.findViewById(R.id.btn_submit).performClick();
        Intent pay = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // Product type 5 and an order list whose first item has the plan's id, 7001.
        assertEquals(5, pay.getIntExtra("product_type", 0));
        assertEquals(7001, ((List<SeriesItem>) pay.getSerializableExtra("order_list")).get(0).getId());
    }

    @Test
    public void aPaidSubscriptionGivesAccess() throws Exception {
        Accounts.signIn("subscriber2");   // the server keeps what its users bought
        // Buys plan 7001, the same plan the purchase test offers.
        Accounts.subscribe(7001);
        assertTrue(Subscription.getInstance().checkAccess(host));
        SubscriptionListBuyActivity plans = Robolectric.buildActivity(SubscriptionListBuyActivity.class).setup().get();
        // With an active plan, the plan list shows a dialog whose positive button closes that
        // screen.
        Views.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(plans.isFinishing());
    }

    @Test
    public void aRecordThatEndedBeforeItWasFetchedHasExpired() {
        // Dropping the singleton makes getInstance build a new one, which loads the record stored
        // below.
        Subscription.instance = null;
        // The stored record's end date lies before its server time, so the status computed from it
        // is expired.
        host.getSharedPreferences("subscription", 0).edit().putString("subscription_info", "{\"Title\":\"t\",\"StartDate\":"
                + "\"2020-01-01 00:00:00\",\"EndDate\":\"2020-02-01 00:00:00\",\"ServerDateTime\":\"2020-03-01 00:00:00\"}").commit();
        assertEquals(Subscription.Status.SUBSCRIPTION_EXPIRED, Subscription.getInstance().status);
        assertFalse(Subscription.getInstance().checkAccess(host));
        // An expired plan shows its own message instead of the not-subscribed one.
        assertEquals(host.getString(R.string.message_subscription_expired), Views.dialogMessage());
    }
}
