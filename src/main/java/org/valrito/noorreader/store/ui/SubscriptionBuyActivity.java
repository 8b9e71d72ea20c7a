/*
 * Shows subscription plans for purchase, wrapped in a LoadingMaster that displays the loading and
 * failure hints. If the user is already subscribed, onCreate only shows a message dialog.
 * Otherwise it fills in the last subscription's title and expiry, registers eventListener on the
 * default EventBus, shows loading, and starts SalesFetchTask with a SalesCallback attached.
 * eventListener refreshes the subscription details on status changes and closes the activity on a
 * SalesResult. PlanPagerAdapter renders one page per ProductInfo, with a button that starts
 * payment for priced plans or an import task for free ones.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lid.lib.LabelTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valrito.android.widget.ButtonEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.ContextCompat;
import com.google.gson.annotations.SerializedName;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BackgroundTask;
import unnamed.BidiClassifier;
import unnamed.DialogCallback;
import unnamed.DialogHelper;
import unnamed.Event;
import unnamed.ImportFileTask;
import unnamed.PersianDateFormatter;
import unnamed.ProductInfo;
import unnamed.PurchaseCallback;
import unnamed.SalesCallback;
import unnamed.SeriesItem;

public class SubscriptionBuyActivity extends BaseDrawerActivity {

    public ViewPager pager;
    public LoadingMaster loadingMaster;
    public TextView lastSubscriptionText;
    public TextView creditExpireText;
    public TextView introText;
    public ViewGroup lastSubscriptionLayout;

    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The LoadingMaster is built and its hint colors set before it wraps the layout. It then
        // becomes the content view, so the findViewById calls below must come after it.
        loadingMaster = new LoadingMaster(this);

        loadingMaster.loadingHintText.setTextColor(ContextCompat.getColor(
                loadingMaster.getContext(),
                R.color.primary_text_color_dark
        ));

        loadingMaster.failHintText.setTextColor(ContextCompat.getColor(
                loadingMaster.getContext(),
                R.color.primary_text_color_dark
        ));

        loadingMaster.setContentView(R.layout.activity_subscription_buy);

        setContentView(loadingMaster);

        loadingMaster.setLoadingMessage(getString(R.string.loading));

        lastSubscriptionText = findViewById(R.id.txt_last_subscription);
        creditExpireText = findViewById(R.id.txtCreditExpireDate);

        pager = findViewById(R.id.pager);

        int pageMargin = getResources().getDimensionPixelSize(R.dimen.subscirption_page_margin);
        pager.setPageMargin(pageMargin);

        introText = findViewById(R.id.txt_subscription_intro);

        lastSubscriptionLayout = findViewById(R.id.last_subscription_layout);

        Event currentSub = Subscription.getInstance().subscriptionInfo;

        // The subscribed branch shows only the dialog. Nothing is registered and nothing is
        // fetched, which is why onDestroy checks isRegistered.
        if (Subscription.getInstance().isSubscribed()) {
            String message = getString(R.string.message_already_subscribed, currentSub.getTitle());

            DialogHelper.showMessageDialog(this, message, new DialogCallback(this));
        } else {

            // A previous subscription fills the last-subscription title. Its expiry text is set
            // only when an end date exists.
            if (null != currentSub) {
                lastSubscriptionText.setText(BidiClassifier.wrap(-1, Subscription.getInstance().subscriptionInfo.getTitle()));

                Date endDate = Subscription.getInstance().subscriptionInfo.getEndDate();

                if (null != endDate)
                    creditExpireText.setText(BidiClassifier.wrap(-1, PersianDateFormatter.format(endDate)));

            }

            // Registered before the fetch starts, so events posted while it runs reach the
            // listener.
            EventBus.getDefault().register(eventListener);

            SalesCallback callback = new SalesCallback(this);

            loadingMaster.showLoading(false);

            SalesFetchTask task = new SalesFetchTask(0);
            task.callback = callback;
            task.execute(new Void[0]);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Guarded because the already-subscribed path never registers the listener.
        if (EventBus.getDefault().isRegistered(eventListener))
            EventBus.getDefault().unregister(eventListener);
    }

    /**
     * Both handlers run on the main thread. The status handler re-reads the Subscription singleton
     * instead of using the event's contents; a SalesResult closes the activity.
     */
    public Object eventListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Subscription.StatusChangedEvent event) {
            Event sub = Subscription.getInstance().subscriptionInfo;

            if (null != sub) {
                lastSubscriptionText.setText(BidiClassifier.wrap(-1, sub.getTitle()));

                Date endDate = sub.getEndDate();

                if (null != endDate)
                    creditExpireText.setText(BidiClassifier.wrap(-1, PersianDateFormatter.format(endDate)));
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            finish();
        }
    };

    /**
     * Static, so the task holds no reference to the activity. Its only work is one call to
     * StoreService for the subscription products.
     */
    public static final class SalesFetchTask extends BackgroundTask {
        public SalesFetchTask(int mode) {
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return StoreService.getInstance().getSubscriptionProducts();
        }
    }

    public final class PlanPagerAdapter extends PagerAdapter {

        public List<ProductInfo> plans;
        public Context context;

        public PlanPagerAdapter(SubscriptionBuyActivity context, List plans) {
            this.context = context;
            this.plans = plans;
        }

        @Override
        public int getCount() {
            // A null plan list yields no pages.
            return plans != null ? plans.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the inflated view itself, returned by instantiateItem, so a plain
            // identity comparison matches it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            View layout = inflater.inflate(R.layout.subscription_view, container, false);

            ProductInfo product = plans.get(position);

            TextView txtTitle = layout.findViewById(R.id.txt_title);
            txtTitle.setText(product.getTitle());

            TextView txtBasePrice = layout.findViewById(R.id.txt_base_price);
            txtBasePrice.setText((product.getPrice() / 10) + " " + context.getString(R.string.currency_ir));

            TextView txtFinalPrice = layout.findViewById(R.id.txt_final_price);
            txtFinalPrice.setText((product.getFinalPrice() / 10) + " " + context.getString(R.string.currency_ir));

            // The base price is shown only when it differs from the final price. INVISIBLE keeps
            // its space, so the page layout does not shift.
            txtBasePrice.setVisibility((product.getPrice() != product.getFinalPrice()) ? View.VISIBLE : View.INVISIBLE);

            // the description wraps the plan's JSON between fixed-length prefix and suffix
            String json = product.getDescription().substring(16, product.getDescription().length() - 18);
            // Newlines, carriage returns and tabs are stripped everywhere, including inside JSON
            // string values, before Gson parses the text.
            json = json.replaceAll("\\n|\\r|\\t", "");

            // Gson fills PlanInfo through the "days" and "features" names. Each feature string
            // becomes its own row below.
            SubscriptionBuyActivity.PlanInfo planInfo = AppGson.gson.fromJson(json, SubscriptionBuyActivity.PlanInfo.class);

            ViewGroup features = layout.findViewById(R.id.features_layout);
            String[] str = planInfo.getFeatures();
            for (String s : str) {
                // Inflated with attachToRoot false and then added explicitly, so each row gets the
                // container's layout params.
                TextView txt = (TextView) inflater.inflate(R.layout.subscription_feature_layout, features, false);
                txt.setText(s);
                features.addView(txt);
            }

            LabelTextView discountLabel = layout.findViewById(R.id.discount_label);
            // The label text is set even when the label is hidden, which happens when the discount
            // is zero or less.
            discountLabel.setVisibility(product.getDiscount() > 0 ? View.VISIBLE : View.INVISIBLE);
            discountLabel.setLabelText(context.getString(R.string.discount, product.getDiscount()));
            discountLabel.setTypeface(Font.REGULAR.getTypeface());

            ButtonEx btnSubmit = layout.findViewById(R.id.btn_submit);
            // Both the button text and the click path depend on finalPrice > 0. Priced plans open
            // PaymentActivity with the product id as the only SeriesItem; plans with a final price
            // of zero or less run ImportFileTask and show the sending message.
            btnSubmit.setText(product.getFinalPrice() > 0 ? R.string.buy_subscription : R.string.activate_subscription);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<SeriesItem> items = new ArrayList<>();
                    items.add(new SeriesItem(product.getId()));

                    if (product.getFinalPrice() > 0) {
                        PaymentActivity.start(v.getContext(), new ArrayList<>(items), 5, product.getTitle());
                    } else {
                        ArrayList<SeriesItem> cartItems = new ArrayList<>();
                        cartItems.add(new SeriesItem(product.getId()));

                        ProductInfo productInfo = product;

                        // Inside the anonymous listener, this refers to the OnClickListener, not
                        // the activity or the adapter.
                        PurchaseCallback callback = new PurchaseCallback(this, productInfo);


                        ImportFileTask importFileTask = new ImportFileTask(cartItems);
                        importFileTask.callback = callback;
                        importFileTask.executeWithProgress(PlanPagerAdapter.this.context, R.string.message_sending);
                    }

                }
            });

            // The page is added to the container and also returned as its key; destroyItem removes
            // that same view.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


    }

    /**
     * Gson target for the JSON in a product description. Only features has a getter; days is
     * parsed but has no accessor.
     */
    public final class PlanInfo {

        @SerializedName("days")
        private int days;

        @SerializedName("features")
        private String[] features;

        public String[] getFeatures() {
            return features;
        }
    }
}
