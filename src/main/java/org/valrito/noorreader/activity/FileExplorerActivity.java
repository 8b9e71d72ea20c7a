/*
 * Shows a folder tree whose adapter is given an ".mbk" suffix rule and a file/directory rule, lets
 * the user tick files, and imports the ticked ones into the library. When the user starts an
 * import, each ticked file becomes an ImportCandidate unless it cannot be parsed or its book id is
 * already in the library. A single ImportEventListener is registered with ImportManager under the
 * path of each remaining candidate, and then that book's import is started. The candidates are
 * kept in selectedItems so that cancelImports can later cancel their states and unregister the
 * listener. The progress dialog's cancel and dismiss callbacks, like onCreate, call
 * adapterObserver.onChanged() to refresh the screen.
 */
package org.valrito.noorreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.bookserivce.ImportManager;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.view.TreeListView;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

import unnamed.MessageDialog;
import unnamed.DialogButtons;
import unnamed.FileListAdapter;
import unnamed.ImportLogAdapter;
import unnamed.Direction;
import unnamed.FilterRule;
import unnamed.FilterType;
import unnamed.FilterMode;
import unnamed.CompositeFilter;
import unnamed.FileTypeFilter;
import unnamed.MatchPolicy;
import unnamed.ExtensionMatcher;
import unnamed.ExtensionSuffix;
import unnamed.AppSettings;
import unnamed.ExitButtonListener;
import unnamed.ImportButtonListener;
import unnamed.SelectAllListener;
import unnamed.ImportCancelListener;
import unnamed.ImportStateObserver;
import unnamed.ImportEventListener;
import unnamed.LogDialogOkListener;
import unnamed.FileAdapterObserver;
import unnamed.ImportCandidate;

/**
 * Lets the user browse the file system for .mbk files and import the
 * selected ones into the library.
 */
public class FileExplorerActivity extends Activity implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {
    private Button importButton;
    private Button selectAllButton;

    private TreeListView fileList;
    private FileListAdapter fileAdapter;
    /**
     * Candidates whose import was started by the latest startImport. The list is cleared only when
     * a run has importable files, and it is read by cancelImports.
     */
    private ArrayList<ImportCandidate> selectedItems;
    /**
     * Recreated on every import run that has importable files, with its maximum set to the
     * adapter's importable count.
     */
    public ProgressDialog progressDialog;
    private DataSetObserver importStateObserver;
    /**
     * Null until the first import run. Each run creates a new instance and registers it once per
     * candidate path, and onDestroy or cancelImports unregisters it.
     */
    private ImportEventListener importListener;
    /**
     * This Observer gets notified by the File Adapter to changes in its data
     * set.
     */
    private FileAdapterObserver adapterObserver;

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are refreshed before anything reads them, because the typeface used for the
        // address bar and buttons below comes from AppSettings.
        AppSettings.getInstance().refreshSettings();
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_explorer_layout);

        fileList = findViewById(R.id.file_list);
        importButton = findViewById(R.id.import_btn);
        selectAllButton = findViewById(R.id.selectAll_btn);
        final ImageView exitButton = findViewById(R.id.exit_btn);

        selectedItems = new ArrayList<ImportCandidate>();

        fileList.setAddressBarTypeface(AppSettings.getInstance().getTypeface());
        fileList.setDirection(Direction.LTR);
        fileList.setAddressBarStyle(R.drawable.actionbar_background_top,
                R.drawable.addressbar_middle_ltr_selector, R.drawable.addressbar_first_ltr_selector,
                R.drawable.addressbar_first_ltr_selector);
        fileList.setAddressBarItemTextSize(getResources().getDimensionPixelSize(
                R.dimen.file_explorer_header_font_size));
        fileList.setAddressBarHeight(getResources().getDimensionPixelSize(
                R.dimen.file_explorer_header_height));

        applyTypeface(importButton);
        applyTypeface(selectAllButton);

        // The starting folder comes from the launching intent's "path" extra.
        fileAdapter = new FileListAdapter(this, getIntent().getStringExtra("path"));
        fileAdapter.addFilter(new CompositeFilter(FileTypeFilter.ALL, new ExtensionMatcher(
                new ExtensionSuffix(".mbk"), MatchPolicy.ANY)));
        fileAdapter.addFilter(new FilterRule(FilterType.FILE, FilterMode.DIRECTORY));

        adapterObserver = new FileAdapterObserver(this, null);
        // The observer is registered before the first manual onChanged call, so later adapter
        // changes reach it as well.
        fileAdapter.registerDataSetObserver(adapterObserver);
        // Called once by hand so the screen reflects the adapter's initial data without waiting
        // for a change notification.
        adapterObserver.onChanged();
        // onItemClick toggles a check only while selection is enabled.
        fileAdapter.setSelectionEnabled(true);

        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
        exitButton.setOnClickListener(new ExitButtonListener(this));
        importButton.setOnClickListener(new ImportButtonListener(this));
        selectAllButton.setOnClickListener(new SelectAllListener(this));

    }

    public void startImport() {

        // The previous run's listener is detached and its candidates are cancelled before a new
        // run registers anything.
        cancelImports();
        // With zero importable files no progress dialog is created, and only an OK message is
        // shown.
        if (fileAdapter.getImportableCount() == 0) {
            MessageDialog messageDialog = new MessageDialog(this, DialogButtons.OK);
            messageDialog.setMessage(getString(R.string.all_books_exist));
            messageDialog.show();
        } else {

            progressDialog = new ProgressDialog(this);

            // Back and outside touches cannot close the dialog, so the only way out is the
            // negative button, which is handled by ImportCancelListener.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new ImportCancelListener(this));
            progressDialog.setTitle(getResources().getString(R.string.import_library));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(fileAdapter.getImportableCount());
            // onCancel cancels the imports and refreshes the screen, while onDismiss only
            // refreshes it.
            progressDialog.setOnCancelListener(this);
            progressDialog.setOnDismissListener(this);
            progressDialog.setMessage(getString(R.string.adding_to_library));
            progressDialog.show();
            importStateObserver = new ImportStateObserver(this);

            importListener = new ImportEventListener(this);
            int count = fileAdapter.getCount();
            selectedItems.clear();
            // Walks every adapter position, including directories; only positions whose check is
            // set are turned into candidates.
            for (int i = 0; i < count; i++) {
                final File file = fileAdapter.getFile(i);
                if (fileAdapter.isChecked(i)) {
                    ImportCandidate candidate = null;
                    // The constructor throws IllegalArgumentException for a file it cannot use, in
                    // which case candidate stays null and the file is skipped below.
                    try {
                        candidate = new ImportCandidate(this, file);
                    } catch (IllegalArgumentException iae) {
                        // Not an importable file; skip it.
                    }

                    // A file is also skipped when its book id is already stored in the library, so
                    // it is neither registered nor started.
                    if (candidate == null
                            || SQLiteLibraryService.getInstance().contains(
                                    candidate.book.bookId)) {
                        continue;
                    }

                    // The listener is registered under the file path before startImport is called,
                    // so events raised by that import can reach it.
                    ImportManager.getInstance().registerImportListener(candidate.file.getPath(),
                            importListener);
                    // The candidate is added before its import starts, which lets cancelImports
                    // reach it.
                    selectedItems.add(candidate);
                    candidate.book.startImport();

                }
            }
        }
    }

    /**
     * Notification that the device configuration has changed; reloads the
     * application settings.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppSettings.getInstance().refreshSettings();
    }

    /**
     * Called before the activity is destroyed.
     * 
     * We stop observing the file adapter.
     */
    @Override
    protected void onDestroy() {
        // The import listener is unregistered only if some startImport run ever created one.
        fileAdapter.unregisterDataSetObserver(adapterObserver);
        if (importListener != null) {
            ImportManager.getInstance().unregisterListener(importListener);
        }
        super.onDestroy();
    }

    /**
     * selectedItems is not cleared here, so a second call cancels the same candidates again until
     * a later run clears the list.
     */
    public void cancelImports() {
        // Cancels the current state of every candidate from the last startImport and detaches
        // its import listener; with an empty list it cancels nothing.
        if (importListener != null) {
            ImportManager.getInstance().unregisterListener(importListener);
        }
        for (Iterator<ImportCandidate> iterator = selectedItems.iterator(); iterator.hasNext();) {
            ImportCandidate importCandidate = iterator.next();
            importCandidate.book.state.cancel();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on directories do not change any check, and files are toggled only while
        // selection is enabled.
        if (fileAdapter.isSelectionEnabled() && !fileAdapter.getFile(position).isDirectory()) {
            fileAdapter.setChecked(position, !fileAdapter.isChecked(position));
        }
    }

    /**
     * Set application font for given text view.
     * 
     * @param textView
     *            a text view to set font for it.
     */
    private void applyTypeface(TextView textView) {
        // If the typeface lookup or setTypeface throws NullPointerException, the error is only
        // logged and the view keeps its current font.
        try {
            textView.setTypeface(AppSettings.getInstance().getTypeface());
        } catch (NullPointerException e) {
            Log.e(getClass().getSimpleName(), getClass().getSimpleName()
                    + " layout could not be able to "
                    + "set typeface of current text view.");
        }
    }

    /**
     * Builds an untitled dialog whose expandable list gets its adapter from both the error lists
     * and the book titles. The OK button's listener is given this dialog.
     */
    public void showImportLog(ArrayList<ArrayList<BookContext>> errorMessages,
            ArrayList<String> bookTitles) {
        Dialog dialog = new Dialog(this);
        // The title feature has to be removed before setContentView, just as in onCreate.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.expandable_log_import);

        ExpandableListView expandableList = (ExpandableListView) dialog
                .findViewById(R.id.logs_expandable);
        ImportLogAdapter adapter = new ImportLogAdapter(this, errorMessages, bookTitles);
        expandableList.setAdapter(adapter);
        Button okButton = dialog.findViewById(R.id.ok_btn);

        applyTypeface(okButton);
        okButton.setOnClickListener(new LogDialogOkListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs when the progress dialog is cancelled: the running imports are stopped and
        // then the list is redrawn.
        cancelImports();
        adapterObserver.onChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        adapterObserver.onChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // getParentItems returning true means the tree moved up a folder and the key press is
            // consumed. When it returns false, the key falls through to the default Activity
            // handling.
            if (fileList.getParentItems()) {
                consumed = true;
                break;
            }
            // Falls through when there is no parent folder to go back to.
        default:
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

}
