/*
 * Lists subscription plans that can be bought. onCreate wraps the layout in a LoadingMaster; if
 * the user is already subscribed it only shows a message and closes on confirmation, otherwise it
 * shows the current subscription's title and end date, registers an event-bus listener and fetches
 * the plans in the background, with SubscriptionListCallback receiving the result.
 * SubscriptionAdapter binds each ProductInfo to a SubscriptionViewHolder row showing prices,
 * discount and the first feature parsed from the plan JSON. The listener refreshes the header when
 * subscription status changes and closes the activity on a sale result; onDestroy unregisters it.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lid.lib.LabelTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.annotations.SerializedName;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ApiListResult;
import unnamed.BackgroundTask;
import unnamed.BidiClassifier;
import unnamed.DialogHelper;
import unnamed.Event;
import unnamed.PersianDateFormatter;
import unnamed.PlanClickListener;
import unnamed.ProductInfo;
import unnamed.StringChecks;

public class SubscriptionListBuyActivity extends BaseDrawerActivity {

  public TextView lastSubscriptionText;
  public TextView creditExpireText;
  public RecyclerView subscriptionRecycler;

  public LoadingMaster loadingMaster;

  public ViewGroup lastSubscriptionLayout;

  public TextView introText;

  public DisplayImageOptions imageOptions;

  {
    // Shared image options for every row: the launcher icon stands in while a plan image loads or
    // when it fails, and loaded images are kept in memory.
    DisplayImageOptions.Builder imageBuilder = new DisplayImageOptions.Builder();
    imageBuilder.showImageOnLoading(R.mipmap.ic_launcher);
    imageBuilder.showImageOnFail(R.mipmap.ic_launcher);
    imageBuilder.cacheInMemory(true);
    imageOptions = imageBuilder.build();
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.loadingMaster = new LoadingMaster(this);
    this.loadingMaster.setContentView(R.layout.activity_subscription_list_buy);
    setContentView(this.loadingMaster);
    this.loadingMaster.setLoadingMessage(getString(R.string.loading));
    this.lastSubscriptionText = findViewById(R.id.txt_last_subscription);
    this.creditExpireText = findViewById(R.id.txtCreditExpireDate);
    this.subscriptionRecycler = findViewById(R.id.subscription_recycler);
    this.subscriptionRecycler.setLayoutManager(new LinearLayoutManager(this));
    this.introText = findViewById(R.id.txt_subscription_intro);
    this.lastSubscriptionLayout = findViewById(R.id.last_subscription_layout);
    Event inf = Subscription.getInstance().subscriptionInfo;

    // An already subscribed user gets a message naming the current plan and the activity finishes
    // when the dialog's button is clicked; in that case no listener is registered and no fetch
    // runs.
    if (Subscription.getInstance().isSubscribed()) {
      DialogHelper.showMessageDialog(this, getString(R.string.message_already_subscribed, inf.getTitle()), new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
    } else {
      // A missing subscriptionInfo leaves both header texts as the layout has them; a missing end
      // date leaves only the expiry text unchanged.
      if (inf != null) {
        this.lastSubscriptionText.setText(BidiClassifier.wrap(-1, Subscription.getInstance().subscriptionInfo.getTitle()));
        Date endDate = Subscription.getInstance().subscriptionInfo.getEndDate();
        if (endDate != null) {
          this.creditExpireText.setText(BidiClassifier.wrap(-1, PersianDateFormatter.format(endDate)));
        }
      }
      EventBus.getDefault().register(this.eventListener);
      SubscriptionListCallback callback = new SubscriptionListCallback(this);
      // The loading view is shown before the fetch starts.
      this.loadingMaster.showLoading(false);
      StoreFetchTask task = new StoreFetchTask();
      task.callback = callback;
      task.execute(new Void[0]);
    }
  }

  /**
   * Fetches the subscription product list off the main thread; the result goes to the callback set
   * in onCreate.
   */
  public static final class StoreFetchTask extends BackgroundTask<Void, ApiListResult> {
    @Override
    public final ApiListResult doInBackground(Void... params) {
      return StoreService.getInstance().getSubscriptionProducts();
    }
  }

  /**
   * Binds ProductInfo items to rows; a null list counts as zero rows.
   */
  public final class SubscriptionAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ProductInfo> items;

    public SubscriptionAdapter(SubscriptionListBuyActivity activity, List items) {
      this.context = activity;
      this.items = items;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) holder;
      ProductInfo item = this.items != null ? this.items.get(position) : null;
      if (StringChecks.isNotEmpty(item.getImageUrl())) {
        ImageLoader.getInstance().displayImage(item.getImageUrl(), viewHolder.iconView, SubscriptionListBuyActivity.this.imageOptions);
      }
      viewHolder.titleText.setText(item.getTitle());
      TextView textView = viewHolder.basePriceText;
      StringBuilder stringBuilder = new StringBuilder();
      // Prices are divided by 10 with integer division before the currency name is appended, e.g.
      // a price of 125000 shows as 12500 followed by the currency string.
      stringBuilder.append(item.getPrice() / 10);
      stringBuilder.append(" ");
      stringBuilder.append(SubscriptionListBuyActivity.this.getString(R.string.currency_ir));
      textView.setText(stringBuilder.toString());
      // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE: the base price is hidden, keeping
      // its space, when it equals the final price, and the discount label shows only for a
      // positive percent.
      viewHolder.basePriceText.setVisibility(item.getPrice() == item.getFinalPrice() ? 4 : 0);
      TextViewEx textViewEx = viewHolder.finalPriceText;
      StringBuilder stringBuilder2 = new StringBuilder();
      stringBuilder2.append(item.getFinalPrice() / 10);
      stringBuilder2.append(" ");
      stringBuilder2.append(SubscriptionListBuyActivity.this.getString(R.string.currency_ir));
      textViewEx.setText(stringBuilder2.toString());
      viewHolder.discountLabel.setVisibility(item.getDiscountPercent() > 0 ? 0 : 4);
      LabelTextView labelTextView = viewHolder.discountLabel;
      Object[] objArr = new Object[1];
      objArr[0] = Integer.valueOf(item.getDiscountPercent());
      labelTextView.setLabelText(SubscriptionListBuyActivity.this.getString(R.string.discount, objArr));
      viewHolder.discountLabel.setTypeface(Font.MEDIUM.getTypeface());
      viewHolder.submitButton.setTag(item);
      // A positive final price labels the button as a purchase; a final price of 0 or below gets
      // the activate text.
      viewHolder.submitButton.setText(item.getFinalPrice() > 0 ? R.string.buy_subscription : R.string.activate_subscription);
      try {
        // The first 16 and last 18 characters of the plan JSON are dropped and line breaks and
        // tabs removed before parsing as PlanInfo; a string shorter than 34 characters, bad JSON,
        // or a missing or empty features array throws and is caught, leaving the description text
        // unchanged.
        String text = item.getPlanJson().substring(16, item.getPlanJson().length() - 18).replaceAll("\\n|\\r|\\t", "");
        PlanInfo planInfo = AppGson.gson.fromJson(text, PlanInfo.class);
        viewHolder.descriptionText.setText(planInfo.getFeatures()[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Every row uses the same layout, inflated without attaching so the RecyclerView can add it
      // itself.
      return new SubscriptionViewHolder(LayoutInflater.from(this.context).inflate(R.layout.subscription_list_item_layout, parent, false));
    }

    @Override
    public final int getItemCount() {
      return this.items != null ? this.items.size() : 0;
    }
  }

  /**
   * Gson target for the trimmed plan JSON; only features is read, and only its first entry.
   */
  public final class PlanInfo {
    @SerializedName("days")
    private int days;
    @SerializedName("features")
    private String[] features;

    public final String[] getFeatures() {
      return this.features;
    }
  }

  /**
   * Holds one row's views; the submit button's click listener is given this holder, and
   * onBindViewHolder stores the bound ProductInfo as the button's tag.
   */
  public final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_VIEW_TYPE = 0;
    public final SubscriptionListBuyActivity activity = SubscriptionListBuyActivity.this;
    public ImageView iconView;
    public TextView titleText;
    public TextView basePriceText;
    public TextViewEx finalPriceText;
    public LabelTextView discountLabel;
    public Button submitButton;
    public TextViewEx descriptionText;

    public SubscriptionViewHolder(View item) {
      super(item);
      this.iconView = item.findViewById(R.id.img_icon);
      this.titleText = item.findViewById(R.id.txt_title);
      this.basePriceText = item.findViewById(R.id.txt_base_price);
      this.finalPriceText = item.findViewById(R.id.txt_final_price);
      this.discountLabel = item.findViewById(R.id.discount_label);
      this.submitButton = item.findViewById(R.id.btn_submit);
      this.submitButton.setOnClickListener(new PlanClickListener(this));
      this.descriptionText = item.findViewById(R.id.txt_description);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // The listener is registered only when the user was not subscribed, so the check avoids
    // unregistering an object EventBus never received.
    if (EventBus.getDefault().isRegistered(this.eventListener)) {
      EventBus.getDefault().unregister(this.eventListener);
    }
  }

  public Object eventListener = new Object() {

    // Runs on the main thread, refreshing the header texts from the current subscription info when
    // status changes; a null info leaves them as they were.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Subscription.StatusChangedEvent event) {
      Event subscriptionInfo = Subscription.getInstance().subscriptionInfo;
      if (subscriptionInfo != null) {
        lastSubscriptionText.setText(BidiClassifier.wrap(-1, subscriptionInfo.getTitle()));
        Date date = subscriptionInfo.getEndDate();
        if (date != null) {
          creditExpireText.setText(BidiClassifier.wrap(-1, PersianDateFormatter.format(date)));
        }
      }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SalesResult result) {
      finish();
    }
  };
}
