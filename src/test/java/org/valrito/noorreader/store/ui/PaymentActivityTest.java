package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.testing.Accounts;
import org.valrito.testing.TestServer;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.BookSeries;
import unnamed.SeriesItem;

/** Paying for an order whose price the credit doesn't cover: on the bank page, or by charging credit. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Results results = new Results();

    /** Hears the payment's result (a class of its own: JUnit reads the test class's annotations before Robolectric's sandbox is ready). */
    public static final class Results {
        SalesResult result;

        @Subscribe
        public void onEvent(SalesResult result) {
            this.result = result;
        }
    }

    /** The next screen the app starts, built from its intent. */
    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Wait.until(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A signed-in user orders book 5002 (25,000 toman; no credit) and is offered the ways to pay. */
    private PaymentActivity order(String user) throws InterruptedException {
        Accounts.signIn(user);   // one a test, as the server keeps what its users bought
        EventBus.getDefault().register(results);
        ArrayList<SeriesItem> orders = new ArrayList<>();
        orders.add(new SeriesItem(5002));
        PaymentActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), orders, 1, "order");
        PaymentActivity payment = next(PaymentActivity.class);
        Wait.until(() -> payment.findViewById(R.id.terminal_btn) != null);
        return payment;
    }

    /** The user leaves the payment page; the app asks the store whether the order was paid. */
    private SalesResult.PaymentStatus leave(WebPaymentActivity page) throws InterruptedException {
        results.result = null;
        page.onBackPressed();
        Views.press(DialogInterface.BUTTON_POSITIVE);
        Wait.until(() -> results.result != null);
        assertTrue(page.isFinishing());
        return results.result.paymentStatus;
    }

    @Test
    public void theBankPageReportsWhatTheStoreSays() throws Exception {
        PaymentActivity payment = order("buyer");
        assertTrue(((TextView) payment.findViewById(R.id.credit_needed)).getText().toString().contains("25,000"));
        payment.findViewById(R.id.terminal_btn).performClick();
        WebPaymentActivity page = next(WebPaymentActivity.class);
        assertTrue(page.url, page.url.contains("/salesform/invoice?q="));
        assertEquals(SalesResult.PaymentStatus.APPLICATION_CANCEL, leave(page));
        assertTrue(results.result.containsId(5002));
        assertFalse(payment.isFinishing());

        payment.findViewById(R.id.terminal_btn).performClick();
        page = next(WebPaymentActivity.class);
        TestServer.setPaid(true);
        assertEquals(SalesResult.PaymentStatus.SUCCESSFUL, leave(page));
        // the paid order's book is the buyer's, and no other
        assertTrue(((BookSeries) StoreService.getInstance().getBookDetail("1002", false).getData()).isPurchased());
        assertFalse(((BookSeries) StoreService.getInstance().getBookDetail("1003", false).getData()).isPurchased());
    }

    @Test
    public void aPaidCreditChargePricesTheOrderAgain() throws Exception {
        PaymentActivity payment = order("charger");
        payment.findViewById(R.id.wallet_btn).performClick();
        Wait.until(() -> payment.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) payment.findViewById(R.id.recycler_view)).getChildCount() == 2);
        ((RecyclerView) payment.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        WebPaymentActivity page = next(WebPaymentActivity.class);
        assertEquals(4, page.productType);
        TestServer.setPaid(true);
        assertEquals(SalesResult.PaymentStatus.SUCCESSFUL, leave(page));
        Intent again = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(5002, ((List<SeriesItem>) again.getSerializableExtra("order_list")).get(0).getId());
        assertTrue(payment.isFinishing());
        // the charged credit now covers the order: it is paid from credit, on the store's page
        Robolectric.buildActivity(PaymentActivity.class, again).setup();
        page = next(WebPaymentActivity.class);
        assertTrue(page.url, page.url.contains("/salesform/CreditPreOrder?q="));
        assertEquals(SalesResult.PaymentStatus.SUCCESSFUL, leave(page));
    }
}
