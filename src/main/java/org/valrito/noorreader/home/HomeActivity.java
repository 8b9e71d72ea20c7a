/*
 * Builds the home dashboard. On create or account change it clears the dashboard layout, fills the
 * top slider with three fixed slides, appends the store bar, and starts a background task. That
 * task's parsed blocks are then appended as sliders or as collections with separators. A listener
 * registered on the default EventBus for the activity's lifetime walks the view tree on purchase
 * or wishlist events and rebinds matching book holders. Each resume puts a fresh most-downloaded
 * widget at the top of the dashboard.
 */
package org.valrito.noorreader.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.DashboardEnums;
import org.valrito.noorreader.store.ui.view.DashboardSliderView;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.FontApplier;
import unnamed.ApiResult;
import unnamed.MostDownloadedWidget;
import unnamed.SliderData;
import unnamed.CollectionBlock;
import unnamed.StoreBarClickListener;
import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.app.BaseDrawerActivity;
import unnamed.DashboardResult;
import unnamed.StoreCollectionLayout;
import unnamed.ActivityDatabase;
import unnamed.StringChecks;
import org.greenrobot.eventbus.Subscribe;
import unnamed.DashboardBlock;
import unnamed.ToastHelper;
import unnamed.BookSeries;
import unnamed.SliderBlock;
import unnamed.BookViewHolder;

public class HomeActivity extends BaseDrawerActivity {

    @SuppressWarnings("FieldCanBeLocal")
    public static final int DEFAULT_INDEX = 0;

    public LinearLayout dashboardLayout;

    public HomeActivity.DashboardLoadTask dashboardLoader;

    public DashboardSliderView slider;

    /**
     * Kept as its own object so it can be registered in onCreate and unregistered in onDestroy.
     * Both handlers run on the main thread because they touch views, and purchase results other
     * than SUCCESSFUL are ignored.
     */
    public Object eventListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult salesResult) {
            if (salesResult.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL) {
                markPurchased(dashboardLayout, salesResult);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(StoreService.WishlistChange wishlistChange) {
            refreshItem(dashboardLayout, wishlistChange.book);
        }

    };

    /**
     * A running load is cancelled without interrupting its thread, and a cancelled AsyncTask does
     * not deliver onPostExecute, so blocks from an earlier load are not appended. The layout is
     * cleared right after the new task starts, and its blocks arrive later, landing after the
     * store bar added here.
     */
    public final void loadDashboard() {

        if (dashboardLoader != null) {
            dashboardLoader.cancel(false);
        }
        dashboardLoader = new HomeActivity.DashboardLoadTask();
        dashboardLoader.execute();

        dashboardLayout.removeAllViews();

        SliderBlock sliderBlock = new SliderBlock();
        sliderBlock.size = DashboardEnums.Size.XLARGE;
        DashboardEnums.SliderType sliderType = DashboardEnums.SliderType.TILE;
        DashboardEnums.TransitionType transitionType = DashboardEnums.TransitionType.SLIDE_LEFT;
        sliderBlock.interval = 3;

        SliderData slide = new SliderData();

        // If the color lookup throws, the slide keeps its default background and is still added.
        try {
            slide.backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.primary_color);
        }
        catch (Exception ignored)
        {
        }

        slide.title = "Salam1";
        slide.imageUrl = "http://portal.example/wp-content/uploads/2015/11/av-policy.jpg";
        slide.fullImageUrl = "http://portal.example/wp-content/uploads/2015/11/av-policy.jpg";
        slide.scaleType = ImageView.ScaleType.FIT_CENTER;
        sliderBlock.items.add(slide);


         slide = new SliderData();

        try {
            slide.backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.primary_color);
        }
        catch (Exception ignored)
        {
        }

        slide.title = "TesteMan";
        slide.imageUrl = "http://portal.example/wp-content/uploads/2016/03/lync-mobile-ad-1024x682.jpg";
        slide.fullImageUrl = "http://portal.example/wp-content/uploads/2016/03/lync-mobile-ad-1024x682.jpg";
        slide.scaleType = ImageView.ScaleType.FIT_CENTER;
        sliderBlock.items.add(slide);


        slide = new SliderData();

        try {
            slide.backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.accent_color);
        }
        catch (Exception ignored)
        {
        }

        slide.title = "Khodahafez";
        slide.imageUrl = "http://portal.example/wp-content/uploads/2016/03/1394Projects-724x1024.jpg";
        slide.fullImageUrl = "http://portal.example/wp-content/uploads/2016/03/1394Projects-724x1024.jpg";
        slide.scaleType = ImageView.ScaleType.FIT_CENTER;
        sliderBlock.items.add(slide);


        slider.setSliderData(sliderBlock);

        LayoutInflater inflater = getLayoutInflater();

        // With attachToRoot true, inflate returns the root, so customLayout is dashboardLayout
        // itself and the store bar is found by searching the whole dashboard.
        View customLayout = inflater.inflate(R.layout.store_bar, dashboardLayout, true);
        View storeBar = customLayout.findViewById(R.id.storeBar);

        FontApplier.applyFont(storeBar, Font.REGULAR.getTypeface());

        storeBar.setOnClickListener(new StoreBarClickListener());
    }

    /**
     * A new account clears and reloads the dashboard; the most-downloaded widget removed by that
     * clear comes back at the next onResume.
     */
    @Override
    public final void onAccountChange(INoorAccount.CurrentAccountChangedEvent event) {
        super.onAccountChange(event);
        loadDashboard();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // showHomeAsUp is true unless the launching intent's action is VIEW, compared
        // case-insensitively. On a normal launch the include_drawer extra is put on the intent
        // before super.onCreate runs, so it is already there while the base class sets up. On a
        // VIEW launch, parent-activity navigation is enabled instead.
        boolean showHomeAsUp = !(getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW));
        if (showHomeAsUp)
            getIntent().putExtra("include_drawer", true);
        super.onCreate(savedInstanceState);
        if (!showHomeAsUp)
            enableParentActivity(true);
        ActivityDatabase.getInstance().syncActivities();

        dashboardLayout = findViewById(R.id.dashboardLayout);
        slider = findViewById(R.id.dashboardSlider);
        // Paired with the unregister in onDestroy; EventBus rejects registering the same object
        // twice.
        EventBus.getDefault().register(eventListener);
        loadDashboard();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Exceptions from the cancel are only logged, so the listener below is still unregistered.
        try {
            dashboardLoader.cancel(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        EventBus.getDefault().unregister(eventListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_home);

        // The loop stops at the first match, so at most one old widget is removed per resume. For
        // example, children [widget, store bar, collection] become [store bar, collection] before
        // the fresh widget is inserted.
        for (int i = 0; i < dashboardLayout.getChildCount(); i++) {
            if (dashboardLayout.getChildAt(i) instanceof MostDownloadedWidget) {
                dashboardLayout.removeViewAt(i);
                break;
            }
        }

        MostDownloadedWidget mostDownloadedWidget = new MostDownloadedWidget(this);

        // Both branches put the widget at index 0, because on an empty layout appending is the
        // same as inserting first.
        if (dashboardLayout.getChildCount() >= 1) {
            dashboardLayout.addView(mostDownloadedWidget, 0);
        } else {
            dashboardLayout.addView(mostDownloadedWidget);
        }

    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. errorMessage
     * carries the failure text between them and stays null on success.
     */
    public final class DashboardLoadTask extends AsyncTask<Void, Void, DashboardResult> {

        public String errorMessage;

        @Override
        public final DashboardResult doInBackground(Void... params) {
            // The fetched string is handed to DashboardResult.parse. A failed result returns null,
            // which onPostExecute treats as the error path.
            ApiResult<String> result = StoreService.getInstance().getLatestAppVersion(false);
            if (!result.isFailed()) {
                return DashboardResult.parse(result.getData());
            } else {
                errorMessage = result.getErrorMessage();
                return null;
            }
        }


        @Override
        public final void onPostExecute(DashboardResult dashboardResult) {
            super.onPostExecute(dashboardResult);
            if (dashboardResult != null) {

                // Blocks are appended in response order after the existing views; block types
                // other than slider and collection are skipped.
                for (DashboardBlock block: dashboardResult.blocks){


                    if(block instanceof SliderBlock)
                        addSliderBlock((SliderBlock)block);

                    else if(block instanceof CollectionBlock) {
                        addCollectionBlock((CollectionBlock) block);
                    }
                }
            } else {
                // If no error message was recorded, a null result shows nothing.
                if (!StringChecks.isEmpty(errorMessage)) {

                    ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, ReaderApp.appContext, errorMessage).show();
                }
            }
        }
    }

    /**
     * Every collection gets its own separator above it, including the first one.
     */
    private void addCollectionBlock(CollectionBlock block) {
        addSeparator();
        StoreCollectionLayout collection = new StoreCollectionLayout(this);
        collection.setCollectionData(block);
        dashboardLayout.addView(collection);
    }



    /**
     * Builds a new slider view for each block; the activity's slider field keeps the fixed slides.
     */
    private void addSliderBlock(SliderBlock sliderData) {
        DashboardSliderView slider = new DashboardSliderView(this);
        slider.setSliderData(sliderData);
        dashboardLayout.addView(slider);
    }



    private void addSeparator() {

        View separator = new View(this);

        separator.setBackgroundResource(R.color.divider_line_color_light);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.border_width_thin)
        );

        // The 16 dp bottom margin is converted to pixels with the display density: for example 16
        // × 2.0 = 32 px on a density-2 screen. The height comes from the border_width_thin
        // dimension, already in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = metrics.density;
        params.bottomMargin = (int) (16 * logicalDensity);

        dashboardLayout.addView(separator, params);
    }

    /**
     * Walks the tree depth-first. A child tagged with a BookViewHolder under view_holder is
     * checked against the sale's ids and is not descended into, while any other ViewGroup is
     * searched recursively. A matching item is marked purchased, rebound so its view shows the new
     * state, and then has purchase(this, false) called on it.
     */
    public final void markPurchased(ViewGroup parent, SalesResult result) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            Object tag = child.getTag(R.id.view_holder);
            if (tag instanceof BookViewHolder) {
                final BookViewHolder viewHolder = (BookViewHolder) tag;
                final BookSeries item = viewHolder.item;
                final int itemId = item.getProductId();
                if (result.containsId(itemId)) {
                    item.markPurchased();
                    viewHolder.bind(item);
                    item.purchase(this, false);
                }
            } else if (child instanceof ViewGroup) {
                markPurchased((ViewGroup) child, result);
            }
        }
    }

    /**
     * Uses the same walk as markPurchased, but matches through equals against each holder's item.
     * A matched holder is rebound with the incoming instance, so it then shows that object's data.
     */
    public final void refreshItem(ViewGroup parent, BookSeries itemToRefresh) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            Object tag = child.getTag(R.id.view_holder);
            if (tag instanceof BookViewHolder) {
                final BookViewHolder viewHolder = (BookViewHolder) tag;
                if (itemToRefresh.equals(viewHolder.item)) {
                    viewHolder.bind(itemToRefresh);
                }
            } else if (child instanceof ViewGroup) {
                refreshItem((ViewGroup) child, itemToRefresh);
            }
        }
    }

}
