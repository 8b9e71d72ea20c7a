/*
 * Builds the reader's settings screen from an XML preference resource and wires click and change
 * handling for each entry. onCreatePreferences looks up each preference by key, attaches the
 * shared listeners, and decides its visibility, enabled state and summary; several entries are
 * removed outside debuggable builds. PreferenceClickListener routes a click by comparing the
 * preference key with string resources, then opens confirmation dialogs, pickers or other screens.
 * ClearDataTask does the destructive clearing off the main thread and reports Boolean success,
 * which the click handlers use to decide whether to finish the activity.
 */
package org.valrito.noorreader.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.search.SearchType;
import org.valrito.util.Language;

import unnamed.ArrayIndexFinder;
import unnamed.BackgroundTask;
import unnamed.BasePreferenceFragment;
import unnamed.CancelClickListener;
import unnamed.DataTransformTask;
import unnamed.DialogHelper;
import unnamed.FontCache;
import unnamed.LanguageOkClickListener;
import unnamed.ResultCallback;
import unnamed.SettingsDialogListener;
import unnamed.StorageDirs;
import unnamed.ToastHelper;

public class SettingsPreferenceFragment extends BasePreferenceFragment {

    /**
     * Single shared instances, attached to many preferences in onCreatePreferences; the click
     * listener tells entries apart by key, not by instance.
     */
    public PreferenceClickListener clickListener = new PreferenceClickListener();
    public PreferenceChangeListener changeListener = new PreferenceChangeListener();

    /**
     * Held in a field, unlike the other preferences, so the fragment passed to
     * SettingsDialogListener can reach the storage entry after onCreatePreferences returns.
     */
    public Preference storageDirectoryPreference;


    public SettingsPreferenceFragment() {
    }

    /**
     * The progress dialog is stored on the task before it is started, so the task already holds it
     * when it runs. SERIAL_EXECUTOR runs this task one after another with other tasks on that
     * executor instead of in parallel. ctx must be attached to an activity, or getString fails.
     */
    public static void startDataTransform(SettingsPreferenceFragment ctx, String path) {
        DataTransformTask task = new DataTransformTask(ctx, path);
        Context context = ctx.getActivity();
        task.progressDialog = DialogHelper.showProgressDialog(context, null,
                context.getString(R.string.message_waiting_transform_data));
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come first: every findPreference call below looks up entries created by this XML
        // resource.
        addPreferencesFromResource(R.xml.pref_settings);

        // The listener is attached before the removal check, so in debuggable builds the entry
        // stays on screen and already has its listener.
        Preference preference = findPreference(R.string.pref_key_download_through_wifi);
        preference.setOnPreferenceChangeListener(changeListener);
        if (!ReaderApp.isDebuggable()) {
            getPreferenceManager().getPreferenceScreen().removePreference(preference);
        }

        preference = findPreference(R.string.pref_key_clear_app_data);
        preference.setOnPreferenceClickListener(clickListener);
        if (!ReaderApp.isDebuggable()) {
            getPreferenceManager().getPreferenceScreen().removePreference(preference);
        }

        preference = findPreference(R.string.pref_key_reindex_book_text);
        preference.setOnPreferenceClickListener(clickListener);

        // The reindex entry is enabled only when the index directory exists and holds at least one
        // entry; with no built index there is nothing to rebuild.
        File index = StorageDirs.getDir("index");
        preference.setEnabled(index.exists() && index.listFiles().length > 0);

        preference = findPreference(R.string.pref_key_remove_search_history);
        preference.setOnPreferenceClickListener(clickListener);

        Configuration conf = Configuration.getInstance();
        // Enabled if any one of the three histories (title, content, author) has an entry. The
        // same three are cleared together in the click handler, which then disables this entry
        // again.
        boolean enabled = !conf.getSearchHistory(SearchType.BOOK_TITLE).isEmpty() ||
                !conf.getSearchHistory(SearchType.BOOK_CONTENT).isEmpty() ||
                !conf.getSearchHistory(SearchType.BOOK_AUTHOR).isEmpty();
        preference.setEnabled(enabled);
        preference.setSelectable(enabled);


        preference = findPreference(R.string.pref_key_language);

        Language lang = Configuration.getInstance().getLanguage();
        // The resource name comes from the enum constant, lowercased: for example Language.fa
        // gives "language_fa". getIdentifier returns 0 when no such string exists, so the summary
        // is set only for a language that has a matching resource.
        StringBuilder builder = new StringBuilder("language_");
        builder.append(lang.name().toLowerCase());
        int keyIdentifier = getResources().getIdentifier(builder.toString(), "string", getContext().getPackageName());

        if (keyIdentifier > 0) {
            preference.setSummary(getString(keyIdentifier));
        }
        getPreferenceManager().getPreferenceScreen().removePreference(preference);

        storageDirectoryPreference = findPreference(R.string.pref_key_storage_directory);
        storageDirectoryPreference.setOnPreferenceClickListener(clickListener);
        storageDirectoryPreference.setOnPreferenceChangeListener(changeListener);
        // The summary shows the configured storage path, so the current choice is visible without
        // opening the picker.
        storageDirectoryPreference.setSummary(Configuration.getInstance().getStorageDirectory());

        if (!ReaderApp.isDebuggable()) {
            preference = findPreference(R.string.pref_key_header_event);
            getPreferenceManager().getPreferenceScreen().removePreference(preference);

            preference = findPreference(R.string.pref_key_notify_added_books);
            getPreferenceManager().getPreferenceScreen().removePreference(preference);
        }


        preference = findPreference(R.string.pref_key_about_app);
        preference.setOnPreferenceClickListener(clickListener);
        StringBuilder versionSummary = new StringBuilder();
        versionSummary.append(getString(R.string.ebook_reader_version));
        // versionName starts as null and stays null if the package lookup throws.
        // StringBuilder.append(null) then adds the text "null" after the version label.
        String versionName = null;
        try {
            PackageInfo packageInfo = ReaderApp.appContext.getPackageManager().getPackageInfo(ReaderApp.appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        versionSummary.append(versionName);
        preference.setSummary(versionSummary.toString());

        preference = findPreference(R.string.pref_key_recent_changes);
        preference.setOnPreferenceClickListener(clickListener);

        preference = findPreference(R.string.pref_key_update_app);
        preference.setOnPreferenceClickListener(clickListener);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setting preference divider resources
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.preference_list_divider);
        // The divider is set after super.onActivityCreated, once the fragment's list view exists.
        // Its height comes from a dimension resource in pixels rather than from the drawable
        // itself.
        setDivider(divider);

        setDividerHeight(getResources().getDimensionPixelSize(R.dimen.border_width_thin));
    }


    /**
     * Each branch handles one preference key and returns true to mark the click as consumed. Keys
     * that match no branch fall through to false, so the default preference handling applies.
     */
    private class PreferenceClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {

            Resources res = getResources();
            if (preference.getKey().equals(res.getString(R.string.pref_key_clear_app_data))) {

                // One listener serves both dialog buttons, and the switch on which tells them
                // apart. Any other button value falls through and leaves the dialog open.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                // The clear runs on a background task behind a "please wait"
                                // progress display. On a TRUE result the activity is finished. A
                                // FALSE result, from an exception caught in doInBackground, leaves
                                // the screen open.
                                ClearDataTask task = new ClearDataTask(ClearDataTask.ClearCommand.Clear_Library_DATA);
                                task.executeWithProgress(getContext(), R.string.please_wait);
                                task.callback = new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(Object result) {
                                        if ((Boolean) result)
                                            getActivity().finish();
                                    }
                                };
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                Context context = getActivity();
                String message = context.getString(R.string.confirm_clear_data);

                DialogHelper.showConfirmDialog(context, null, message, dialogClickListener, dialogClickListener);

                return true;

            } else if (preference.getKey().equals(res.getString(R.string.pref_key_reindex_book_text))) {

                // Same confirm-then-run flow as the clear-data branch, but with Clear_Search_DATA,
                // which drops the search index and indexes every library book again.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                ClearDataTask t = new ClearDataTask(ClearDataTask.ClearCommand.Clear_Search_DATA);
                                t.executeWithProgress(getContext(), R.string.please_wait);
                                t.callback = new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(Object result) {
                                        if ((Boolean) result)
                                            getActivity().finish();
                                    }
                                };
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };


                Context context = getActivity();
                String message = context.getString(R.string.confirm_clear_search_index);

                DialogHelper.showConfirmDialog(context, null, message, dialogClickListener, dialogClickListener);

                return true;

            } else if (preference.getKey().equals(res.getString(R.string.pref_key_language))) {

                FragmentActivity activity = getActivity();
                Configuration conf = Configuration.getInstance();
                // The "language asked" flag is stored as soon as the dialog opens, before the user
                // picks OK or Cancel.
                conf.setConfigValue(ConfigKey.IS_ASKED_LANGUAGE, true);

                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_language, null);
                // Only two choices exist: Farsi is checked when the current language is fa, and
                // Arabic is checked for every other language.
                boolean isFarsi = Configuration.getInstance().getLanguage() == Language.fa;
                ((RadioButton) dialogView.findViewById(R.id.btn_farsi)).setChecked(isFarsi);
                ((RadioButton) dialogView.findViewById(R.id.btn_arabic)).setChecked(!isFarsi);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ebo_Dialog);
                builder.setTitle(R.string.select_langauge);
                builder.setView(dialogView);

                builder.setPositiveButton(R.string.ok, new LanguageOkClickListener(dialogView, activity));

                builder.setNegativeButton(R.string.cancel, new CancelClickListener());

                AlertDialog alertDialog = builder.create();
                // The window size is set before show(). applyDefaults is called after show(), once
                // the dialog has been displayed.
                alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                alertDialog.show();

                DialogHelper.applyDefaults(alertDialog);

                return true;

            } else if (preference.getKey().equals(res.getString(R.string.pref_key_remove_search_history))) {
                // All three history types are cleared together, matching the three-way check that
                // enabled this entry. The entry is then disabled so it cannot be clicked again
                // with nothing to remove.
                Configuration conf = Configuration.getInstance();
                conf.clearSearchHistory(SearchType.BOOK_TITLE);
                conf.clearSearchHistory(SearchType.BOOK_CONTENT);
                conf.clearSearchHistory(SearchType.BOOK_AUTHOR);

                ToastHelper.getInstance()
                        .makeToastFromResource(R.string.search_history_removed, Toast.LENGTH_SHORT, getActivity()).show();

                preference.setEnabled(false);
                preference.setSelectable(false);
                return true;

            } else if (preference.getKey().equals(res.getString(R.string.pref_key_storage_directory))) {

                // Option labels are the directory paths, in the order StorageDirs.listDirectories
                // returns them. The current storage directory is looked up among these labels, and
                // its index becomes the preselected choice in the single-choice list.
                final List<File> storageDirs = StorageDirs.listDirectories();
                List<String> dirs = new ArrayList<>();
                for (File dir : storageDirs) {
                    dirs.add(dir.getPath());
                }

                CharSequence[] options = dirs.toArray(new CharSequence[dirs.size()]);
                int id = ArrayIndexFinder.indexOf(Configuration.getInstance().getStorageDirectory(), options);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);

                // Both fonts come from FontCache under asset paths; the light and regular faces
                // are passed together to the dialog builder.
                Typeface regularFont = FontCache.getInstance().getTypeface(getActivity(), "assets://fonts/IranSans.ttf");
                Typeface lightFont = FontCache.getInstance().getTypeface(getActivity(), "assets://fonts/IranSansLight.ttf");

                builder.typeface(lightFont, regularFont);

                builder.items(options);
                builder.itemsGravity(GravityEnum.START);

                // The listener receives the fragment itself, so the user's choice is handled
                // outside this class with access to storageDirectoryPreference.
                SettingsDialogListener listener = new SettingsDialogListener(SettingsPreferenceFragment.this);
                builder.itemsCallbackSingleChoice(id, listener);

                builder.show();
                return true;
            } else if (preference.getKey().equals(res.getString(R.string.pref_key_about_app))) {
                // Both the about page and the release notes open AboutActivity with a title and an
                // HTML asset name as extras. Only this intent sets a flag, and setFlags replaces
                // any flags the intent had before.
                startActivity(new Intent(getActivity(), AboutActivity.class)
                                .putExtra("title", getString(R.string.about_center))
                                .putExtra("asset_file", "about.html")
                                .setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                );
                return true;
            } else if (preference.getKey().equals(res.getString(R.string.pref_key_recent_changes))) {
                startActivity(new Intent(getActivity(), AboutActivity.class)
                                .putExtra("title", getString(R.string.pref_title_recent_changes))
                                .putExtra("asset_file", "release_note.html")
                );
                return true;
            } else if (preference.getKey().equals(res.getString(R.string.pref_key_update_app))) {
                // The boolean argument is passed through to ApplicationUpdate.checkUpdate together
                // with the current activity.
                ApplicationUpdate.getInstance().checkUpdate(getActivity(), true);
                return true;
            }

            return false;
        }
    }

    /**
     * The result is Boolean.TRUE once the chosen clear completes and Boolean.FALSE otherwise. Any
     * exception is swallowed and turned into FALSE. A null clearCommand also gives FALSE, because
     * switching on a null enum throws NullPointerException, which the catch absorbs.
     */
    public static final class ClearDataTask extends BackgroundTask<Void, Object> {

        public enum ClearCommand {
            Clear_Library_DATA, Clear_Search_DATA
        }

        /**
         * Set only in the constructor and read in doInBackground to choose which data to clear.
         */
        public ClearCommand clearCommand;

        public ClearDataTask(ClearCommand clearCommand) {
            super();
            this.clearCommand = clearCommand;
        }

        @Override
        public final Object doInBackground(Void... params) {
            try {
                switch (clearCommand) {
                    case Clear_Library_DATA: {
                        ReaderApp.clearAllData();
                        return Boolean.TRUE;
                    }
                    // The search index is cleared, then every book in the library is indexed again.
                    case Clear_Search_DATA: {
                        ReaderApp.clearSearchIndex();
                        ReaderApp.getBookService().indexExistingBooks();
                        return Boolean.TRUE;
                    }
                }
            } catch (Exception e) {
            }
            return Boolean.FALSE;
        }
    }

    /**
     * Always returns true, so every new value is accepted and stored, with no checks, for each
     * preference this listener is attached to.
     */
    private class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }
    }

}
