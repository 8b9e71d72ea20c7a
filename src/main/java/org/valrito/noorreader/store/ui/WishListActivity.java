/*
 * Shows the wish list as four pager tabs, each a BasketSeriesFragment fed by a WishListDataSource
 * for one WishingListType. A listener on the shared StoreBookLoader handles each successful load
 * by storing the item count in Configuration, posting a wishlist update event and reloading every
 * live GeneralDynamicFragment the activity still references. The listener is registered in
 * onCreate, where a load is forced if the loader is active, and removed in onDestroy.
 */
package org.valrito.noorreader.store.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.WishingListType;
import org.greenrobot.eventbus.EventBus;

import unnamed.DataSource;
import androidx.loader.content.Loader;
import unnamed.BaseSeriesActivity;
import unnamed.StoreBookLoader;
import unnamed.WishListDataSource;

public class WishListActivity extends BaseSeriesActivity {

  public Loader.OnLoadCompleteListener wishListUpdateListener = new Loader.OnLoadCompleteListener() {
    @Override
    public final void onLoadComplete(Loader loader, Object input) {
      DataSource data = (DataSource) input;
      // Null data or a result with an error changes nothing; Math.max keeps the stored count at
      // zero or above.
      if (data != null && !data.hasError()) {
        Configuration.getInstance().setConfigValue(ConfigKey.WISHLIST_COUNT, Math.max(0, data.getData().size()));
        EventBus.getDefault().post(StoreService.StoreEvent.WISHLIST_UPDATE);
        // Entries are weak references, so fragments already collected yield null and are skipped.
        Iterator it = WishListActivity.this.fragmentRefs.iterator();
        while (it.hasNext()) {
          Fragment fragment = (Fragment) ((WeakReference) it.next()).get();
          if (fragment != null && (fragment instanceof GeneralDynamicFragment)) {
            ((GeneralDynamicFragment) fragment).reload();
          }
        }
      }
    }
  };

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.mnu_wishlist);
    enableParentActivity(true);
    StoreBookLoader storeBookLoader = StoreBookLoader.getInstance();
    storeBookLoader.registerListener(storeBookLoader.getId(), this.wishListUpdateListener);
    // The check and forceLoad run while holding the loader's monitor; a load is forced only when
    // activeCount is above zero, so a loader with a count of 0 is not started here.
    synchronized (storeBookLoader) {
      if (storeBookLoader.activeCount > 0) {
        storeBookLoader.forceLoad();
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // The singleton loader would otherwise keep this listener, and through it the destroyed
    // activity, and keep calling it.
    StoreBookLoader.getInstance().unregisterListener(this.wishListUpdateListener);
  }

  @Override
  public final void onResume() {
    super.onResume();
    Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_wishlist);
  }

  @Override
  public final PagerAdapter createPagerAdapter() {
    return new WishListPagerAdapter();
  }

  public final class WishListPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixes the tab order; getCount and every position lookup index this array, so adding a type
     * adds a tab.
     */
    public WishingListType[] wishingListTypes = new WishingListType[]{WishingListType.ALL, WishingListType.FOR_BUY, WishingListType.IN_SUBSCRIPTION, WishingListType.READY_TO_DOWNLOAD};

    public WishListPagerAdapter() {
      super(WishListActivity.this.getSupportFragmentManager());
    }

    @Override
    public final int getCount() {
      return this.wishingListTypes.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
      return this.wishingListTypes[position].getTitle(WishListActivity.this);
    }

    @Override
    public final Fragment getItem(int position) {
      // Builds a fresh fragment for the position with swipe refresh off; only the FOR_BUY tab gets
      // a total price title line and a bottom bar refresh.
      BasketSeriesFragment fragment = BasketSeriesFragment.newInstance(BasketSeriesFragment.FragmentType.WISHING_LIST, this.wishingListTypes[position].isInSubscription());
      fragment.fragmentTag = BasketSeriesFragment.FragmentType.WISHING_LIST.name();
      fragment.disableSwipeRefresh();
      fragment.setDataSource(new WishListDataSource(WishListActivity.this, this.wishingListTypes[position]));
      switch (this.wishingListTypes[position]) {
        case FOR_BUY:
          fragment.title = getString(R.string.total_price) + "\n";
          fragment.refreshBottomBar();
          break;
        default:
          break;
      }
      return fragment;
    }
  }
}
