/*
 * Binds one series group, keyed by name with its found archives as value, to a row: the first
 * archive's series gives title and author, the list size gives the count, and the holder is stored
 * on the row view under R.id.view_holder.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.noorreader.R;

/**
 * A row of the file explorer: a series found in storage, its author, how many volumes were found
 * and whether it is selected. The words searched for are coloured by clickHandler.
 */
public final class ArchiveViewHolder extends BaseViewHolder<Map.Entry<String, List<BookArchive>>> {
    public ClickHandler clickHandler;
    public final View itemLayout;
    public final TextView titleView;
    public final TextView authorView;
    public final TextView countView;
    public final CheckBox selectBox;

    public ArchiveViewHolder(View view) {
        super(view);
        itemLayout = view;
        itemLayout.setTag(R.id.view_holder, this);
        titleView = view.findViewById(R.id.txt_title);
        authorView = view.findViewById(R.id.txt_author);
        countView = view.findViewById(R.id.txt_count);
        selectBox = view.findViewById(R.id.select);
    }

    @Override
    public void bind(Map.Entry<String, List<BookArchive>> item) {
        // Only the first archive is read, so the list must not be empty; the rest only add to the
        // count.
        SeriesInfo series = item.getValue().get(0).archive.getDocumentInfo().getSeriesInfo();
        // A series without a main creator shows an empty author.
        String author = series.getMainCreator() != null ? series.getMainCreator().getName() : "";
        titleView.setText(highlight(series.getTitle(TitleType.MAIN)));
        authorView.setText(highlight(author));
        countView.setText(String.valueOf(item.getValue().size()));
    }

    private CharSequence highlight(String text) {
        // Without a clickHandler, or for null text, the text is shown plain.
        return clickHandler != null && text != null ? clickHandler.apply(text) : text;
    }

    public void setChecked(boolean checked) {
        selectBox.setChecked(checked);
    }
}
