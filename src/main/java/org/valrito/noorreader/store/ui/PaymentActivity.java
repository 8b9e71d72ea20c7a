/*
 * Runs the purchase flow for a list of series items or for a credit package. With orders in the
 * intent, onCreate runs CreditPaymentTask to request a price list. That task either opens
 * WebPaymentActivity on a credit pre-order URL or, on two specific error codes, shows
 * PaymentFragment. With no orders, the activity shows CreditChargeFragment instead. The fragments
 * call back into onPaymentRequested, onPackageSelected and onPaymentClosed, and the direct path
 * runs DirectPaymentTask, which opens an invoice URL. A SalesResult subscriber, registered at the
 * end of onCreate and unregistered in onDestroy, decides whether to relaunch or finish.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ApiResponse;
import unnamed.BackgroundTask;
import unnamed.CipherStore;
import unnamed.CreditPackage;
import unnamed.MarketOrder;
import unnamed.OrderDetails;
import unnamed.OrderResult;
import unnamed.SeriesItem;
import unnamed.StringChecks;
import unnamed.ToastHelper;

public class PaymentActivity extends FragmentActivity implements PaymentFragment.OnPaymentListener,
        CreditChargeFragment.PaymentInteractionListener, CreditPackageFragment.PackageSelectionListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned in onCreate before any fragment work; the result listener and CreditPaymentTask
     * both use it to swap fragments into fragment_placeholder.
     */
    public FragmentManager fragmentManager;
    /**
     * Taken from the product_type extra, or set to 4 when there are no orders; onPackageSelected
     * also prices packages with type 4, and the result listener compares against 4.
     */
    public int productType;

    /**
     * Subscribed on the main thread so it can start activities and inspect fragments directly; it
     * also receives the cancel result that onActivityResult posts.
     */
    public Object resultListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            // A successful result with sequence 4, while this activity is buying something other
            // than type 4, relaunches the activity with the same extras, so the new instance runs
            // the price request again in its onCreate.
            if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL && result.sequence == 4) {
                if (productType != 4) {
                    startActivity(new Intent(PaymentActivity.this, PaymentActivity.class).putExtras(getIntent().getExtras()));
                    finish();
                    return;
                }
            }
            // Otherwise the activity closes only when the back stack is empty and no fragments
            // are added. A result that arrives while a payment screen is showing leaves the
            // activity open.
            if (fragmentManager.getBackStackEntryCount() == 0 && fragmentManager.getFragments().size() == 0) {
                finish();
            }
        }
    };

    /**
     * Packs the three extras that onCreate reads back; an empty or null list makes the new
     * activity open on credit charging instead.
     */
    public static void start(Context context, ArrayList<SeriesItem> orders, int productType, String orderTitle) {
        context.startActivity(new Intent(context, PaymentActivity.class).putExtra("order_list", orders)
                .putExtra("product_type", productType).putExtra("order_title", orderTitle));
    }

    /**
     * Wraps the package's product id in a one-item order and prices it as type 4 through the
     * direct path, with no progress dialog.
     */
    @Override
    public final void onPackageSelected(CreditPackage creditPackage) {
        ArrayList<SeriesItem> orders = new ArrayList<>();
        orders.add(new SeriesItem(creditPackage.getProductId()));
        int value = creditPackage.getPrice() / 10;

        DirectPaymentTask priceListTask = new DirectPaymentTask(this, orders, 4);
        priceListTask.orderTitle = creditPackage.getTitle();
        priceListTask.execute();
    }

    /**
     * Called by PaymentFragment's buttons: direct payment goes straight to an invoice, and wallet
     * payment first shows the credit charge screen for the same order.
     */
    @Override
    public final void onPaymentRequested(PaymentFragment.PaymentType type, ArrayList<SeriesItem> orderList,
                                         int productType, String orderTitle) {
        switch (type) {
            case DIRECT_PAYMENT:
                DirectPaymentTask priceListTask = new DirectPaymentTask(this, orderList, productType);
                priceListTask.orderTitle = orderTitle;
                priceListTask.executeWithProgress(this, R.string.message_sending);
                break;
            case WALLET_PAYMENT:
                Fragment creditChargeFragment = new CreditChargeFragment();
                Bundle bundle = new Bundle();
                // The list is copied into a new ArrayList so the bundle holds a Serializable list.
                bundle.putSerializable("product", new ArrayList<>(orderList));
                bundle.putInt("product_type", productType);
                bundle.putString("order_title", orderTitle);
                creditChargeFragment.setArguments(bundle);
                // The fragment has not been added yet, so its tag is null here and the back stack
                // entry has no name.
                String tag = creditChargeFragment.getTag();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_placeholder, creditChargeFragment);
                // Adding to the back stack lets Back return to the payment choice, and it keeps
                // the back stack count above zero so the result listener does not finish the
                // activity.
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Bazzar", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // A market purchase answers here. Market billing is not available (its stand-in answers
        // unpaid), so the order is reported as not paid, as a cancelled web payment is.
        List<SeriesItem> orders = (List<SeriesItem>) getIntent().getSerializableExtra("order_list");
        // A missing order list, as in the credit charge path, yields an empty id array rather than
        // an exception.
        int[] productIds = new int[orders == null ? 0 : orders.size()];
        for (int i = 0; i < productIds.length; i++)
            productIds[i] = orders.get(i).getId();
        // This status is not SUCCESSFUL, so the listener skips the relaunch and only finishes if
        // no fragment is showing.
        EventBus.getDefault().post(new SalesResult(productIds, productType, SalesResult.PaymentStatus.APPLICATION_CANCEL));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any transaction that targets fragment_placeholder.
        setContentView(R.layout.activity_payment);
        ReaderApp.applyLocale(this);
        fragmentManager = getSupportFragmentManager();

        ArrayList<SeriesItem> orders = new ArrayList<>();
        List<SeriesItem> opens = (List<SeriesItem>) getIntent().getSerializableExtra("order_list");
        if (opens != null) {
            // Only SeriesItem entries are kept, so a null or foreign extra leads to an empty list
            // and the credit charge branch.
            for (Object serializable : opens) {
                if (serializable instanceof SeriesItem) {
                    orders.add((SeriesItem) serializable);
                }
            }
        }
        MarketOrder marketOrder = (MarketOrder) getIntent().getSerializableExtra("market_order");
        // With at least one order, the wallet price list is requested first, and its answer
        // decides between the web pre-order and the payment choice screen.
        if (orders.size() != 0) {
            productType = getIntent().getIntExtra("product_type", 0);
            String orderTitle = getIntent().getStringExtra("order_title");
            CreditPaymentTask orderRequestTask = new CreditPaymentTask(this, orders, productType);
            orderRequestTask.orderTitle = orderTitle;
            orderRequestTask.executeWithProgress(this, R.string.wait_for_connecting_internet);
        } else {
            // Without orders, only credit charging is offered; the fragment is not on the back
            // stack but stays in the fragment list, which keeps the listener from finishing.
            productType = 4;
            CreditChargeFragment creditChargeFragment = new CreditChargeFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_placeholder, creditChargeFragment);
            fragmentTransaction.commit();
        }
        // Registered last, after the first task or fragment is started.
        EventBus.getDefault().register(resultListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so onDestroy does not throw from here.
        try {
            EventBus.getDefault().unregister(resultListener);
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void onPaymentClosed() {
        finish();
    }

    /**
     * Prices an order for direct (terminal) payment and opens WebPaymentActivity on the invoice
     * form; it holds the context only weakly, so a finished activity can be collected while the
     * request runs.
     */
    public static final class DirectPaymentTask extends BackgroundTask<Void, ApiResponse<OrderDetails>> {
        public WeakReference<Context> activityRef;
        public List<SeriesItem> orders;
        public int productType;
        public String orderTitle;

        public DirectPaymentTask(Context reference, ArrayList<SeriesItem> orderList, int productType) {
            activityRef = new WeakReference<>(reference);
            orders = orderList;
            this.productType = productType;
        }

        @Override
        public final ApiResponse<OrderDetails> doInBackground(Void... params) {
            // A null or empty order list skips the network call and returns null, which
            // onPostExecute reports as an empty list.
            return orders == null || orders.size() == 0 ? null : StoreService.getInstance().getBooksPrice(orders);
        }

        @Override
        public final void onPostExecute(ApiResponse<OrderDetails> response) {
            super.onPostExecute(response);

            // If the context has been collected, the response is dropped without any message.
            if (activityRef.get() != null) {
                if (response == null) {
                    ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, activityRef.get(),
                            activityRef.get().getString(R.string.nothing_in_list)).show();
                } else if (response.hasError()) {
                    // Errors without a message are silently ignored.
                    if (StringChecks.isNotEmpty(response.getErrorMessage())) {
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, activityRef.get(), response.getErrorMessage()).show();
                    }
                } else {
                    // Ids are kept in list order; for example, orders with ids 7 and 9 give {7, 9}
                    // in the product_ids extra.
                    int[] productIds = new int[orders.size()];
                    for (int i = 0; i < orders.size(); i++) {
                        productIds[i] = orders.get(i).getId();
                    }
                    StoreService service = StoreService.getInstance();
                    int orderId = response.getData().orderId;
                    // Order request, sent encrypted in the q query parameter
                    HashMap<String, Object> map = new HashMap<>(6);
                    map.put("ClientId", service.clientId);
                    map.put("ClientSecret", service.clientSecret);
                    map.put("OrderID".toLowerCase(), Integer.toString(orderId));
                    // The {0} placeholder is sent literally, and the type query carries this
                    // task's product type, for example type=4 for a credit package.
                    map.put("ReturnUrl".toLowerCase(), "http://www.resultpayment.example?state={0}&type=" + productType);
                    // The map is serialised with Gson, encrypted, and URI-encoded with '=' left
                    // unescaped.
                    String url = StoreService.serverUrl("https://sales.example/salesform/invoice") + "?q="
                            + Uri.encode(CipherStore.getInstance().encryptString(AppGson.gson.toJson(map)), "=");

                    // WebPaymentActivity receives the order id and price from the response, plus
                    // the title, ids and type from this task, and DIRECT_PAYMENT as the payment
                    // type.
                    Intent intent = new Intent(activityRef.get(), WebPaymentActivity.class).putExtra("url", url)
                            .putExtra("order_id", response.getData().orderId).putExtra("order_title", orderTitle)
                            .putExtra("product_ids", productIds).putExtra("order_price", response.getData().price)
                            .putExtra("product_type", productType)
                            .putExtra("payment_type", PaymentFragment.PaymentType.DIRECT_PAYMENT);
                    activityRef.get().startActivity(intent);
                }
            }
        }
    }

    /**
     * Requests a wallet price list for the order; unlike DirectPaymentTask, it holds the
     * PaymentActivity itself because it needs its fragmentManager.
     */
    public static final class CreditPaymentTask extends BackgroundTask<Void, ApiResponse<OrderResult>> {
        public WeakReference<PaymentActivity> activityRef;
        public List<SeriesItem> orders;
        public int productType;
        public String orderTitle;

        public CreditPaymentTask(PaymentActivity reference, ArrayList<SeriesItem> orderList, int productType) {
            activityRef = new WeakReference<>(reference);
            orders = orderList;
            this.productType = productType;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final ApiResponse<OrderResult> doInBackground(Void... params) {
            return orders == null || orders.size() == 0 ? null : StoreService.getInstance().getPriceList(orders);
        }

        @Override
        public final void onPostExecute(ApiResponse<OrderResult> response) {
            super.onPostExecute(response);

            if (activityRef.get() != null) {
                if (response == null) {
                    ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, activityRef.get(),
                            activityRef.get().getString(R.string.nothing_in_list)).show();
                } else if (response.hasError()) {
                    // On error codes -1 and -11 the response still carries an OrderResult, which
                    // PaymentFragment needs for its price and credit lines; any other error only
                    // shows its message, if there is one.
                    if (response.getErrorCode() == -1 || response.getErrorCode() == -11) {
                        // Let the user choose how to pay for the order
                        PaymentActivity activity = activityRef.get();
                        Fragment paymentFragment = new PaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_credit_info", response.getData());
                        bundle.putSerializable("order_list", new ArrayList<>(orders));
                        bundle.putInt("product_type", productType);
                        bundle.putString("order_title", orderTitle);
                        paymentFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = activity.fragmentManager.beginTransaction();
                        // Replaced without a back stack entry, so the payment choice stays in the
                        // fragment list until the activity finishes.
                        fragmentTransaction.replace(R.id.fragment_placeholder, paymentFragment);
                        fragmentTransaction.commit();
                    } else if (StringChecks.isNotEmpty(response.getErrorMessage())) {
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, activityRef.get(), response.getErrorMessage()).show();
                    }
                } else {
                    int[] productIds = new int[orders.size()];
                    for (int i = 0; i < orders.size(); i++) {
                        productIds[i] = orders.get(i).getId();
                    }
                    StoreService service = StoreService.getInstance();
                    // Same request map as the direct path, but built from the OrderResult
                    // accessors and sent to the CreditPreOrder form with its own return URL.
                    int orderId = response.getData().getOrderId();
                    // Order request, sent encrypted in the q query parameter
                    HashMap<String, Object> map = new HashMap<>(6);
                    map.put("ClientId", service.clientId);
                    map.put("ClientSecret", service.clientSecret);
                    map.put("OrderID".toLowerCase(), Integer.toString(orderId));
                    map.put("ReturnUrl".toLowerCase(), "http://www.resultcreditpayment.example?state={0}&type=" + productType);
                    String url = StoreService.serverUrl("https://sales.example/salesform/CreditPreOrder") + "?q="
                            + Uri.encode(CipherStore.getInstance().encryptString(AppGson.gson.toJson(map)), "=");

                    // The extras mirror the direct path except that the payment type is
                    // WALLET_PAYMENT.
                    Intent intent = new Intent(activityRef.get(), WebPaymentActivity.class).putExtra("url", url)
                            .putExtra("order_id", response.getData().getOrderId()).putExtra("order_title", orderTitle)
                            .putExtra("product_ids", productIds).putExtra("order_price", response.getData().getPrice())
                            .putExtra("product_type", productType)
                            .putExtra("payment_type", PaymentFragment.PaymentType.WALLET_PAYMENT);
                    activityRef.get().startActivity(intent);
                }
            }
        }
    }
}
