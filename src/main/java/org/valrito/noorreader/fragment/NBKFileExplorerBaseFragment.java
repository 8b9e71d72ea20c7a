/*
 * Abstract list fragment whose rows are groups (a key with its items) that the user checks and
 * imports into the library. importSelected collects the checked groups, records them in
 * pendingEntries and runs ImportTask. That task calls the store service in the background, then
 * registers importCallback with DownloadManager for each item's path, starts each importer and
 * shows a progress dialog. importCallback counts imported and failed files, drops removed items
 * and empty groups from the adapter, and dismisses the dialog once the counts reach its max.
 * Selection changes go to a ProgressListener, and loads and removals post an ExplorerEvent
 * carrying explorerType on EventBus. Subclasses fill the list in loadItems.
 */
package org.valrito.noorreader.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.dialog.ProgressDialog;
import org.valrito.noorreader.store.StoreService;

import unnamed.BaseListFragment;
import unnamed.BookFiles;
import unnamed.DialogHelper;
import unnamed.DownloadInfo;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.DynamicBaseAdapter;
import unnamed.ImportEvents;
import unnamed.LibraryItem;
import unnamed.ProgressDialogFactory;
import unnamed.ProgressListener;

public abstract class NBKFileExplorerBaseFragment<T extends LibraryItem> extends BaseListFragment<Map.Entry<String, List<T>>> implements ExplorerListener {

    /**
     * Makes one store call for all download requests in the background, then starts the imports in
     * onPostExecute on the UI thread.
     */
    class ImportTask extends AsyncTask<Void, Void, Boolean> {

        List<DownloadRequest> fileItems = null;
        List<LibraryItem> libraryEntries = null;

        public ImportTask(List<DownloadRequest> fileItems, List<LibraryItem> libraryEntries) {
            this.fileItems = fileItems;
            this.libraryEntries = libraryEntries;
        }

        protected Boolean doInBackground(Void... params) {
            // An empty request list skips the store call and yields true.
            return fileItems.size() == 0 ? true : !StoreService.getInstance().getPriceListByType(fileItems).hasError();
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog is built once and reused. Each run resets max to that run's item count,
            // and sets the counters back to 0.
            if (progressDialog == null) {
                progressDialog = ProgressDialogFactory.create(
                        getActivity(),
                        getResources().getString(R.string.import_library),
                        getString(R.string.adding_to_library));
                progressDialog.setIcon(0);
            }

            int count = 0;

            // Only a non-empty run resets the counters; an empty selection leaves the counters as
            // they were and shows nothing.
            if (!libraryEntries.isEmpty()) {
                importedCount = 0;
                failedCount = 0;
            }

            Iterator<LibraryItem> iter = libraryEntries.iterator();
            while (iter.hasNext()) {
                LibraryItem item = iter.next();

                // The listener is registered under the file's path before its importer starts, so
                // that callbacks the importer fires find importCallback.
                DownloadManager.getInstance().addListener(item.getInfo().getFile().getPath(), importCallback);

                item.getInfo().getImporter().start();

                count++;
            }

            // max is the total item count across all selected groups; for example, groups of 3 and
            // 1 items give 4.
            if (count != 0) {
                progressDialog.setMax(count);
                progressDialog.show();
            }
        }

    }

    /**
     * Chosen at construction and carried in every ExplorerEvent this fragment posts. getTitle maps
     * FREE, and any other value than NON_FREE, to the free string.
     */
    public enum ExplorerType {
        NON_FREE,
        FREE;

        public String getTitle() {
            String title;
            switch (this) {
                case NON_FREE:
                    title = ReaderApp.getAppContext().getString(R.string.non_free);
                    break;
                case FREE:
                default:
                    title = ReaderApp.getAppContext().getString(R.string.free);
                    break;
            }
            return title;
        }
    }

    /**
     * Created on the first import and reused by later ones.
     */
    private ProgressDialog progressDialog;
    /**
     * Incremented on whatever thread the callback runs on, then read by runnables posted to the UI
     * thread and by checkImportFinished.
     */
    private int importedCount = 0;
    private int failedCount = 0;
    private ProgressListener progressListener;

    /**
     * A single listener instance serves every registered path.
     */
    private final ImportEvents.ImportListener importCallback = new ImportEvents.ImportListener() {

        @Override
        public void onFileImported(final String path) {
            // The runnable reads importedCount when it runs, so it may show a later value than
            // this call's. The progress listener gets (0, 0) here rather than the checked/total
            // pair.
            importedCount++;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.setProgress(importedCount);
                    progressDialog.setMessage(new File(path).getName());
                    if (progressListener != null) {
                        progressListener.onChanged(0, 0);
                    }
                }
            });
        }

        @Override
        public void onFileRemoved(final String path) {
            // The removal and failure callbacks unregister this listener for their path.
            // onFileImported leaves it registered.
            DownloadManager.getInstance().removeListener(path, this);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    int slashIndex = path.lastIndexOf(File.separator);
                    // The book id is the 9 characters after the last separator, so the file name
                    // must hold at least 9. Example: "/books/123456789.nbk" has its slash at 6, so
                    // substring(7, 16) gives "123456789".
                    String bookId = path.substring(slashIndex + 1, slashIndex + 10);

                    // BookFiles.getSourceName(bookId) must equal a group key stored by
                    // importSelected for this lookup to find the row.
                    Map.Entry<String, List<T>> group = adapter.getItem(
                            adapter.indexOf(pendingEntries.get(BookFiles.getSourceName(bookId))));

                    // Removes the first item with this book id. The break right after removal
                    // stops the for-each from advancing over the changed list, which would throw
                    // ConcurrentModificationException.
                    for (LibraryItem item : group.getValue()) {
                        if (item.getInfo().getBook().getId().equals(bookId)) {
                            group.getValue().remove(item);
                            break;
                        }
                    }

                    if (group.getValue().size() == 0) {
                        adapter.remove(group);
                    }

                    // Only removal and failure callbacks run this check. A file reported as
                    // imported but never removed does not, by itself, close the dialog.
                    checkImportFinished();
                    notifySelectionChanged();
                    EventBus.getDefault().post(new NBKFileExplorerActivity.ExplorerEvent(explorerType));
                }
            });
        }

        @Override
        public void onFileFailed(String path) {
            // The failure is counted before the listener is removed and the finish check is
            // posted.
            failedCount++;

            DownloadManager.getInstance().removeListener(path, this);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkImportFinished();
                }
            });
        }

        @Override
        public void onDownloadFailed(String id, DownloadInfo downloadInfo) {
            failedCount++;

            DownloadManager.getInstance().removeListener(id, this);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkImportFinished();
                }
            });
        }

        private void checkImportFinished() {
            // The import counts as finished when the imported and failed files together reach max.
            // The dialog is indeterminate, so its own progress stays 0.
            if (importedCount + failedCount == progressDialog.getMax()) {
                // Example: with max 4, three removals and one failure make 3 + 1 = 4. The dialog
                // closes and the message shows a count of 1.
                progressDialog.dismiss();

                if (failedCount > 0) {
                    DialogHelper.showMessageDialog(
                            getActivity(),
                            String.format(getActivity().getString(R.string.import_failed_count_message), failedCount), null).show();
                }
            }
        }
    };

    private ExplorerType explorerType;

    public NBKFileExplorerBaseFragment(ExplorerType explorerType) {
        super();
        this.tag = "NBKFileExplorerFragment";
        this.explorerType = explorerType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter may be absent at this point, in which case no load listener is registered.
        if (adapter != null) {
            adapter.addListener(loadCallback);
        }
    }

    @Override
    public void setupListView() {
        super.setupListView();

        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Check state is kept by the list view itself; a click only reports the new
                    // counts.
                    notifySelectionChanged();
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Image loading pauses while the list scrolls and resumes when it stops.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        ImageLoader.getInstance().resume();
                    } else {
                        ImageLoader.getInstance().pause();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            listView.scrollTo(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.removeListener(loadCallback);
        // Unregisters importCallback for every item of every group that importSelected recorded,
        // including paths already unregistered by earlier callbacks.
        for (Map.Entry<String, List<T>> group : pendingEntries.values()) {
            for (T item : group.getValue()) {
                DownloadManager.getInstance().removeListener(item.getInfo().getFile().getPath(), importCallback);
            }
        }
    }

    private DynamicBaseAdapter.AdapterListener<Map.Entry<String, List<T>>> loadCallback = new DynamicBaseAdapter.AdapterListener<Map.Entry<String, List<T>>>() {
        @Override
        public void onPositionChanged(int position) {
        }

        @Override
        public void onRangeChanged(int importedSize, int totalSize) {
        }

        @Override
        public void onItemsLoaded(int startIndex, int endIndex, List<Map.Entry<String, List<T>>> items) {
            // Each loaded batch of rows posts an ExplorerEvent.
            EventBus.getDefault().post(new NBKFileExplorerActivity.ExplorerEvent(explorerType));
        }

        @Override
        public void onLoadCompleted() {
        }
    };

    /**
     * Maps a group key to its group. importSelected fills it; onFileRemoved and onDestroy read it.
     * Importing the same key again replaces the earlier entry.
     */
    private Map<String, Map.Entry<String, List<T>>> pendingEntries = new HashMap<>();

    @Override
    public void reload() {
        // The counters are cleared before the subclass reloads.
        importedCount = 0;
        failedCount = 0;
        loadItems();
    }

    public abstract void loadItems();

    public void importSelected() {
        List<DownloadRequest> fileItems = new ArrayList<DownloadRequest>();
        List<LibraryItem> libraryEntries = new ArrayList<LibraryItem>();

        // The sparse array can hold positions whose value is false, so each value is tested. For
        // example, {2: true, 5: false} imports only row 2.
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItems.size(); i++) {
            int key = checkedItems.keyAt(i);
            if (checkedItems.get(key)) {
                Map.Entry<String, List<T>> group = adapter.getItem(key);

                // The group's first item decides whether the group needs a download request: it
                // must be not purchased, not in the library and priced 0. Every item of a checked
                // group is still queued for import.
                if (((LibraryItem) group.getValue().get(0)).getInfo().isPurchased() == false &&
                        ((LibraryItem) group.getValue().get(0)).getInfo().isInLibrary() == false
                        && ((LibraryItem) group.getValue().get(0)).getInfo().getPrice() == 0) {
                    fileItems.add(new DownloadRequest(((LibraryItem)
                            group.getValue().get(0)).getInfo().getProductId()));
                }

                Iterator<T> iter = group.getValue().iterator();
                while (iter.hasNext()) {
                    T item = iter.next();
                    libraryEntries.add(item);
                }
                // Unchecking writes false under a key that already exists, so the array's size and
                // indices stay stable during the loop.
                listView.setItemChecked(key, false);
                pendingEntries.put(group.getKey(), group);
            }
        }
        new ImportTask(fileItems, libraryEntries).execute();
    }

    @Override
    public int getItemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    public int getSelectedCount() {
        return super.getCheckedCount();
    }

    @Override
    public void toggleSelection(ToggleType type) {
        // THREE_STATES, like any unknown type, selects all unless every row is already checked.
        // For example, 3 of 5 checked selects all, and 5 of 5 deselects all.
        switch (type) {
            case TWO_STATES:
                invertSelection();
                break;
            case THREE_STATES:
            default:
                if (getCheckedCount() == listView.getCount()) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;
        }
        notifySelectionChanged();
    }

    @Override
    public void clearSelection() {
        // Unlike toggleSelection, this does not notify the progress listener.
        deselectAll();
    }

    private void notifySelectionChanged() {
        if (progressListener != null) {
            // Reports the checked count against the list's total row count.
            progressListener.onChanged(getCheckedCount(), listView.getCount());
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
