/*
 * Binds a BookProduct to a card that shows its title, its series count, and either a purchased
 * label or a price summary. A tap opens SeriesActivity for the package. bind stores the product so
 * the one click listener, set on the whole card in the constructor, knows which package to open.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * A card of the store's book packages: title, number of series and price; a tap lists the package.
 */
public final class PackageViewHolder extends BaseViewHolder<BookProduct> implements View.OnClickListener {
    public final TextView titleView;
    public final TextView countView;
    public final TextView priceView;
    /**
     * This is null until the first bind, and a tap before then does nothing.
     */
    public BookProduct product;

    public PackageViewHolder(CardView view) {
        super(view);
        titleView = view.findViewById(R.id.title);
        countView = view.findViewById(R.id.book_count);
        priceView = view.findViewById(R.id.price);
        view.setOnClickListener(this);
    }

    @Override
    public void bind(BookProduct product) {
        this.product = product;
        Context context = titleView.getContext();
        titleView.setText(product.getTitle());
        // For example, a product with 12 series shows "12 " followed by the localized series word.
        countView.setText(product.getSeriesCount() + " " + context.getString(R.string.series));
        // A purchased package shows the purchased text in place of a price. Otherwise
        // formatPriceSummary gets an empty prefix, the final price and the product's count.
        priceView.setText(product.isPurchased() ? context.getString(R.string.book_is_purchased)
                : BookProduct.formatPriceSummary("", product.getFinalPrice(), product.getCount()));
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (product != null) {
            // The subscription state is read again from the context at tap time, not taken from
            // the PackageAdapter's stored flag.
            context.startActivity(new Intent(context, SeriesActivity.class)
                    .putExtra("title", product.getTitle())
                    .putExtra("category", SeriesActivity.SeriesMaster.PACKAGE)
                    .putExtra("master_id", product.getId())
                    .putExtra("in_subscription", StoreViewHelper.isInSubscription(context)));
        }
    }
}
