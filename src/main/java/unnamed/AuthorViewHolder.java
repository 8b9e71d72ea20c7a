package unnamed;

import android.view.View;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * A row of the store's authors: name (marked by listener, the search highlighter, when set) and
 * number of series; a tap opens the author's series.
 */
public final class AuthorViewHolder extends BaseViewHolder<OwnerInfo> implements View.OnClickListener {
    public final TextView titleView;
    public final TextView countView;
    public ClickHandler listener;
    public OwnerInfo author;

    public AuthorViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.title);
        countView = view.findViewById(R.id.book_count);
        view.setOnClickListener(this);
    }

    @Override
    public void bind(OwnerInfo author) {
        this.author = author;
        CharSequence title = author.getTitle();
        titleView.setText(listener != null ? listener.apply(title) : title);
        countView.setText(author.getCount() + " " + titleView.getContext().getString(R.string.series));
    }

    @Override
    public void onClick(View v) {
        StoreViewHelper.openSeriesActivity(v.getContext(), author);
    }
}
