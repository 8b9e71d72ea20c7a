/*
 * Shows one author row in a store list: a title and a book count, filled in by bind from a
 * BookSeries. The child views are looked up in onFinishInflate, so the view must be inflated from
 * XML before setItemData or bind is called. The count is padded to a fixed number of digits and
 * the padding is drawn transparent, so small counts take the same width as wider ones.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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
import unnamed.BookSeries;
import unnamed.LayoutUtils;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class StoreAuthorListItemView extends LinearLayout implements
        Bindable<BookSeries> {
    private BookSeries item;

    private TextView titleView;
    private TextView bookCountView;

    private final int maxCount = 99;
    /**
     * Digits needed for maxCount: log10(99) + 1 = 2.996, cast to 2. Counts with more digits are
     * shown in full, without padding.
     */
    private final int maxCountDigits = (int) (Math.log10(maxCount) + 1);

    public StoreAuthorListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        bookCountView = (TextView) findViewById(R.id.book_count);
        // In right-to-left layouts both texts are right-aligned.
        if (LayoutUtils.isRightToLeft()) {
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            bookCountView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        ViewUtils.applyStyle(titleView, Configuration.UIItem.LIST_ITEM_BOLD);
        ViewUtils.applyStyle(bookCountView);
    }

    @Override
    public void setItemData(BookSeries item) {
        bind(item, null);
    }

    @Override
    public void bind(BookSeries model, BindCallback callback) {
        // A null model is ignored and the row keeps whatever it showed before.
        if (model != null) {
            this.item = model;
            setTitle(TextFormatter
                    .localize(item.getTitle(), TextFormatter.LOCAL_DIGITS));
            setBookCount(item.getBookCount());
        }
    }

    public void setTitle(CharSequence title) {
        ViewUtils.setText(titleView, title, View.INVISIBLE);
    }

    public void setBookCount(int count) {
        // Resources.getString throws if the string resource is missing; the trace is printed and
        // the count view keeps its old text.
        try {
            CharSequence formattedCount = formatBookCount(count,
                    R.string.series);
            ViewUtils.setText(bookCountView, formattedCount, View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CharSequence formatBookCount(int count, int resId) {
        String potentialCount = String.valueOf(count);
        int countLength = potentialCount.length();
        // pad with zeros to a fixed width; the padding digits are made invisible below
        potentialCount = String.format("%1$" + maxCountDigits + "s",
                potentialCount).replace(' ', '0');
        if (resId > 0)
            potentialCount = potentialCount.concat(" "
                    + getResources().getString(resId));
        String formatedCount = TextFormatter.localize(potentialCount,
                TextFormatter.LOCAL_DIGITS);
        SpannableString formatedSpan = new SpannableString(formatedCount);
        // Example: count 7 gives "7", padded to "07", then the suffix is appended; the span runs
        // from 0 to 2 - 1 = 1 and hides the leading zero. Count 123 gives an end of max(0, -1) =
        // 0, so nothing is hidden.
        formatedSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0,
                Math.max(0, maxCountDigits - countLength),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return formatedSpan;
    }

}
