/*
 * Shows a titled dashboard block holding one row of store cards. setCollectionData sets the title
 * and colour, then starts a SeriesLoadTask. That task turns the collection URL into a store query
 * off the UI thread. On the UI thread it adds one card per returned item to a right-to-left flow
 * layout. A shared click listener opens book details for a card, whose tag holds the item id, and
 * sends a VIEW intent with the collection URL for the more button. init must run before
 * setCollectionData, because the task uses the views that init looks up.
 */
package org.valrito.noorreader.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.extended.FlowLayout;

import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.BookDetailActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.SeriesFilter;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.view.StoreListItemView;

import unnamed.BookCollection;
import unnamed.BookInfo;
import unnamed.StoreBookItem;
import unnamed.CollectionData;
import unnamed.LoaderResult;
import unnamed.ServiceResult;
import unnamed.SingleLoaderResult;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class DashboardCollectionView extends LinearLayout {

	public DashboardCollectionView(Context context) {
		super(context);
		init(context);
	}

	public DashboardCollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.dashboard_collection_layout, this);
		setBackgroundResource(R.drawable.details_bg);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		flowLayout = (FlowLayout) findViewById(R.id.collection_flow_layout);
		// The flow layout is limited to one row and laid out right to left.
		flowLayout.setLayoutDirection(FlowLayout.LayoutDirection.rtl);
		flowLayout.setMaxRow(1);
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		moreButton = (Button) findViewById(R.id.btnMore);
		ViewUtils.setFont(moreButton);
		titleView = (TextView) findViewById(R.id.txtTitle);
		ViewUtils.setFont(titleView);
	}

	LinearLayout titleLayout;
	TextView titleView;
	Button moreButton;
	CollectionData collectionData;
	FlowLayout flowLayout;
	ProgressBar progressBar;

	/**
	 * Each call starts a new task; cards are appended to the flow layout and earlier ones are not
	 * removed.
	 */
	public void setCollectionData(CollectionData data) {
		this.collectionData = data;
		titleView.setText(TextFormatter.format(collectionData.getTitle(), TextFormatter.MODE_DEFAULT));
		titleView.setTextColor(collectionData.getTextColor());
		new SeriesLoadTask().execute();
	}

	class SeriesLoadTask extends
			AsyncTask<Void, Void, LoaderResult<StoreBookItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected LoaderResult<StoreBookItem> doInBackground(Void... params) {
			LoaderResult<StoreBookItem> result = fetchSeries(Uri
					.parse(collectionData.getUrl()));
			return result;
		}

		@Override
		protected void onPostExecute(final LoaderResult<StoreBookItem> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// A null result, which comes from an unrecognised host, or an error result leaves the
			// row empty. The more button gets its listener only after loading finishes.
			if (result != null && !result.hasError()) {
				for (StoreBookItem item : result.getItems()) {
					flowLayout.addView(createItemView(item));
				}
			}
			moreButton.setOnClickListener(itemClickListener);
		}

		// The URI host selects the kind of list, the last path segment its id.
		private LoaderResult<StoreBookItem> fetchSeries(Uri uri) {
			String host = uri.getHost();
			String id = uri.getLastPathSegment();
			SeriesFilter filter = new SeriesFilter();
			LoaderResult<StoreBookItem> lp = null;
			// Example: a URI with host "author" and last segment "12" adds an AUTHOR filter of 12
			// and asks for the first 10 series. A non-numeric id makes Integer.parseInt throw
			// NumberFormatException, which is not caught here.
			if (host.equalsIgnoreCase("author")) {
				filter.addFilter(SeriesFilter.Filter.AUTHOR, Integer.parseInt(id));
				lp = StoreService.getInstance().getSeriesList(0, 10, filter);
			} else if (host.equalsIgnoreCase("subject")) {
				filter.addFilter(SeriesFilter.Filter.SUBJECT, Integer.parseInt(id));
				lp = StoreService.getInstance().getSeriesList(0, 10, filter);
			} else if (host.equalsIgnoreCase("package")) {
				// A package id is passed as a string; the package metadata and its items become
				// one BookCollection, wrapped as a single result.
				ServiceResult result = StoreService.getInstance().getPackage(id);
				BookCollection<StoreBookItem> bItem = new BookCollection<StoreBookItem>(
						result.getMetadata(), ((BookInfo) result.getBookInfo())
								.getItems());
				lp = new SingleLoaderResult<StoreBookItem>(bItem);
			} else if (host.equalsIgnoreCase("collection")) {
				filter.addFilter(SeriesFilter.Filter.OWNER, Integer.parseInt(id));
				lp = StoreService.getInstance().getSeriesList(0, 10, filter);
			} else if (host.equalsIgnoreCase("top_free_download")) {
				filter.addFilter(SeriesFilter.Filter.CATEGORY,
						SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD);
				lp = StoreService.getInstance().getSeriesList(0, 10, filter);
			} else if (host.equalsIgnoreCase("top_paid")) {
				filter.addFilter(SeriesFilter.Filter.CATEGORY,
						SeriesFilter.SeriesCategory.TOP_PAID);
				lp = StoreService.getInstance().getSeriesList(0, 10, filter);
			}
			return lp;
		}
	}

	/**
	 * The card is inflated without being attached, so the flow layout can add it. Its tag holds
	 * the item id that the click listener reads back, and its width comes from a fixed dimension.
	 */
	private View createItemView(StoreBookItem book) {
		StoreListItemView view = (StoreListItemView) LayoutInflater.from(
				getContext()).inflate(R.layout.store_grid_item_layout, this,
				false);
		view.setItemData(book);
		view.setTag(book.getId());
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				ReaderApp.getAppContext().getResources()
						.getDimensionPixelSize(R.dimen.store_card_shelf_width),
				LayoutParams.WRAP_CONTENT));
		view.setOnClickListener(itemClickListener);
		return view;
	}

	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			// Cards are recognised by type and the more button by identity; any other view is
			// ignored.
			if (view instanceof StoreListItemView) {

				String ndsid = (String) view.getTag();

				openBookDetail(ndsid);
			} else if (view == moreButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(collectionData.getUrl()));
				intent.putExtra("title", collectionData.getTitle());
				getContext().startActivity(intent);
			}

		}
	};

	/**
	 * The id is passed as the "ndsid" extra. Any exception from building or starting the intent is
	 * logged and swallowed.
	 */
	private void openBookDetail(String ndsid) {
		try {
			Intent intent = new Intent(getContext(), BookDetailActivity.class)
					.putExtra("ndsid", ndsid);
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
