/*
 * Shows a list of store book items and reacts to purchase and wishlist events posted on the
 * default EventBus. The card view mode sets the item layout, card width and grid spacing together.
 * The fragment type decides whether a wishlist removal drops the row or only clears its wished
 * flag. After each change to the items, the bottom bar gets a count of volumes and samples that
 * are neither purchased nor free, plus handlers that buy or download everything. Downloads go
 * through the app's download manager, one per volume, and skip any that are already downloaded or
 * in progress.
 */
package org.valrito.noorreader.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.view.StoreBottomBar;
import org.valrito.noorreader.view.StoreListItemView;

import unnamed.DialogHelper;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.StoreBookItem;
import unnamed.DownloadRequest;
import unnamed.DownloadTask;
import unnamed.LoadableFragment;

public class StoreSeriesFragment extends LoadableFragment<StoreBookItem> {

	/**
	 * Starts null, so the constructor's first setCardViewMode call applies the layout unless the
	 * configured mode is itself null.
	 */
	private Configuration.CardViewMode cardViewMode;
	private FragmentType fragmentType;

	public static enum FragmentType {
		GENERAL, WISHING_LIST, MY_BOOK
	}

	public StoreSeriesFragment() {
		super(R.layout.store_series_list_layout, R.id.grid_view,
				R.id.loading_progress);
		logTag = "StoreSeriesFragment";
		// Runs after the super constructor, so setItemView and the spacing setters act on a fully
		// built base fragment.
		setCardViewMode(Configuration.getInstance().getStoreCardViewMode());
		fragmentType = FragmentType.GENERAL;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregister in onDestroy, because the anonymous listener holds
		// a reference to this fragment.
		EventBus.getDefault().register(eventListener);
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(eventListener);
	}

	public StoreSeriesFragment setCardViewMode(
			Configuration.CardViewMode cardViewMode) {
		// Leaves the item view alone when the mode is unchanged, so repeated calls don't rebuild
		// it.
		if (this.cardViewMode != cardViewMode) {
			this.cardViewMode = cardViewMode;
			setItemView(getItemLayout(), StoreListItemView.class, getCardWidth());
			applyLayoutSpacing();
		}
		return this;
	}

	/**
	 * Read only when a wishlist event arrives, so it takes effect for later events whenever it is
	 * set.
	 */
	public StoreSeriesFragment setFragmentType(FragmentType fragmentType) {
		this.fragmentType = fragmentType;
		return this;
	}

	// Subscriber methods are looked up by name by the event bus.
	private Object eventListener = new Object() {
		// Without a threadMode, EventBus delivers on the posting thread, so the adapter is read on
		// whichever thread posted the result.
		@Subscribe
		public void onEvent(SalesResult result) {
			if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL) {
				try {
					// binarySearch needs a sorted array. The sort reorders the event's own array
					// in place, so ids {7,3,5} become {3,5,7}, and an item with id 5 is found at
					// index 1, which is at least 0.
					Arrays.sort(result.ids);
					for (int i = 0; i < adapter.getCount(); i++) {
						StoreBookItem item = adapter.getItem(i);
						if (Arrays.binarySearch(result.ids, item.getId()) >= 0) {
							item.setPurchased(true);
							// The inner catch keeps one item's failed volume downloads from
							// stopping the loop over the remaining items.
							try {
								// Volumes are numbered from 1 to getVolumeCount inclusive, so a
								// count of 0 starts no downloads.
								for (int volume = 1; volume <= item.getVolumeCount(); volume++)
									downloadBook(item, volume);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					Log.e(logTag, "Unable to download the current book.");
				}
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventMainThread(StoreService.WishlistChange e) {
			if (adapter != null) {
				EventChange change = e.getChange();
				if (change == EventChange.ADD || change == EventChange.REMOVE) {
					// On the wishlist screen a removal drops the row. Elsewhere, and for additions
					// on the wishlist, only the wished flag is updated, and a position of -1 means
					// the item isn't listed here.
					if (fragmentType == FragmentType.WISHING_LIST
							&& change == EventChange.REMOVE)
						adapter.removeById(e.getItemId());
					else {
						int position = adapter.findPosition(e.getItemId());
						if (position >= 0)
							adapter.getItem(position).setWished(e.getChange() == EventChange.ADD);
					}
				}
			}
		}
	};
	
	@Override
	protected void onItemsChanged() {
		super.onItemsChanged();
		if (bottomBar != null && adapter != null) {
			// For example, an unpurchased paid item with 3 volumes and 1 sample, plus a purchased
			// item, gives volumes 3 and sample 1.
			int volumes = 0, sample = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				StoreBookItem item = adapter.getItem(i);
				if (!item.isPurchased() && !item.isFree()) {
					volumes += item.getVolumes();
					sample += item.getSample();
				}
			}
			bottomBar.setComment(StoreBookItem.buildComment(getListContext(), volumes, sample, false, true));
			// The listeners are set again on every items change and read the adapter when clicked,
			// so they act on its current contents.
			bottomBar.setButtonClickListener(StoreBottomBar.WitchButton.BUY_ALL,
					new View.OnClickListener() {
						@Override
                        public void onClick(View v) {
							List<DownloadRequest> requests = new ArrayList<DownloadRequest>();
							for (int i = 0; i < adapter.getCount(); i++) {
								StoreBookItem item = adapter.getItem(i);
								// Adds one request per adapter item, whatever that item's
								// purchased or free state.
								requests.add(new DownloadRequest(item.getId()));
							}
							new DownloadTask(getActivity(), requests).execute();
						}
					});
			bottomBar.setButtonClickListener(StoreBottomBar.WitchButton.DOWNLOAD_ALL,
					new View.OnClickListener() {
						@Override
                        public void onClick(View v) {
							// An empty list shows a message dialog instead of silently doing
							// nothing.
							if (adapter.getCount() == 0) {
								DialogHelper.showMessageDialog(
										getActivity(),
										StoreSeriesFragment.this
												.getString(R.string.nothing_in_list), null);
							} else {
								for (int i = 0; i < adapter.getCount(); i++) {
									StoreBookItem item = adapter.getItem(i);
									try {
										for (int vol = 1; vol <= item.getVolumeCount(); vol++)
											downloadBook(item, vol);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Builds the source name from the document id and volume number. Because start is called only
	 * when the book is neither downloaded nor downloading, repeated calls for the same volume
	 * start it at most once.
	 */
	private void downloadBook(StoreBookItem item, int volume) {
		String bookPath = BookFiles.getSourceName(item.getDocumentId(), volume);
		BookDownload book = ReaderApp.getDownloadManager().getDownload(bookPath).withTitle(item.getTitle());
		if (!book.isDownloaded() && !book.isDownloading())
			book.start();
	}

	/**
	 * GRID and any unlisted mode use the same dimension resources, while SIMPLE has no spacing and
	 * no padding.
	 */
	private void applyLayoutSpacing() {
		switch (cardViewMode) {
		case GRID:
			setSpacing(
					ReaderApp
							.getAppContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.gridview_horizontal_spacing),
					ReaderApp
							.getAppContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.gridview_vertical_spacing));
			setGridPadding(ReaderApp.getAppContext().getResources()
					.getDimensionPixelSize(R.dimen.gridview_padding));
			break;
		case SIMPLE:
			setSpacing(0, 0);
			setGridPadding(0);
			break;
		default:
			setSpacing(
					ReaderApp
							.getAppContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.gridview_horizontal_spacing),
					ReaderApp
							.getAppContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.gridview_vertical_spacing));
			setGridPadding(ReaderApp.getAppContext().getResources()
					.getDimensionPixelSize(R.dimen.gridview_padding));
		}
	}

	private int getCardWidth() {
		switch (cardViewMode) {
		case GRID:
			return ReaderApp.getAppContext().getResources()
					.getDimensionPixelSize(R.dimen.store_card_shelf_width);
		case SIMPLE:
			// SIMPLE passes Integer.MAX_VALUE to setItemView as the card width instead of a
			// dimension resource.
			return Integer.MAX_VALUE;
		default:
			return ReaderApp.getAppContext().getResources()
					.getDimensionPixelSize(R.dimen.store_card_detail_width);
		}
	}

	private int getItemLayout() {
		switch (cardViewMode) {
		case GRID:
			return R.layout.store_grid_item_view;
		case SIMPLE:
			return R.layout.store_list_simple_item_view;
		default:
			return R.layout.store_default_list_item_view;
		}
	}

}
