/*
 * Runs as an AsyncTask: the copy, rollback and switch happen in doInBackground. onPostExecute then
 * runs on the UI thread, closes the progress dialog if one was set, and either shows the new path
 * in the preference summary or toasts the failure.
 */
package unnamed;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.settings.SettingsPreferenceFragment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Moves the app's data (books, indexes, databases) from the storage directory in use to the one
 * chosen, then makes the new one current. On failure the partial copy is removed and the old
 * directory stays in use.
 */
public final class DataTransformTask extends AsyncTask<Void, Void, Boolean> {
    public final SettingsPreferenceFragment fragment;
    public final String path;
    public Dialog progressDialog;

    public DataTransformTask(SettingsPreferenceFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File source = new File(Configuration.getInstance().getStorageDirectory());
        File target = new File(path);
        // Recorded before copying so a failed copy can tell its own files from those already in
        // the target: a new target is deleted whole, while an existing one loses only names it did
        // not have.
        boolean targetExisted = target.exists();
        String[] existing = target.list();
        try {
            if (source.exists())
                FileUtils.copyDirectory(source, target);
            else
                target.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            // When source and target are the same path nothing is removed, since deleting would
            // hit the data being kept.
            if (!target.equals(source)) {
                if (!targetExisted)
                    StorageDirs.delete(target);
                else if (existing != null)
                    removeCopied(source, target, existing);
            }
            return false;
        }
        // The setting switches only after a complete copy, and before the old directory is
        // removed.
        Configuration.getInstance().setConfigValue(ConfigKey.STORAGE_DIRECTORY, target.getAbsolutePath());
        StorageDirs.delete(source);
        return true;
    }

    private static void removeCopied(File source, File target, String[] existing) {
        String[] names = source.list();
        if (names == null)
            return;
        // Example: the target held a and b and the source has a, b and c; only c is deleted, and a
        // and b stay even if the copy wrote over them.
        List<String> kept = Arrays.asList(existing);
        for (String name : names)
            if (!kept.contains(name))
                StorageDirs.delete(new File(target, name));
    }

    @Override
    protected void onPostExecute(Boolean moved) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (moved) {
            if (fragment.storageDirectoryPreference != null)
                fragment.storageDirectoryPreference.setSummary(path);
        } else if (fragment.getActivity() != null) {
            ToastHelper.getInstance().makeToastFromResource(R.string.storage_transform_failed,
                    Toast.LENGTH_LONG, fragment.getActivity()).show();
        }
    }
}
