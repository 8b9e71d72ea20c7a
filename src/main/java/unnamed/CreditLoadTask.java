/*
 * Background task that fetches the person's credit from the store service. On completion it saves
 * the credit amount and expiry date into the app configuration and posts a CreditEvent on the
 * default EventBus. When the response reports an error, the event carries null and nothing is
 * saved, so subscribers must handle a null CreditInfo.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.StoreService;

public final class CreditLoadTask extends BackgroundTask {
    @Override
    public final Object doInBackground(Object[] params) {
        ApiResponse personInfo = StoreService.getInstance().getPersonInfo();
        // Any error yields null, and onPostExecute turns that null into an empty event.
        if (!personInfo.hasError()) {
            return (CreditInfo) personInfo.getData();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        CreditInfo credit = (CreditInfo) result;
        // The superclass hook runs before the configuration writes and the event post.
        super.onPostExecute(credit);
        if (credit != null) {
            Configuration.getInstance().setConfigValue(ConfigKey.CURRENT_CREDIT, credit.getCredit());
            Configuration.getInstance().setConfigValue(ConfigKey.CREDIT_EXPIRE_DATE, credit.getExpireDate());
            EventBus.getDefault().post(new CreditEvent(credit));
        } else {
            EventBus.getDefault().post(new CreditEvent(null));
        }
    }

    /**
     * The credit loaded, null when the load failed.
     */
    public static final class CreditEvent {
        private final CreditInfo creditInfo;

        public CreditEvent(CreditInfo creditInfo) {
            this.creditInfo = creditInfo;
        }

        public CreditInfo getCreditInfo() {
            return creditInfo;
        }
    }
}
