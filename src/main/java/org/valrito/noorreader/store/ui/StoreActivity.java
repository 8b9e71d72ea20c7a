/*
 * Builds the store's main screen, a two-tab pager of DashboardFragment instances: one plain store
 * dashboard and one with "in_subscription" set to true. Searches submitted from the search box
 * open StoreSearchActivity with the query, the search domain and the current tab. The connectivity
 * receiver forces both dashboards to reload on reconnect, and account changes reload them without
 * forcing. onCreate first drops any fragments the manager restored, then builds the pager and
 * search box, and may show the rating dialog. After that it syncs activities and asks for
 * notification permission.
 */
package org.valrito.noorreader.store.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.AsyncTask;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.valrito.account.INoorAccount;
import org.valrito.coding;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.RatingPrompt;
import org.valrito.noorreader.store.ui.view.SearchViewEx;
import androidx.core.content.ContextCompat;

import unnamed.ConfigReceiver;
import unnamed.DashboardFragment;
import unnamed.DialogHelper;
import unnamed.ActivityDatabase;
import unnamed.DialogCancelListener;
import unnamed.DialogDismissListener;
import unnamed.FontApplier;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.LogoClickListener;
import unnamed.NetworkUtils;
import unnamed.PrefetchTask;
import unnamed.RatingPromptListener;
import unnamed.StoreSearchListener;

public class StoreActivity extends BaseDrawerActivity {

  /**
   * Fixed two-page adapter: position 0 is the store dashboard and position 1 the subscription
   * dashboard. The pages differ only in the "in_subscription" argument. Any other position yields
   * an empty title and a null fragment.
   */
  public final class StorePagerAdapter extends FragmentPagerAdapter {

    public StorePagerAdapter() {
      super(getSupportFragmentManager());
    }

    @Override
    public int getCount() {
      // Must match the branches in getPageTitle and getItem; onCreate also uses it as the
      // offscreen limit.
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position == 0) {
        return getString(R.string.store);
      }
      if (position == 1) {
        return getString(R.string.read_with_subscription);
      }
      return "";
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 0) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putBoolean("in_subscription", false);
        fragment.setArguments(args);
        return fragment;
      }
      if (position == 1) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putBoolean("in_subscription", true);
        fragment.setArguments(args);
        return fragment;
      }

      return null;
    }
  }

  public ViewPager viewPager;
  public TabLayout tabLayout;
  public AppBarLayout appBarLayout;
  public SearchViewEx searchView;
  public StorePagerAdapter pagerAdapter;


  public StoreSearchListener searchListener = new StoreSearchListener() {
    @Override
    public void onClose() {

    }

    @Override
    public void onQueryTextSubmit(final String query) {
      // The current tab index (0 store, 1 subscription) goes along so the search screen knows
      // which dashboard the search came from.
      startActivity(new Intent(StoreActivity.this, StoreSearchActivity.class)
              .putExtra("CurrentPage", viewPager.getCurrentItem())
              .putExtra("SearchQuery", query.toString())
              .putExtra("SearchType", searchView.getSearchDomain()));
      // Collapsing after launching means the box is already collapsed when the user returns.
      searchView.collapse();
    }
  };


  public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      // setTabTextColors takes (normal, selected). On the subscription tab the selected text
      // and indicator use the accent color; on the store tab they use the primary color.
      int primary = ContextCompat.getColor(StoreActivity.this, R.color.primary_color);
      int accent = ContextCompat.getColor(StoreActivity.this, R.color.accent_color);
      if (tab.getPosition() == 1) {
        tabLayout.setTabTextColors(primary, accent);
        tabLayout.setSelectedTabIndicatorColor(accent);
      } else {
        tabLayout.setTabTextColors(accent, primary);
        tabLayout.setSelectedTabIndicatorColor(primary);
      }
      // The tab font is re-applied on every selection as well as in onCreate.
      FontApplier.apply(tabLayout, Font.REGULAR.getTypeface());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
  };

  @Override
  public int getDrawerActionId() {
    return R.id.action_store;
  }

  /**
   * Walks every fragment the manager holds and reloads only the DashboardFragment ones. force is
   * true after a reconnect and false after an account change.
   */
  public void refreshFragments(boolean force) {
    for (Fragment villain : getSupportFragmentManager().getFragments()) {
      if (villain instanceof DashboardFragment) {
        ((DashboardFragment) villain).loadDashboard(force);
      }
    }
  }

  @Override
  public void onAccountChange(INoorAccount.CurrentAccountChangedEvent event) {
    super.onAccountChange(event);
    refreshFragments(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Both extras go on the launching intent before super.onCreate, so they are present while the
    // base class creates itself.
    getIntent().putExtra("include_drawer", true).putExtra("check_for_update", true);
    super.onCreate(savedInstanceState);
    Context context = ReaderApp.appContext;
    new coding(context);
    // Prefetching starts only when a network is available.
    if (NetworkUtils.isConnected(this)) {
      AsyncTask.execute(new PrefetchTask());
    }
    // Removes the fragments the manager restored from saved state, so the pager adapter builds
    // fresh dashboards. Any failure is ignored and creation continues.
    try {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      for (Fragment f : fm.getFragments()) {
        ft.remove(f);
      }
      ft.commit();
    } catch (Exception ignored) {
    }
    setContentView(R.layout.activity_store);
    appBarLayout = findViewById(R.id.appBarLayout);
    tabLayout = findViewById(R.id.tabs);
    tabLayout.addOnTabSelectedListener(tabSelectedListener);
    FontApplier.apply(tabLayout, Font.REGULAR.getTypeface());
    viewPager = findViewById(R.id.pager);

    // Converts 4 dp to pixels for the gap between pages; at a display density of 2.0 this gives 8
    // px.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    viewPager.setPageMargin(pageMargin);

    pagerAdapter = new StorePagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    // A limit equal to the page count keeps both dashboards alive, so refreshFragments reaches the
    // hidden tab too.
    viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setVisibility(View.VISIBLE);
    appBarLayout.setVisibility(View.VISIBLE);
    // The search box frame scrolls away with the content and reappears on any downward scroll.
    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) findViewById(R.id.searchbox_back_frame).getLayoutParams();
    layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

    searchView = findViewById(R.id.searchView);
    // The collapsed hint shows the stored book count when it is positive. For example, TotalCount
    // 1500 formats search_in_n_book with "1500", while 0 or a missing value uses the plain vitrine
    // hint. The expanded hint is always the plain one.
    int totalCount = Configuration.getInstance().preferences.getInt("TotalCount", 0);
    String hint = totalCount > 0 ? getString(R.string.search_in_n_book, String.valueOf(totalCount)) : getString(R.string.hint_search_in_vitrine);
    String defaultHint = getString(R.string.hint_search_in_vitrine);
    searchView.collapsedHint = hint;
    searchView.expandedHint = defaultHint;
    searchView.setHint(hint);
    searchView.setClearOnClose(true);
    searchView.setOnQueryTextListener(searchListener);
    searchView.setOnLogoClickListener(new LogoClickListener(this));

    // Registered here and unregistered in onDestroy.
    connectivityReceiver.register(StoreActivity.this);

    if (NetworkUtils.isConnected(this)) {
      // Prompt for a rating unless opted out, once enough launches or enough days have passed
      boolean showRtaDialog = (!RatingPrompt.ratingShown) && ((RatingPrompt.launchCount >= RatingPrompt.config.maxReminders) ||
              (((new Date()).getTime() - RatingPrompt.sessionStart.getTime() >= TimeUnit.DAYS.toMillis(RatingPrompt.config.intervalDays)) &&
                      ((new Date()).getTime() - RatingPrompt.lastPrompt.getTime() >= TimeUnit.DAYS.toMillis(RatingPrompt.config.intervalDays))));

      // Shown if no rating was recorded and either the launch count reached maxReminders, or both
      // the session start and the last prompt are at least intervalDays old. With intervalDays 3,
      // a session started 4 days ago but a prompt shown 1 day ago shows nothing unless the launch
      // count is reached.
      if (showRtaDialog) {
        Reference<?> dialogRef = RatingPrompt.dialogRef;
        // A new dialog is built only when none is recorded or the recorded one has been garbage
        // collected, so two rating dialogs never stack. The weak reference does not keep the
        // dialog alive.
        if (dialogRef == null || dialogRef.get() == null) {
          RatingPromptListener listener = new RatingPromptListener(this);
          AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_ebo_Dialog_Alert_Dim);
          builder.setMessage(R.string.rta_dialog_message);
          builder.setPositiveButton(R.string.rta_dialog_ok, listener);
          builder.setNegativeButton(R.string.rta_dialog_no, listener);
          builder.setNeutralButton(R.string.rta_dialog_cancel, listener);
          DialogHelper.configureBuilder(builder, getString(R.string.rta_dialog_title));
          AlertDialog dialog = builder.create();
          dialog.show();
          DialogHelper.applyDefaults(dialog);
          dialog.setOnCancelListener(new DialogCancelListener(this));
          dialog.setOnDismissListener(new DialogDismissListener());
          RatingPrompt.dialogRef = new WeakReference<>(dialog);
        }
      }
    }

    ActivityDatabase.getInstance().syncActivities();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 110);
    }

  }

  /**
   * On reconnect both dashboards reload with force; a disconnect changes nothing.
   */
  public ConfigReceiver connectivityReceiver = new ConfigReceiver(new ConfigReceiver.ConfigReceiverCallback() {
    @Override
    public void onConnected() {
      refreshFragments(true);
    }

    @Override
    public void onDisconnected() {

    }
  });

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      // The platform throws if the receiver is not registered, and that exception is swallowed
      // here.
      unregisterReceiver(connectivityReceiver);
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every return to the screen: closes the search box left open and refreshes its
    // suggestions. searchView is always set in onCreate, which precedes onStart.
    searchView.close();
    searchView.updateSuggestions();
  }

  /**
   * CLEAR_TOP reuses an existing StoreActivity in the task and finishes the activities above it.
   */
  public static void start(Context context) {
    context.startActivity(new Intent(context, StoreActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
  }
}
