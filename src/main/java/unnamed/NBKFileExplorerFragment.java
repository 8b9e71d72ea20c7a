/*
 * Lists scanned NBK archives grouped by series as a selectable list, filters them by category and
 * search text, and imports, buys or unlocks the selected books. SearchLoader reads
 * NBKFileScanner.archives and salesInfos while holding the NBKFileScanner.class lock. It builds
 * series-id-to-archives entries, which FileSource shows, and row clicks toggle
 * FileSource.selectedPositions. refresh() acts on the selection by category: ImportTask opens each
 * book and starts its import, then tracks BookTaskManager callbacks. When a book completes, the
 * task drops it from the scanner maps and posts an ImportEvent REMOVE, which importEventListener
 * uses to remove it from the list.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.AsyncTask;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookLoadTask;
import org.valrito.noorreader.bookserivce.BookTaskManager;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorer;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * fileSource is set only in createAdapter, so it must exist before onCreateView adds the paging
 * listener and before any click, refresh or import.
 */
public class NBKFileExplorerFragment extends
        GeneralDynamicFragment<ArchiveViewHolder, Map.Entry<String, List<BookArchive>>> implements
        NBKFileExplorer {

    /**
     * Any value that is not positive hides the footer, because setLoadingState only shows a
     * message for resource > 0.
     */
    public static final int NO_MESSAGE = 0;

    /**
     * Replaced in onCreateView by the "category" argument; SearchLoader treats a null category as
     * no filtering at all.
     */
    public NBKFileScanner.Category category = NBKFileScanner.Category.READY_TO_IMPORT;
    /**
     * Either the activity itself or, for SUBSCRIBABLE, the activity wrapped in the reverse
     * subscription theme; getContext returns it once set.
     */
    public ContextThemeWrapper themedContext;

    public FileSource fileSource;
    /**
     * External receiver of selection changes; it may stay null, and it may be set after the
     * adapter exists because adapterForwarder reads it on each call.
     */
    public FileSource.AdapterCallback adapterListener;
    /**
     * Read when each row holder is created, so a later change reaches only rows created
     * afterwards.
     */
    public ClickHandler itemCallback;

    public NBKFileExplorerFragment() {
        fragmentTag = "NBKFileExplorerFragment";
    }

    /**
     * Shows the message chosen by setLoadingState; clicking it starts a login when the device is
     * online.
     */
    public TextView footerView;

    public PagingListener<Map.Entry<String, List<BookArchive>>> loadStateListener = new PagingListener<Map.Entry<String, List<BookArchive>>>() {
        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadFinished() {
        }

        @Override
        public void onPageLoaded(int count, List items) {
            // Local imports need no network, and an empty page needs no message. Other categories
            // use store data, so a non-empty page offline shows import_sd_connect, and online
            // without a visitor id shows login_required. Either message also disables the list.
            if (category == NBKFileScanner.Category.READY_TO_IMPORT || items.isEmpty()) {
                setLoadingState(NO_MESSAGE);
            } else {
                if (NetworkUtils.isConnected(getContext())) {
                    INoorAccount account = INoorAccount.getInstance();
                    if (!account.hasVisitorId())
                        setLoadingState(R.string.login_required);
                    else
                        setLoadingState(NO_MESSAGE);
                } else
                    setLoadingState(R.string.import_sd_connect);
            }
        }

        @Override
        public void onLoadFailed(int errorCode, String message) {
        }

        @Override
        public void onLoadCanceled() {
            setLoadingState(NO_MESSAGE);
        }
    };

    /**
     * Passes selection changes on to adapterListener only when one is set.
     */
    public FileSource.AdapterCallback adapterForwarder = new FileSource.AdapterCallback() {
        @Override
        public void onSelectionChanged(FileSource adapter) {
            if (adapterListener != null)
                adapterListener.onSelectionChanged(adapter);
        }
    };

    @Override
    public final LibraryAdapter<ArchiveViewHolder, Map.Entry<String, List<BookArchive>>> createAdapter(
            Context context) {
        // The adapter's callback is the forwarder, not adapterListener, so the listener can be
        // swapped without touching the adapter.
        fileSource = new FileSource(context);
        fileSource.callback = adapterForwarder;
        return fileSource;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be present; a missing "category" key yields null here.
        category = (NBKFileScanner.Category) getArguments().getSerializable("category");
        themedContext = getActivity();
        if (category == NBKFileScanner.Category.SUBSCRIBABLE) {
            themedContext = new ContextThemeWrapper(themedContext, R.style.Theme_ebo_Subscription_Reverse);
            // Cloning the inflater makes super.onCreateView and the footer inflate with the
            // subscription theme.
            inflater = inflater.cloneInContext(themedContext);
        }

        View content = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The weight lets the list take the space left over, which keeps the footer below it at
        // the bottom.
        params.weight = 1.0F;

        LinearLayout root = new LinearLayout(themedContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, params);
        root.addView(footerView = (TextView) inflater.inflate(
                R.layout.nbk_file_explorer_footer, root, false));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline clicks do nothing; online they start a login for the current account.
                if (NetworkUtils.isConnected(v.getContext())) {
                    INoorAccount account = INoorAccount.getInstance();
                    account.startLogin(getActivity(), account.currentAccount, null);
                }
            }
        });
        // Starts with the footer hidden and the list enabled.
        setLoadingState(NO_MESSAGE);
        recyclerView.setLayoutManager(new LinearLayoutManager(themedContext));

        // Removed again in onDestroyView; each created view adds exactly one listener.
        fileSource.addPagingListener(loadStateListener);

        setViewHolderFactory(new ItemViewFactory());
        setDataSource(new SearchLoader(themedContext, category));

        // Paired with the unregister in onDestroyView; registering twice without it would fail.
        EventBus.getDefault().register(importEventListener);
        reload();

        return root;
    }

    /**
     * Returns the themed context so inflation, network checks and the loader all use the same
     * theme; before onCreateView it falls back to the fragment's context.
     */
    @Override
    public final Context getContext() {
        return themedContext == null ? super.getContext() : themedContext;
    }

    public final class ItemViewFactory implements ViewHolderFactory<ArchiveViewHolder, Map.Entry<String, List<BookArchive>>> {

        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
            CardView cardLayout = StoreViewHelper.inflateCardView(context,
                    R.layout.nbk_file_list_item_layout, parent);
            ArchiveViewHolder bookViewHolder = new ArchiveViewHolder(cardLayout);

            bookViewHolder.clickHandler = itemCallback;

            // Every row shares one listener, which expects the row view to carry its holder under
            // the R.id.view_holder tag.
            bookViewHolder.itemLayout.setOnClickListener(itemClickListener);
            return bookViewHolder;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        fileSource.removePagingListener(loadStateListener);
        EventBus.getDefault().unregister(importEventListener);
        // salesListener is registered only after a purchase starts, and it unregisters itself on
        // success, so it is checked first.
        if (EventBus.getDefault().isRegistered(salesListener))
            EventBus.getDefault().unregister(salesListener);
    }

    @Override
    public final int getItemCount() {
        return fileSource != null ? fileSource.getItemCount() : 0;
    }

    @Override
    public final int getSelectedCount() {
        return fileSource != null ? fileSource.getSelectedCount() : 0;
    }

    @Override
    public final FileSource getFileSource() {
        return fileSource;
    }

    /**
     * Clicks are ignored while a footer message has disabled the list.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recyclerView.isEnabled()) {
                RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) v.getTag(R.id.view_holder);
                int position = vh.getAdapterPosition();

                // toggle the selection of the clicked item
                FileSource adapter = fileSource;
                // current is the opposite of the stored flag, so the check below always passes and
                // the click flips the selection. For example, an unselected position 3 becomes
                // true, and the row and the selection listeners are notified.
                boolean current = !adapter.selectedPositions.get(position);
                if (adapter.selectedPositions.get(position) != current) {
                    adapter.selectedPositions.put(position, current);
                    adapter.notifyItemChanged(position);
                    adapter.notifySelectionChanged();
                }
            }
        }
    };

    @Override
    public final void refresh() {
        List<SeriesItem> books = null;
        switch (category) {
            case READY_TO_IMPORT:
                // READY_TO_IMPORT runs ImportFileTask on the store items of unowned selected
                // series, and startImport on the whole selection.
                books = toSeriesItems(fileSource.getSelectedItems());
                new ImportFileTask(books).execute();
                startImport();
                break;
            case TO_BUY:

                // Registers only once, so pressing the action again before a payment finishes does
                // not register a second time.
                if (!EventBus.getDefault().isRegistered(salesListener))
                    EventBus.getDefault().register(salesListener);

                books = toSeriesItems(fileSource.getSelectedItems());

                // The payment screen gets one SeriesItem for each unowned series, with the
                // buy_selected_books title.
                PaymentActivity.start(getActivity(), new ArrayList<>(books), 0,
                        getString(R.string.buy_selected_books));
                break;
            case SUBSCRIBABLE:
                // Imports only when the subscription check grants access.
                if (Subscription.getInstance().checkAccess(getActivity()))
                    startImport();
                break;
            default:
                break;
        }
    }

    /**
     * Waits on the main thread for a payment result. Only SUCCESSFUL starts the import of the
     * current selection and stops listening; other statuses keep it registered.
     */
    public Object salesListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            SalesResult.PaymentStatus status = result.paymentStatus;

            if (status == SalesResult.PaymentStatus.SUCCESSFUL) {
                startImport();
                EventBus.getDefault().unregister(salesListener);
            }
        }
    };

    /**
     * Tracks one batch of imports. pendingItems maps each file path to its book and holds only the
     * books whose import actually started. The counters record progress and results, and callbacks
     * may arrive from other threads.
     */
    public final class ImportTask extends AsyncTask<List<BookArchive>, Void, Void> implements BookLoadTask.BookTaskListener {
        public HashMap<String, BookArchive> pendingItems;
        public ProgressDialog progressDialog;
        public int completedCount;
        public int progressCount;
        public int failedCount;

        @Override
        public final Void doInBackground(List[] params) {
            List<BookArchive> books = params[0];
            pendingItems = new HashMap<>(books.size());

            for (BookArchive book : books) {
                String path = book.archive.getNbkFile().getPath();
                pendingItems.put(path, book);
                BookTaskManager.getInstance().addListener(path, this);

                SeriesInfo seriesInfo = book.archive.getDocumentInfo().getSeriesInfo();

                // Free series are imported as FREE; otherwise the ownership comes from the sales
                // info the scanner holds for the series.
                Ownership ownership = seriesInfo.isFree() ? Ownership.FREE
                        : NBKFileScanner.getBookInfo(seriesInfo.getId()).getOwnership();

                BookContext bookContext = book.open() ? book.book : null;
                if (bookContext != null)
                    bookContext.ownership = ownership;

                if (bookContext == null || !bookContext.startImport()) {
                    pendingItems.remove(path);
                    BookTaskManager manager = BookTaskManager.getInstance();
                    if (path != null) {
                        synchronized (manager.listeners) {
                            manager.listeners.remove(path);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Counters are reset on each run, and the dialog cannot be cancelled, so it closes
            // only through finishIfDone.
            progressCount = completedCount = failedCount = 0;

            Context context = getActivity();

            String title = context.getString(R.string.import_library);
            String message = context.getString(R.string.adding_to_library);
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            FontApplier.applyFont(progressDialog.getWindow().getDecorView(), Font.REGULAR.getTypeface(),
                    context.getResources().getDimensionPixelSize(R.dimen.dialog_button_text_size));
            this.progressDialog = progressDialog;
            progressDialog.setIcon(0);
            // The dialog stays indeterminate until onPostExecute knows how many imports started.
            progressDialog.setIndeterminate(true);
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(pendingItems.size());
            FileSource adapter = fileSource;
            adapter.selectedPositions.clear();
            adapter.notifyDataSetChanged();
            adapter.notifySelectionChanged();
            finishIfDone();
        }

        @Override
        public final void onStart(final String path) {
            progressCount++;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(ImportTask.this.progressCount);
                    String seriesTitle = pendingItems.get(path).archive.getDocumentInfo()
                            .getSeriesInfo().getTitle(TitleType.SHORT);
                    // file name without its extension
                    String fileName = new File(path).getName();
                    // The message shows the short series title plus the file name without its last
                    // extension. For example, path "/sd/vol1.nbk" gives "Title [vol1]", and a name
                    // with no dot is used as it is.
                    int dotIndex = fileName.lastIndexOf('.');
                    progressDialog.setMessage(seriesTitle + " ["
                            + (dotIndex != -1 ? fileName.substring(0, dotIndex) : fileName) + "]");
                }
            });
        }

        @Override
        public final void onComplete(final String path, DocumentInfo documentInfo) {
            // remove from scan results map
            BookArchive book = pendingItems.get(path);
            synchronized (NBKFileScanner.class) {
                String documentId = book.archive.getDocumentInfo().getId();
                String seriesId = book.archive.getDocumentInfo().getSeriesInfo().getId();
                try {
                    List<BookArchive> seriesBooks = NBKFileScanner.archives.get(seriesId);
                    seriesBooks.remove(book);
                    if (seriesBooks.isEmpty()) {
                        NBKFileScanner.archives.remove(seriesId);
                        NBKFileScanner.salesInfos.remove(seriesId);
                    }
                    EventBus.getDefault().post(new NBKFileScanner.ImportEvent(book, EventChange.REMOVE));
                } catch (Exception e) {
                }
            }

            completedCount++;
            finishIfDone();
        }

        @Override
        public final void onError(Exception e, final String message) {
            failedCount++;
            finishIfDone();
        }

        @Override
        public final void onCancel(String path) {
            failedCount++;
            finishIfDone();
        }

        /**
         * Ends the batch when nothing is pending, or when the task has FINISHED and every started
         * import reported. For example, 3 pending, 2 completed and 1 failed, after FINISHED, ends
         * it. It then unregisters from BookTaskManager and closes the dialog on the UI thread.
         */
        public final void finishIfDone() {
            if (pendingItems.size() != 0 && (getStatus() != Status.FINISHED ||
                    completedCount + failedCount != pendingItems.size()))
                return;

            BookTaskManager.getInstance().removeListener(this);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // The toast appears only when at least one import failed or was cancelled.
                    if (failedCount > 0) {
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, getActivity(),
                                getActivity().getString(R.string.import_failed_count_message, failedCount)).show();
                    }
                }
            });
        }
    }

    public final void startImport() {
        ImportTask task = new ImportTask();

        // Imports whatever is selected now; the task clears the selection when its background work
        // ends.
        task.execute(fileSource.getSelectedItems());
    }

    /**
     * pageSize of Integer.MAX_VALUE makes the first page hold every matching series.
     */
    public static final class SearchLoader extends PagedLoader<Map.Entry<String, List<BookArchive>>> {
        public String searchQuery;
        public NBKFileScanner.Category category;

        public SearchLoader(Context context, NBKFileScanner.Category category) {
            super(context);
            this.category = category;
            pageSize = Integer.MAX_VALUE;
        }

        @Override
        public final DataSource<Map.Entry<String, List<BookArchive>>> loadPage(int offset, int count) {
            NBKFileScanner.Category category = this.category;
            String query = searchQuery;
            AbstractMap seriesArchives;
            synchronized (NBKFileScanner.class) {
                if (category == null) {
                    // With no category, the scanner's own map is listed unchanged, and the search
                    // query is not applied.
                    seriesArchives = NBKFileScanner.archives;
                } else {
                    if (NBKFileScanner.salesInfos == null) {
                        NBKFileScanner.salesInfos = new HashMap<>();
                    }
                    // fetch the sales info of the scanned series once
                    if (NBKFileScanner.salesInfos.isEmpty()) {
                        ArrayList seriesIds = new ArrayList<>(NBKFileScanner.archives.keySet());
                        if (!seriesIds.isEmpty()) {
                            ApiListResult response = StoreService.getInstance().fetchSalesInfos(seriesIds);
                            if (response != null && !response.hasError() && !CollectionUtils.isEmpty(response.data)) {
                                for (BookSalesInfo info : (List<BookSalesInfo>) response.data) {
                                    NBKFileScanner.salesInfos.put(info.getSeriesId(), info);
                                }
                            }
                        }
                    }
                    seriesArchives = new SeriesMap<>();
                    for (Map.Entry<String, List<BookArchive>> entry : NBKFileScanner.archives.entrySet()) {
                        // The first book's series info stands for the whole series.
                        BookArchive firstBook = entry.getValue().get(0);
                        if (firstBook != null) {
                            SeriesInfo seriesInfo = firstBook.archive.getDocumentInfo().getSeriesInfo();
                            // A series is kept if either its series info or its store sales info
                            // matches the category.
                            if (!category.matchCategory(seriesInfo)
                                    && !category.matchCategory((BookSalesInfo) NBKFileScanner.salesInfos.get(entry.getKey()))) {
                                continue;
                            }
                            String creatorName;
                            if (seriesInfo.getMainCreator() != null) {
                                creatorName = seriesInfo.getMainCreator().getName();
                            } else {
                                creatorName = "";
                            }
                            // skip series whose title and creator do not contain the query
                            if (!TextUtils.isEmpty(query)
                                    && BidiClassifier.indexOf(seriesInfo.getTitle(TitleType.MAIN), query, false) < 0
                                    && (!StringChecks.hasText(creatorName)
                                            || BidiClassifier.indexOf(creatorName, query, false) < 0)) {
                                continue;
                            }
                            String key = entry.getKey();
                            List<BookArchive> value = entry.getValue();
                            List seriesBooks;
                            // Each entry gets a new list holding the scanner's books, so later
                            // removals from these lists leave the scanner lists unchanged.
                            if (seriesArchives.containsKey(key)) {
                                seriesBooks = (List) seriesArchives.get(key);
                            } else {
                                seriesBooks = new ArrayList<>();
                            }
                            seriesBooks.addAll(value);
                            seriesArchives.put(key, seriesBooks);
                        }
                    }
                }
            }

            List<Map.Entry<String, List<BookArchive>>> books = new ArrayList<Map.Entry<String, List<BookArchive>>>();

            books.addAll(seriesArchives.entrySet());

            return new ListDataSource<>(books);
        }
    }

    /**
     * Turns selected books into store items, one per series, skipping series with no sales info or
     * already owned. For example, two unowned volumes of one series give a single SeriesItem with
     * that series' product id.
     */
    public static ArrayList toSeriesItems(List<BookArchive> list) {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<SeriesItem> series = new ArrayList<SeriesItem>();

        for (BookArchive book : list) {
            String id = book.archive.getDocumentInfo().getSeriesInfo().getId();
            BookSalesInfo bookSalesInfo = NBKFileScanner.getBookInfo(id);

            if (bookSalesInfo == null || bookSalesInfo.isOwned()) {
                continue;
            }

            if (!ids.contains(bookSalesInfo.getSeriesId())) {
                ids.add(bookSalesInfo.getSeriesId());
                series.add(new SeriesItem(bookSalesInfo.getProductId()));
            }
        }
        return series;
    }

    /**
     * Assumes the current data source is a SearchLoader; it stores the query, then clears the
     * adapter and loads again.
     */
    @Override
    public final void setFilter(String filter) {
        SearchLoader loader = (SearchLoader) getCurrentDataSource();
        loader.searchQuery = filter;
        PagingAdapter adapter = fileSource;
        adapter.reset();
        adapter.loadMore();
    }

    /**
     * Does nothing before the footer exists. A positive string id shows it, disables the list and
     * fades the list to half opacity. Any other value hides it, enables the list and fades back.
     * The fade runs on every call, even when the state is unchanged.
     */
    public final void setLoadingState(final int resource) {
        if (footerView != null) {
            if (resource > 0) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setText(resource);
                recyclerView.setEnabled(false);
                ViewAnimator animator = new ViewAnimator(recyclerView);
                animator.alpha(1.0F, 0.5F);
                animator.setDuration(500L);
                animator.start();
            } else {
                footerView.setVisibility(View.GONE);
                recyclerView.setEnabled(true);
                ViewAnimator animator = new ViewAnimator(recyclerView);
                animator.alpha(0.5F, 1.0F);
                animator.setDuration(500L);
                animator.start();
            }
        }
    }

    @Override
    public final PagingAdapter getAdapter() {
        return fileSource;
    }

    /**
     * Handles REMOVE events on the main thread by finding the series row through seriesIds. It
     * drops the first archive equal to the imported book, then removes the whole row once its list
     * is empty.
     */
    public Object importEventListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(NBKFileScanner.ImportEvent event) {
            if (event.event == EventChange.REMOVE) {
                BookArchive book = event.book;
                FileSource adapter = fileSource;
                String seriesId = book.archive.getDocumentInfo().getSeriesInfo().getId();

                int index = adapter.seriesIds.indexOf(seriesId);
                if (index >= 0) {
                    Map.Entry<String, List<BookArchive>> targetEntry = (Map.Entry) fileSource.getItem(index);
                    // A position with no loaded entry is skipped.
                    if (targetEntry == null)
                        return;
                    for (BookArchive archive : targetEntry.getValue()) {
                        if (book.equals(archive)) {
                            targetEntry.getValue().remove(archive);
                            break;
                        }
                    }
                    // With no category the row holds the scanner's own list, from which onComplete
                    // already removed the book. The emptiness check therefore still removes the
                    // row even when the loop found nothing.
                    if (targetEntry.getValue().size() == 0) {
                        fileSource.remove(targetEntry);
                    }
                }
            }
        }
    };

}
