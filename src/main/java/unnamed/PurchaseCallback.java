package unnamed;

import android.view.View;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.Subscription;

/**
 * The store's answer to activating a free plan (a plan page's buy button): on success the
 * subscription is fetched again and the activation is posted like a finished payment of
 * product type 5, which closes the plan screens; an error is shown.
 */
public final class PurchaseCallback implements ResultCallback {
    public final ProductInfo product;

    public PurchaseCallback(View.OnClickListener button, ProductInfo product) {
        this.product = product;
    }

    @Override
    public final void onResult(Object result) {
        ApiResponse response = (ApiResponse) result;
        if (response == null || response.hasError()) {
            String message = response == null || StringChecks.isEmpty(response.getErrorMessage())
                    ? ReaderApp.appContext.getString(R.string.connection_fail) : response.getErrorMessage();
            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, ReaderApp.appContext, message).show();
            return;
        }
        Subscription.getInstance().refresh(null);
        EventBus.getDefault().post(new SalesResult(new int[]{product.getId()}, 5, SalesResult.PaymentStatus.SUCCESSFUL));
    }
}
