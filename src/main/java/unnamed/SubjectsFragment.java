/*
 * Shows the subjects of the shelf's books in a paged list. The constructor sets a row factory and
 * a loader whose every page is a slice, made by page(), of the whole subject-count list from
 * LibraryDataProvider. Each row binds either a SubjectCount or an Owner. A tap on a row opens
 * LibrarySeriesActivity with a "subject" or an "owner" extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.LibrarySeriesActivity;

/** Library tab of the subjects of the books on the shelf, with their counts; one opens its series. */
public class SubjectsFragment extends GeneralDynamicFragment<SubjectsFragment.Row<SubjectCount>, SubjectCount> {

    public SubjectsFragment() {
        setViewHolderFactory(Row.factory());
        setDataSource(new PagedLoader<SubjectCount>(ReaderApp.appContext) {
            @Override
            public DataSource<SubjectCount> loadPage(int offset, int count) {
                // Every page call fetches the full list again and keeps only the window that was
                // asked for.
                return page(LibraryDataProvider.getInstance().getSubjectCounts(), offset, count);
            }
        });
    }

    /** The items from offset on, at most count of them; a null list is an error. */
    public static <T> DataSource<T> page(List<T> all, int offset, int count) {
        // Both bounds are clamped to the size, so an offset past the end gives an empty list
        // instead of throwing. For example, with 25 items, offset 20 and count 10 give subList(20,
        // 25), which is 5 items, and offset 30 gives subList(25, 25), which is empty.
        final List<T> items = all == null ? null
                : all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size()));
        return new DataSource<T>() {
            @Override
            public boolean hasError() {
                return items == null;
            }

            @Override
            public int getErrorCode() {
                // -1 marks only the null-list case.
                return items == null ? -1 : 0;
            }

            @Override
            public String getErrorMessage() {
                // No text is given in either case, error or not.
                return null;
            }

            @Override
            public List<T> getData() {
                return items;
            }
        };
    }

    /** A row of a subject (title and count) or an owner (name); a tap lists its series. */
    public static final class Row<D> extends BaseViewHolder<D> implements View.OnClickListener {
        public final TextView titleView, countView;
        /**
         * Kept from the last bind so that onClick knows which extra to send.
         */
        public D item;

        public Row(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            countView = itemView.findViewById(R.id.count);
            itemView.setOnClickListener(this);
        }

        public static <D> ViewHolderFactory<Row<D>, D> factory() {
            return new ViewHolderFactory<Row<D>, D>() {
                @Override
                public BaseViewHolder<D> createViewHolder(Context context, ViewGroup parent) {
                    return new Row<>(LayoutInflater.from(context).inflate(R.layout.library_master_item, parent, false));
                }
            };
        }

        @Override
        public void bind(D item) {
            this.item = item;
            // Any item that is not a SubjectCount is cast to Owner, so D must be one of these two
            // types or binding throws ClassCastException.
            if (item instanceof SubjectCount) {
                titleView.setText(((SubjectCount) item).title);
                // The count is turned into a string and its digits are localized before it is
                // shown.
                countView.setText(BidiClassifier.localizeDigits(-1, String.valueOf(((SubjectCount) item).count)));
            } else {
                titleView.setText(((Owner) item).ownerName);
                // Cleared so that a reused row does not keep a subject's count.
                countView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), LibrarySeriesActivity.class);
            // A subject is sent as a new Subject built from its id and title, while an owner is
            // sent as the object itself.
            if (item instanceof SubjectCount)
                intent.putExtra("subject", new Subject(((SubjectCount) item).id, ((SubjectCount) item).title));
            else
                intent.putExtra("owner", (Owner) item);
            v.getContext().startActivity(intent);
        }
    }
}
