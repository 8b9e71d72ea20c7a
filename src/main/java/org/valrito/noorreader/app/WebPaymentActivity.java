/*
 * Shows a payment page in a WebView and reports the outcome. onCreate reads the order from intent
 * extras, sizes the window to the full width and 7/8 of the screen height, and loads the url with
 * PaymentWebViewClient attached. handlePaymentStatus refreshes credit or subscription on success,
 * posts a SalesResult on EventBus for any non-null status, and shows the status message. Pressing
 * back asks for confirmation. On yes, PaymentStatusTask checks the order on the server and feeds
 * its answer into handlePaymentStatus.
 */
package org.valrito.noorreader.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import org.valrito.noorreader.R;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.PaymentFragment;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.EventBus;

import unnamed.ApiResponse;
import unnamed.BackgroundTask;
import unnamed.CreditLoadTask;
import unnamed.DialogHelper;
import unnamed.OrderStatus;
import unnamed.PaymentWebViewClient;
import unnamed.StringChecks;
import unnamed.ToastHelper;

public class WebPaymentActivity extends Activity {
    public static final int NO_FLAG = 0;


    public String url = "";
    public int orderId;
    public int[] productIds;
    public int productType = 0;

    public PaymentFragment.PaymentType paymentType;

    public WebView webView;

    public LoadingMaster loadingView;

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs ReaderApp.applyLocale again after each configuration change, as onCreate does.
        ReaderApp.applyLocale(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApp.applyLocale(this);

        // LoadingMaster becomes the window content and the webview layout is placed inside it,
        // which is why findViewById finds the WebView below.
        loadingView = new LoadingMaster(this);
        setContentView(loadingView);
        loadingView.setContentView(R.layout.webview_activity);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // For a 1080x1920 screen the window becomes 1080x1680.
        getWindow().setLayout(width, height * 7 / 8);

        url = getIntent().getStringExtra("url");
        // A missing order_id gives 0, which later stops the back button from checking the order.
        orderId = getIntent().getIntExtra("order_id", 0);
        String orderTitle = getIntent().getStringExtra("order_title");
        productIds = getIntent().getExtras().getIntArray("product_ids");
        int orderPrice = getIntent().getIntExtra("order_price", 0);
        productType = getIntent().getIntExtra("product_type", 0);
        // Null when the extra is absent; handlePaymentStatus checks for that.
        paymentType = (PaymentFragment.PaymentType) getIntent().getSerializableExtra("payment_type");

        webView = findViewById(R.id.webView);
        webView.setVisibility(View.INVISIBLE);


        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new PaymentWebViewClient(this));
    }

    /**
     * Asks StoreService for the order in the background. It yields true only when the call
     * succeeds and the order state is 4; any error response yields false.
     */
    public final class PaymentStatusTask extends BackgroundTask<Void, Boolean> {

        public int orderId;

        public PaymentStatusTask(int orderId) {
            this.orderId = orderId;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            ApiResponse<OrderStatus> response = StoreService.getInstance().getOrder(orderId);
            if (response.hasError())
                return false;

            int statusCode = response.getData().state;
            // order state 4 means the order is paid
            if (statusCode == 4)
                return true;
            else return false;
        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // false maps to APPLICATION_CANCEL, so an unpaid order and a failed lookup are
            // reported the same way.
            handlePaymentStatus(success ? SalesResult.PaymentStatus.SUCCESSFUL
                    : SalesResult.PaymentStatus.APPLICATION_CANCEL);
        }
    }

    public final void handlePaymentStatus(SalesResult.PaymentStatus status) {
        if (status == null)
            return;

        // Only SUCCESSFUL triggers a reload. Every status, successful or not, then reaches the
        // event and toast below.
        switch (status) {
            case SUCCESSFUL:
                if (paymentType != null) {
                    switch (paymentType) {
                    }
                }
                // product type 4 reloads the credit, 5 refreshes the subscription
                if (productType == 4) {
                    new CreditLoadTask().execute();
                } else if (productType == 5) {
                    Subscription.getInstance().refresh(null);
                }
        }
        // SalesResult carries the product ids and type read from the intent, so subscribers can
        // tell which purchase the status belongs to.
        EventBus.getDefault().post(new SalesResult(productIds, productType, status));

        String message = status.getMessage();
        if (StringChecks.isNotEmpty(message)) {
            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, WebPaymentActivity.this, message).show();
        }
    }

    @Override
    public final void onBackPressed() {
        String exitMessage = getString(R.string.exit_payment_page);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The status check is started just before the activity closes, so its
                        // result is handled after the page is gone.
                        if (orderId > 0) {
                            (new PaymentStatusTask(orderId)).execute();
                        }
                        WebPaymentActivity.super.onBackPressed();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                }
            }
        };

        // The same listener handles both buttons and tells them apart by which.
        DialogHelper.showConfirmDialog(this, "", exitMessage, listener, listener);
    }
}
