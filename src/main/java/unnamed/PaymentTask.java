/*
 * Background task whose integer result chooses what to do next. A result of 1 opens
 * WebPaymentActivity with a store payment URL built from the account user name, credentials and a
 * return address. A result of -500 shows a retry-connection toast, and any other result shows a
 * generic connection-failure toast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.noorreader.store.StoreService;

public final class PaymentTask extends BackgroundTask<Void, Integer> {
    public Context context;

    public PaymentTask(Context context) {
        this.context = context;
    }

    @Override
    public final Integer doInBackground(Void... params) {
        return 1;
    }

    @Override
    public final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        switch (result) {
            case 1:
                Intent result_ = new Intent(context, WebPaymentActivity.class);
                StoreService service = StoreService.getInstance();
                // RequestParams is an inner class of StoreService, so it is created through the
                // service instance.
                StoreService.RequestParams params = service.new RequestParams();
                params.putCredentials();
                params.putParam(INoorAccount.getInstance().userName, "InoorUserID");
                params.putCredentials();
                // The parameter name is the lowercased form, "returnurl".
                String param = "ReturnUrl".toLowerCase();
                params.putParam("http://www.callback.example?state={0}", param);
                // buildUrl combines the payment endpoint with the collected parameters.
                String url = StoreService.buildUrl("http://store.example:80/salesform/codechargepayment", params);
                // WebPaymentActivity receives the address under the "url" extra.
                result_.putExtra("url", url);
                context.startActivity(result_);
                break;
            case -500:
                ToastHelper.getInstance().makeToastFromResource(R.string.internet_connection_failed_retry, Toast.LENGTH_SHORT, context).show();
                break;
            default:
                ToastHelper.getInstance().makeToastFromResource(R.string.connection_fail, Toast.LENGTH_SHORT, context).show();
                break;
        }

    }
}
