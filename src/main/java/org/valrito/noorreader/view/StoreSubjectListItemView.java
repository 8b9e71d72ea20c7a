/*
 * Shows a store subject as a list row with its title and a book count in a fixed-width field. bind
 * formats the title and passes the count to formatBookCount. formatBookCount pads the count with
 * zeros to four digits, paints the padding transparent so counts of different lengths line up, and
 * appends the series label.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.LayoutUtils;
import unnamed.Subject;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class StoreSubjectListItemView extends LinearLayout implements Bindable<Subject> {

	private final int maxBookCount = 9999;
	/**
	 * log10(9999) is just under 4, so adding 1 and truncating gives a field width of 4.
	 */
	private final int bookCountDigits = (int) (Math.log10(maxBookCount) + 1);

	private TextView titleView;
	private TextView bookCountView;

	private Subject subject;

	public void setItemData(Object data) {
		setItemData ((Subject)data);
	}

	public StoreSubjectListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.title);
		bookCountView = (TextView) findViewById(R.id.book_count);

		// In right-to-left layouts both texts align right and stay vertically centered.
		if (LayoutUtils.isRtl()) {
			titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			bookCountView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		ViewUtils.applyTypeface(titleView, Configuration.UIItem.LIST_ITEM_BOLD);
		ViewUtils.applyTypeface(bookCountView);
	}

	public void setItemData(Subject data) {
		bind(data, null);
	}

	@Override
	public void bind(Subject data, BindCallback bindCallback) {
		CharSequence value;
		if (data != null) {
			subject = data;
			value = TextFormatter.format(subject.getTitle(), TextFormatter.DEFAULT_STYLE);
			setTitle(value);
			setBookCount(subject.getBookCount());
		}
	}

	public void setTitle(CharSequence title) {
		ViewUtils.setText(titleView, title, View.INVISIBLE);
	}

	/**
	 * A formatting error is printed, and the previous count text stays in place.
	 */
	public void setBookCount(int count) {
		try {
			CharSequence bookCount = formatBookCount(count, R.string.series);
			ViewUtils.setText(bookCountView, bookCount, View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Count 7 pads to "0007", and the first 3 characters are made transparent. A count over 9999
	 * is not truncated and, having no padding, gets no transparent span.
	 */
	private CharSequence formatBookCount(int count, int units) {
		String countString = String.valueOf(count);
		int digits = countString.length();

		// Right-justifies the count in a 4-character field, then turns the spaces into zeros; for
		// example, 42 becomes "  42" and then "0042". The units string follows after a space.
		String paddedCountString =
				String.format("%1$" + (bookCountDigits) + "s", countString)
						.replace(' ', '0');
		if (units > 0) {
			paddedCountString += " " + getResources().getString(units);
		}
		paddedCountString =
				TextFormatter.format(paddedCountString, TextFormatter.DEFAULT_STYLE);

		Spannable spannedString =
				Spannable.Factory.getInstance().newSpannable(
						paddedCountString);
		// Hide the leading zero padding so counts line up
		if (bookCountDigits - digits > 0) {
			// The span runs from index 0 up to the padding length; for example, 42 gives 0 to 2,
			// covering the two zeros.
			spannedString.setSpan(
					new ForegroundColorSpan(Color.TRANSPARENT),
					0,
					bookCountDigits - digits,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannedString;
	}

}
