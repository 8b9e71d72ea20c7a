/*
 * Displays a store dashboard inside a swipe-to-refresh layout. onCreateView builds the themed
 * views, starts a LoadDashboardTask and registers the event listener. The task asks StoreService
 * for dashboard data in the background, or reads a bundled XML asset when the response carries no
 * data. onPostExecute then either replaces the children of dashboardLayout with one view per block
 * or shows the fail layout. EventBus purchase and wishlist events walk the view tree and rebind
 * matching book holders, and onDestroyView undoes onCreateView by cancelling the task, clearing
 * the layout and unregistering the listener.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.potyvideo.slider.library.SliderLayout;

import java.util.ArrayList;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.view.DashboardSliderView;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the store dashboard, built from the server's dashboard data or the bundled dashboard XML.
 */
public class DashboardFragment extends Fragment {

    public View failLayout;
    public TextView failHint;
    public ImageView failIcon;
    public ProgressBar loadingProgress;
    public SwipeRefreshLayout swipeRefresh;
    public LoadDashboardTask loadTask;
    public LinearLayout dashboardLayout;
    public ContextThemeWrapper themeContext;
    public boolean inSubscription;
    /**
     * One instance is kept so that onDestroyView unregisters exactly the object that onCreateView
     * registered.
     */
    public EventListener eventListener = new EventListener();

    // region EventBus

    public class EventListener {
        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final SalesResult salesResult) {
            // Only successful payments start the view walk; any other status leaves every holder
            // as it is.
            if (salesResult.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL)
                updateSalesStatus(dashboardLayout, salesResult);
        }

        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final StoreService.WishlistChange wishlistChange) {
            // Starts the search at the root layout, so holders nested at any depth are rebound.
            updateItem(dashboardLayout, wishlistChange.book);
        }
    }

    // endregion

    // region Lifecycle

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context context = getActivity();
        // The fragment must be given arguments; the flag picks both the theme below and the asset
        // file used as a fallback.
        inSubscription = getArguments().getBoolean("in_subscription", false);
        themeContext = new ContextThemeWrapper(context, inSubscription ? org.valrito.noorreader.R.style.Theme_ebo_Subscription_Reverse : org.valrito.noorreader.R.style.Theme_ebo);
        // Cloning the inflater into themeContext makes every inflated view resolve attributes from
        // the chosen theme instead of the activity's.
        inflater = inflater.cloneInContext(themeContext);
        View rootView = inflater.inflate(org.valrito.noorreader.R.layout.dashboard_fragment_layout_with_swipe, container, false);
        dashboardLayout = rootView.findViewById(org.valrito.noorreader.R.id.dashboardLayout);
        swipeRefresh = rootView.findViewById(org.valrito.noorreader.R.id.swipe_to_refresh);
        // The four colors are cycled in order by the refresh spinner.
        swipeRefresh.setColorSchemeResources(org.valrito.noorreader.R.color.swipe_outside, org.valrito.noorreader.R.color.swipe_inside, org.valrito.noorreader.R.color.swipe_inside, org.valrito.noorreader.R.color.swipe_outside);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                // Passing false skips the swipe-enabled check, so a pull always asks for a reload.
                loadDashboard(false);
            }
        });

        loadingProgress = rootView.findViewById(org.valrito.noorreader.R.id.loading_progress);
        failLayout = rootView.findViewById(org.valrito.noorreader.R.id.fail_layout);
        failHint = rootView.findViewById(org.valrito.noorreader.R.id.txt_fail_hint);
        failIcon = rootView.findViewById(org.valrito.noorreader.R.id.img_fail_icon);
        failLayout.findViewById(org.valrito.noorreader.R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadDashboard(false);
            }
        });

        // The first load bypasses loadDashboard's status check, and loadTask is non-null from here
        // on, which onDestroyView relies on.
        loadTask = new LoadDashboardTask();
        loadTask.execute();

        // Registration comes after dashboardLayout is assigned, so main-thread events always have
        // a layout to walk.
        EventBus.getDefault().register(eventListener);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            // cancel(false) does not interrupt a running doInBackground; AsyncTask then calls
            // onCancelled instead of onPostExecute, so a finished load cannot repopulate destroyed
            // views.
            loadTask.cancel(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sliders are stopped before their views are removed.
        clearDashboard();
        EventBus.getDefault().unregister(eventListener);
    }

    // endregion

    // region Views

    /**
     * Clear out the main layout
     */
    public final void clearDashboard() {
        // Only direct children are checked, so a slider must be added at the top level to be
        // stopped here.
        for (int cnt = 0; cnt < dashboardLayout.getChildCount(); ++cnt) {
            View view = dashboardLayout.getChildAt(cnt);
            if (view instanceof DashboardSliderView) {
                DashboardSliderView slider = (DashboardSliderView) view;
                SliderLayout sliderLayout = slider.getSlider();
                sliderLayout.stopAutoCycle();
            }
        }
        dashboardLayout.removeAllViews();
    }

    // endregion

    // region Load Dashboard

    public final class LoadDashboardTask extends AsyncTask<Void, Void, DashboardResult> {

        /**
         * Set on the background thread and read in onPostExecute; they stay null and 0 after a
         * successful parse or the asset fallback.
         */
        public String errorMessage;
        public int errorCode;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, hiding any earlier error.
            loadingProgress.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
        }

        @Override
        public final DashboardResult doInBackground(final Void... voids) {
            // The response chooses the source: data without an error is parsed, data with an error
            // is reported, and no data falls back to the bundled asset.
            final ApiResult response = StoreService.getInstance().getLatestAppVersion(inSubscription);
            if (response.getData() != null) {
                if (!response.hasError()) {
                    return DashboardResult.parse((String) response.getData());
                }

                errorMessage = response.message;
                errorCode = response.getErrorCode();

                // A null result sends onPostExecute to its error branch.
                return null;
            }
            final String fileName = inSubscription ? "dashboard_insubscription.xml" : "dashboard.xml";
            // With inSubscription true, "dashboard_insubscription.xml" is read from assets through
            // the themed context.
            return DashboardResult.parse(AssetReader.readText(DashboardFragment.this.themeContext, fileName));
        }

        @Override
        public final void onPostExecute(final DashboardResult result) {
            super.onPostExecute(result);
            // The progress bar and any running swipe refresh end in both outcomes.
            loadingProgress.setVisibility(View.INVISIBLE);
            swipeRefresh.setRefreshing(false);

            // When there is no result, or getActivity() returns null, the current views are left in
            // place. A null result with no message shows nothing.
            if (result != null && DashboardFragment.this.getActivity() != null) {
                /* Clear out the main layout and populate it with the loaded dashboard */
                clearDashboard();
                // Blocks become views in list order; a block of any other type adds nothing.
                for (DashboardBlock block : result.blocks) {
                    if (block instanceof ButtonBarBlock) {
                        final ButtonBarBlock buttonBar = (ButtonBarBlock) block;
                        ButtonBarView view = new ButtonBarView(themeContext);
                        view.setButtonBarData(buttonBar);
                        dashboardLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    } else if (block instanceof SliderBlock) {
                        final SliderBlock sliderBlock = (SliderBlock) block;
                        DashboardSliderView view = new DashboardSliderView(themeContext);
                        view.setSliderData(sliderBlock);
                        dashboardLayout.addView(view);
                    } else if (block instanceof CollectionBlock) {
                        // Each collection gets a thin divider above it, so a dashboard with two
                        // collections adds four children.
                        View spacer = new View(themeContext);
                        spacer.setBackgroundResource(org.valrito.noorreader.R.color.divider_line_color_light);
                        LinearLayout.LayoutParams spacerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(org.valrito.noorreader.R.dimen.border_width_thin));
                        dashboardLayout.addView(spacer, spacerParam);
                        
                        final CollectionBlock collectionBlock = (CollectionBlock) block;
                        final StoreCollectionLayout view = new StoreCollectionLayout(themeContext);
                        view.setCollectionData(collectionBlock);
                        dashboardLayout.addView(view);
                    }
                }

                // Once a non-empty dashboard is shown, swipe refresh is turned off and
                // loadDashboard(true) does nothing; an empty block list leaves refresh available.
                if (result.blocks != null && result.blocks.size() > 0) {
                    swipeRefresh.setEnabled(false);
                }
            } else {
                // With no message the progress bar stays invisible and the fail layout stays
                // hidden, so the screen shows neither content nor error.
                if (!StringChecks.isEmpty(errorMessage)) {
                    /* If the fragment is still visible to user, then notify him */
                    if (ViewCompat.isAttachedToWindow(swipeRefresh) && swipeRefresh.getLocalVisibleRect(new Rect(0, 0, swipeRefresh.getWidth(), swipeRefresh.getHeight()))) {
                        // The toast is shown only while some part of swipeRefresh is attached and
                        // on screen, and it is built with the application context rather than the
                        // fragment's.
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, ReaderApp.appContext, errorMessage).show();
                    }

                    /* Show load error to user */
                    loadingProgress.setVisibility(View.GONE);
                    failHint.setText(errorMessage);
                    failLayout.setVisibility(View.VISIBLE);

                    if (failIcon != null) {
                        // The drawable name comes from the absolute error code, so errorCode -3
                        // looks up "ic_error_3"; getIdentifier returns 0 when no such drawable
                        // exists, and the icon is then hidden.
                        int iconId = getResources().getIdentifier("ic_error_" + Math.abs(errorCode), "drawable", themeContext.getPackageName());
                        if (iconId > 0) {
                            failIcon.setImageResource(iconId);
                            failIcon.setVisibility(View.VISIBLE);
                        } else {
                            failIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reload dashboard view instead of displaying the one which is shown now.
     * @param onlyIfSwipeEnabled if it's true then reload only happens while swipe to refresh is enabled.
     */
    public final void loadDashboard(final boolean onlyIfSwipeEnabled) {
        // Does nothing before onCreateView has set the views. When onlyIfSwipeEnabled is true and
        // swipe is disabled, the reload is skipped; when it is false, the reload goes ahead.
        if (loadingProgress != null && (!onlyIfSwipeEnabled || swipeRefresh == null || swipeRefresh.isEnabled())) {
            // A pending or running task is left alone rather than duplicated; a finished AsyncTask
            // cannot execute again, so a new one is created.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new LoadDashboardTask();
                loadTask.execute();
            }
        }
    }

    // endregion

    // region Updates

    public final void updateSalesStatus(final ViewGroup viewGroup, final SalesResult salesResult) {
        // Depth-first walk; a view tagged with a BookViewHolder is treated as a leaf, and its own
        // children are not searched.
        for (int i = 0, count = viewGroup.getChildCount(); i < count; ++i) {
            final View view = viewGroup.getChildAt(i);
            final Object holder;
            if ((holder = view.getTag(org.valrito.noorreader.R.id.view_holder)) instanceof BookViewHolder) {
                final BookViewHolder bookHolder = (BookViewHolder) holder;
                final BookSeries book = bookHolder.item;
                if (salesResult.containsId(book.getProductId())) {
                    // The item is marked purchased first so that bind shows the new state before
                    // purchase is called on it.
                    book.markPurchased();
                    bookHolder.bind(book);
                    book.purchase(DashboardFragment.this.getActivity(), false);
                }
            } else {
                if (view instanceof ViewGroup)
                    updateSalesStatus((ViewGroup) view, salesResult);
            }
        }
    }

    public final void updateItem(final ViewGroup viewGroup, final BookSeries book) {
        for (int i = 0, count = viewGroup.getChildCount(); i < count; ++i) {
            final View view = viewGroup.getChildAt(i);
            final Object holder;
            if ((holder = view.getTag(org.valrito.noorreader.R.id.view_holder)) instanceof BookViewHolder) {
                final BookViewHolder bookHolder = (BookViewHolder) holder;
                // Matching uses equals, so the holder is rebound with the event's instance even
                // when it held a different but equal object.
                if (book.equals(bookHolder.item))
                    bookHolder.bind(book);
            } else {
                if (view instanceof ViewGroup)
                    updateItem((ViewGroup) view, book);
            }
        }
    }

    // endregion

    @Override
    public final Context getContext() {
        // Returns the themed wrapper; this is null until onCreateView() has run.
        return themeContext;
    }

}
