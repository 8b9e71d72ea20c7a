/*
 * Shows one table-of-contents entry as a title with a go-to-page icon. The icon opens the entry's
 * start item in the reader. The title does the same for leaf entries; otherwise it hands the
 * document id and entry to the TocItemClickListener. Non-leaf entries show a left arrow before the
 * title. bind supplies the document id and entry that both click paths read.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.PageViewActivity;
import org.valrito.noorreader.activity.ScrollViewActivity;
import org.valrito.noorreader.app.Configuration;

import unnamed.TocEntry;
import unnamed.ViewUtils;

public class TOCItemView extends RelativeLayout {

	public interface TocItemClickListener {
		void onTocEntryClick(String documentId, TocEntry entry);
	}

	TextView titleView;
	ImageView gotoPageIcon;
	TocItemClickListener clickListener;
	private TocEntry tocEntry;
	private String documentId;
	Drawable arrowDrawable = null;

	public TOCItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleView = (TextView) findViewById(R.id.title);
		gotoPageIcon = (ImageView) findViewById(R.id.goto_page);
		// The icon is measured here so its width can reserve room on the title's right edge. The
		// title gets 6 dp on the left, top and bottom, and 12 dp plus the icon width on the right,
		// keeping the text clear of the icon.
		gotoPageIcon.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int padding = ViewUtils.dpToPx(getContext(), 6);
		titleView.setPadding(padding, padding,
				padding + padding + gotoPageIcon.getMeasuredWidth(), padding);
		ViewUtils.applyTypeface(titleView);

		gotoPageIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage();
			}
		});
		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tocEntry != null && tocEntry.isLeaf()) {
					openPage();
				} else if (tocEntry != null && clickListener != null) {
					clickListener.onTocEntryClick(documentId, tocEntry);
				}
			}
		});

		arrowDrawable = getResources().getDrawable(R.drawable.toc_arrow_left);
	}

	/**
	 * The target activity follows the configured text view mode (scroll view or page view) and
	 * receives the document id and the item number where the entry starts. CLEAR_TOP makes an
	 * existing instance of that activity in the task come forward by finishing the activities
	 * above it.
	 */
	private void openPage() {
		Intent intent = new Intent(
				getContext(),
				Configuration.getInstance().getTextViewMode() == Configuration.TextViewMode.SCROLL_VIEW ? ScrollViewActivity.class
						: PageViewActivity.class);
		intent.putExtra("document_id", documentId);
		intent.putExtra("item_id",
				tocEntry.getReference().getStartItem().getItemNo());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(intent);
	}

	public void bind(String documentId, TocEntry data) {
		if (data != null) {
			this.documentId = documentId;
			this.tocEntry = data;
			// Clearing with nulls removes the arrow when a reused row goes from a branch entry to
			// a leaf entry.
			if (!tocEntry.isLeaf()) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable,
						null, null, null);
			} else
				titleView.setCompoundDrawables(null, null, null, null);

			setTitle(tocEntry.getTitle());
		}
	}

	/**
	 * A null title hides the text with GONE. Before inflation sets titleView, the call does
	 * nothing.
	 */
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			if (title != null) {
				titleView.setText(title);
				titleView.setVisibility(VISIBLE);
			} else {
				titleView.setVisibility(GONE);
			}
		}
	}

	public void setTocItemClickListener(TocItemClickListener listener) {
		clickListener = listener;
	}

}
