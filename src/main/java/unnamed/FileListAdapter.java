/*
 * Lists one folder's entries for a tree list, keeping those that any added filter accepts, so
 * nothing shows until a filter is added. Each reload, run on construction, on addFilter and on
 * every folder change, rebuilds files, clears the checked set and notifies, so checks never
 * outlive the folder they were made in. Navigation stays at or below top: openChildren steps into
 * a folder row, openParent stops at top, and getPath names the folders from top down. Rows come in
 * two view types, folder and file, and only file rows show a check box.
 */
package unnamed;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.valrito.noorreader.library.ui.view.TreeListView;

/**
 * The older file explorer's rows: the entries of one folder that one of its filters accepts,
 * folders first, then by name. Files can be checked for import while selection is enabled; a
 * folder opens in place, which clears the checks.
 */
public class FileListAdapter extends BaseAdapter implements TreeListView.TreeAdapter {

    private final Activity activity;
    private final File top;
    private File folder;
    /**
     * An entry is listed when any one of these accepts it.
     */
    private final List<FileFilter> filters = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    /**
     * Holds File objects of the current folder's rows; getImportableCount is its size.
     */
    private final Set<File> checked = new HashSet<>();
    private boolean selectionEnabled;

    /** Starts at the given folder, or at the device's storage for none. */
    public FileListAdapter(Activity activity, String path) {
        this.activity = activity;
        top = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        folder = top;
        reload();
    }

    public void addFilter(FileFilter filter) {
        filters.add(filter);
        reload();
    }

    private void reload() {
        files.clear();
        checked.clear();
        // listFiles gives null when the folder cannot be read, which leaves the list empty.
        File[] entries = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                for (FileFilter filter : filters)
                    if (filter.accept(file))
                        return true;
                return false;
            }
        });
        if (entries != null) {
            // Folders sort before files; within each group names compare ignoring case, so A.txt
            // comes before b.txt.
            Arrays.sort(entries, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory())
                        return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            files.addAll(Arrays.asList(entries));
        }
        notifyDataSetChanged();
    }

    public File getFile(int position) {
        return files.get(position);
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        if (!enabled)
            checked.clear();
        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        return checked.contains(files.get(position));
    }

    public void setChecked(int position, boolean check) {
        if (check)
            checked.add(files.get(position));
        else
            checked.remove(files.get(position));
        notifyDataSetChanged();
    }

    /** Checks or clears every file of the folder. */
    public void setAllChecked(boolean check) {
        // Folders are skipped, so checking all never adds a folder.
        checked.clear();
        if (check)
            for (File file : files)
                if (!file.isDirectory())
                    checked.add(file);
        notifyDataSetChanged();
    }

    /** Every file of the folder is checked (and there is one). */
    public boolean isAllChecked() {
        // Counts the folder's files, leaving out folders, and compares with the checked set; an
        // empty folder or one with only folders gives false.
        int count = 0;
        for (File file : files)
            if (!file.isDirectory())
                count++;
        return count > 0 && checked.size() == count;
    }

    /** The checked files, which an import takes. */
    public int getImportableCount() {
        return checked.size();
    }

    @Override
    public boolean hasChildren(int position) {
        return files.get(position).isDirectory();
    }

    @Override
    public void openChildren(int position) {
        folder = files.get(position);
        reload();
    }

    @Override
    public boolean openParent() {
        // Stops at top, and also at the root of the file system where there is no parent.
        if (folder.equals(top) || folder.getParentFile() == null)
            return false;
        folder = folder.getParentFile();
        reload();
        return true;
    }

    @Override
    public List<String> getPath() {
        List<String> path = new ArrayList<>();
        // Walks up from folder and ends after adding top's name, so for top /data/books and folder
        // /data/books/a the path is [books, a].
        for (File f = folder; f != null; f = f.equals(top) ? null : f.getParentFile())
            path.add(0, f.getName());
        return path;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change with every reload.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Folder rows (type 0) and file rows (type 1) use different layouts, so a recycled view
        // always has the layout of its row's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return files.get(position).isDirectory() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = files.get(position);
        // Only a new view is inflated; a recycled one already has the right layout by its view
        // type.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(file.isDirectory()
                    ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, parent, false);
        ((TextView) convertView).setText(file.getName());
        // Only file rows are check views; their boxes show the checked set and are disabled unless
        // selection is enabled.
        if (convertView instanceof CheckedTextView) {
            ((CheckedTextView) convertView).setChecked(checked.contains(file));
            convertView.setEnabled(selectionEnabled);
        }
        return convertView;
    }
}
