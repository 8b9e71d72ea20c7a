/*
 * Shows a titled box of related store books, laid out right to left in at most two rows, plus a
 * "more" button. Each book is a StoreListItemView inflated from the grid item layout. A tap on a
 * book reports its index in the array given to setRelatedBooks, and a tap on "more" calls
 * onMoreClick; both go through the single listener set by the caller. With no listener set, taps
 * do nothing.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.extended.FlowLayout;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.StoreBookItem;
import unnamed.CoverDisplayOptions;
import unnamed.LayoutUtils;
import unnamed.ViewUtils;

public class StoreRelatedBookView extends LinearLayout {

	public interface RelatedBookListener {
		void onBookClick(int position);

		void onMoreClick();
	}

	private static final CoverDisplayOptions COVER_OPTIONS = new CoverDisplayOptions.Builder()
			.a(R.drawable.no_cover).b(true).a(true).a();

	private TextView titleView;
	private FlowLayout relatedBooksLayout;
	private RelatedBookListener listener;

	public StoreRelatedBookView(Context context) {
		super(context);
		init(context);
	}

	public StoreRelatedBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Shared by both constructors. The layout must be inflated into this view before the child
	 * lookups that follow, or they would find nothing.
	 */
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.store_related_book_layout, this);
		setBackgroundResource(R.drawable.details_bg);

		relatedBooksLayout = (FlowLayout) findViewById(R.id.related_books_flow_layout);
		relatedBooksLayout.setLayoutDirection(FlowLayout.LayoutDirection.rtl);
		relatedBooksLayout.setMaxRow(2);
		Button btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMoreClick();
				}
			}
		});

		titleView = (TextView) findViewById(R.id.txt_group_title);

		if (LayoutUtils.isRtl()) {
			titleView.setGravity(Gravity.RIGHT);
		}

		ViewUtils.applyTypeface(btnMore);
		ViewUtils.applyTypeface(titleView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Appends without clearing, so a second call adds its books after the first set, and its
	 * indices start again at 0.
	 */
	public void setRelatedBooks(StoreBookItem[] books) {
		for (int i = 0; i < books.length; i++) {
			relatedBooksLayout.addView(createBookView(i, books[i]));
		}
	}

	private View createBookView(final int index, StoreBookItem book) {
		StoreListItemView bookView = (StoreListItemView) LayoutInflater.from(
				getContext())
				.inflate(R.layout.store_grid_item_layout, this, false);
		bookView.setItemData(book);
		// Width comes from the store_card_shelf_width dimension; height wraps the content.
		bookView.setLayoutParams(new RelativeLayout.LayoutParams(ReaderApp.getAppContext()
				.getResources()
				.getDimensionPixelSize(R.dimen.store_card_shelf_width),
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		bookView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBookClick(index);
				}
			}
		});
		return bookView;
	}

	public void setRelatedBookListener(RelatedBookListener listener) {
		this.listener = listener;
	}

}
