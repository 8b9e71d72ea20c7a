/*
 * Fills one message row of a ticket from a TicketItem: title and text go into their views, the
 * creation date is reformatted, the row's gravity follows who wrote the message, and the active
 * flag fixed at construction sets the opacity of every row it binds.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.valrito.noorreader.R;

/**
 * A message row of a ticket: the user's messages keep to the start, the desk's answers to the
 * end; a closed ticket's rows are dimmed.
 */
public final class TicketItemViewHolder extends BaseViewHolder<TicketItem> {
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView dateView;
    public final boolean active;

    public TicketItemViewHolder(View view, boolean active) {
        super(view);
        this.active = active;
        titleView = view.findViewById(R.id.txt_title);
        descriptionView = view.findViewById(R.id.txt_description);
        dateView = view.findViewById(R.id.txt_date);
    }

    @Override
    public void bind(TicketItem item) {
        ViewUtils.setTextOrHide(titleView, BidiClassifier.wrap(-1, item.getTitle()), View.GONE);
        descriptionView.setText(BidiClassifier.wrap(-1, item.getDescription()));
        String date = item.getCreatedOn();
        try {
            // ISO-style values put a T between date and time, so it becomes a space before parsing
            // with the US-locale pattern; a null or unparsable value is caught and date keeps what
            // the item held.
            date = PersianDateFormatter.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date.replace('T', ' ')));
        } catch (ParseException | RuntimeException e) {
            // shown as sent
        }
        ViewUtils.setTextOrHide(dateView, date, View.GONE);
        ((LinearLayout) itemView).setGravity(item.isUser() ? Gravity.START : Gravity.END);
        // Rows of an inactive ticket are drawn at 60% opacity.
        itemView.setAlpha(active ? 1f : 0.6f);
    }
}
