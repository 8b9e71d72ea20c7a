package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The file explorer's list of book series found in storage (series id → its archives), with the
 * rows the user has selected.
 */
public final class FileSource extends LibraryAdapter<ArchiveViewHolder, Map.Entry<String, List<BookArchive>>> {

    public interface AdapterCallback {
        void onSelectionChanged(FileSource adapter);
    }

    public AdapterCallback callback;
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /** The series ids of the rows, in row order. */
    public final ArrayList<String> seriesIds = new ArrayList<>();

    public FileSource(Context context) {
        super(context);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seriesIds.clear();
                for (Map.Entry<String, List<BookArchive>> item : items)
                    seriesIds.add(item.getKey());
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
                // a page has loaded: the tab titles are rebuilt with the new count
                notifySelectionChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(ArchiveViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.setChecked(selectedPositions.get(position));
    }

    @Override
    public void reset() {
        selectedPositions.clear();
        super.reset();
        notifySelectionChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < selectedPositions.size(); i++)
            if (selectedPositions.valueAt(i) && selectedPositions.keyAt(i) < getItemCount())
                count++;
        return count;
    }

    /** The archives of every selected series. */
    public List<BookArchive> getSelectedItems() {
        List<BookArchive> selected = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++)
            if (selectedPositions.get(i))
                selected.addAll(getItem(i).getValue());
        return selected;
    }

    public void notifySelectionChanged() {
        if (callback != null)
            callback.onSelectionChanged(this);
    }
}
