/*
 * Settings screen built as one list on pre-Honeycomb or non-extra-large screens, and as headers
 * with four fragments otherwise. initClickListener fills two static fields, a click listener and a
 * PreferenceClickSet, before super.onCreate; both the single-list build in onPostCreate and each
 * fragment's onCreate then attach that listener to preferences by key. The listener picks its
 * action from the key: open the account page, confirm and run logout, clear app data, empty search
 * history, open about or release notes, or check for updates. PreferenceFinder hides whether a
 * lookup goes through the activity or a fragment. While resumed, the activity is the app's current
 * activity and listens for a local update broadcast.
 */
package org.valrito.noorreader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.dialog.ProgressDialog;
import org.valrito.noorreader.library.LibraryService;
import org.valrito.noorreader.store.StoreService;
import org.valrito.preference.PreferenceCategory;
import org.valrito.receiver.UpdateReceiver;
import org.valrito.util.ApplicationUpdateService;

import unnamed.AlertDialogs;
import unnamed.AuthCallback;
import unnamed.AuthService;
import unnamed.DialogFactory;
import unnamed.EventNotifier;
import unnamed.FontApplier;
import unnamed.ProgressDialogFactory;
import unnamed.ReleaseManager;
import unnamed.ServerLinks;

public class AppSettingsActivity extends PreferenceActivity {

    /**
     * Set in onCreate; clearCurrentActivity uses it to reset the app's current activity.
     */
    private ReaderApp readerApp;
    /**
     * Made in onCreate, registered in onResume for UPDATE_AVAILABLE and unregistered in onPause,
     * so it only gets broadcasts while visible.
     */
    private UpdateReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored fragments run their onCreate inside super.onCreate and read clickSet there.
        initClickListener();
        super.onCreate(savedInstanceState);
        readerApp = (ReaderApp) getApplicationContext();
        readerApp.refreshConfiguration();

        Configuration.getInstance().setCurrentSection(R.string.mnu_settings);

        checkSdkVersion();

        getListView().setDivider(getResources().getDrawable(R.drawable.gray_both_edge_transparent));
        getListView().setDividerHeight(2);

        // Sets the list-item typeface on the whole window's views.
        FontApplier.apply(getWindow().getDecorView(),Configuration.getInstance().getTypeface(Configuration.UIItem.LIST_ITEM));

        updateReceiver = new UpdateReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ReaderApp.setCurrentActivity(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.valrito.noorreader.UPDATE_AVAILABLE");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                intentFilter);
    }

    @Override
    protected void onPause() {
        clearCurrentActivity();
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    /**
     * Clears the app's current activity only if it is still this one, so a newer activity that
     * already took the slot keeps it.
     */
    private void clearCurrentActivity() {
        Activity activity = readerApp.getCurrentActivity();
        if (activity != null && activity.equals(this)) {
            readerApp.setCurrentActivity(null);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readerApp.refreshConfiguration();
    }

    /**
     * On KitKat and later the system asks this before loading a header's fragment; the four inner
     * fragments are allowed and other names go to the superclass.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (fragmentName.equals(UserAccountPreferenceFragment.class.getName())
                || fragmentName.equals(AboutPreferenceFragment.class.getName())
                || fragmentName.equals(AppSettingsPreferenceFragment.class.getName())
                || fragmentName.equals(EventsPreferenceFragment.class.getName())) {
            return true;
        }
        return super.isValidFragment(fragmentName);
    }

    /**
     * Static so the static fragments can reach it; each onCreate replaces it with a listener bound
     * to the newest activity.
     */
    private static Preference.OnPreferenceClickListener preferenceClickListener
            ;
    /**
     * Built in initClickListener; used by both the single-list build and the fragments.
     */
    private static PreferenceClickSet clickSet;
    /**
     * Accepts every change, so each new value is stored as chosen.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            return true;
        }
    };

    /**
     * Builds the shared click listener and click set; it must run before any fragment's onCreate,
     * which reads clickSet.
     */
    private void initClickListener() {

        preferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Keys not listed below return false so the click gets its default handling; every
                // matched key returns true.
                boolean retValue = false;
                Resources resources = getResources();
                String key = preference.getKey();
                if (key.equals(resources.getString(R.string.pref_key_user_account_edit))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ServerLinks.getAccountUrl()));
                    // The account page opens from the application context, not an activity, so it
                    // needs a new task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ReaderApp.getAppContext().startActivity(intent);
                } else if (key.equals(resources.getString(R.string.pref_key_user_account_exit))) {

                    DialogInterface.OnClickListener acceptLogout = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button starts the logout; any other button just
                            // dismisses the dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    AuthCallback<Void> callback = new AuthCallback<Void>() {
                                        @Override
                                        public void success(Void v) {
                                            // CLEAR_TOP brings back an existing LibraryActivity
                                            // and closes the activities above it, this one
                                            // included.
                                            AppSettingsActivity.this.startActivity(new Intent(
                                                    AppSettingsActivity.this,
                                                    LibraryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            DialogFactory.getInstance().createMessage(AppSettingsActivity.this,
                                                    R.string.logout_successful).show();
                                        }

                                        @Override
                                        public void fail(String errors) {
                                            DialogFactory.getInstance().createMessage(AppSettingsActivity.this, errors)
                                                    .show();
                                        }
                                    };

                                    // Uses AuthService's logout task, not the inner LogoutTask
                                    // below.
                                    AuthService.LogoutTask asyncTask = new AuthService.LogoutTask(
                                            AppSettingsActivity.this, callback);
                                    asyncTask.execute();

                                    break;
                            }
                        }
                    };

                    AlertDialogs.createConfirmDialog(
                            AppSettingsActivity.this,
                            AppSettingsActivity.this.getString(R.string.confirm_logout),
                            acceptLogout).show();

                } else if (key.equals(resources.getString(R.string.pref_key_clear_app_data))) {
                    AlertDialogs.createConfirmDialog(AppSettingsActivity.this,
                            getString(R.string.confirm_clear_data), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Data is cleared before this screen closes, so
                                            // nothing here reads the old data again.
                                            ReaderApp.clearAppData();
                                            dialog.dismiss();
                                            AppSettingsActivity.this.finish();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            }
                    ).show();
                } else if (key.equals(resources.getString(R.string.pref_key_remove_search_history))) {

                    // Replaces the history with an empty vector, then disables the item since
                    // nothing is left to remove.
                    Configuration.getInstance().setSearchHistory(new Vector());
                    DialogFactory.getInstance().createNotice(AppSettingsActivity.this, R.string.search_history_removed).show();
                    preference.setEnabled(false);
                    preference.setSelectable(false);
                } else if (key.equals(resources.getString(R.string.pref_key_about_app))) {
                    AppSettingsActivity.this.startActivity(
                            new Intent(AppSettingsActivity.this, AboutActivity.class)
                                    .putExtra("title", AppSettingsActivity.this.getString(R.string.about_center))
                                    .putExtra("about_view_type", "aboutNoor")
                                    .setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));

                } else if (key.equals(resources.getString(R.string.pref_key_recent_changes))) {
                    AppSettingsActivity.this.startActivity(new Intent(AppSettingsActivity.this, AboutActivity.class)
                            .putExtra("title", AppSettingsActivity.this.getString(R.string.pref_title_recent_changes))
                            .putExtra("about_view_type",
                                    "recentChanges"));
                } else if (key.equals(resources.getString(R.string.pref_key_update_app))) {
                    // Passed to the update task as its waiting dialog; it is not shown here.
                    ProgressDialog checkUpdateDialog = ProgressDialogFactory.create(AppSettingsActivity.this,
                            "", AppSettingsActivity.this.getResources().getString(R.string.wait_for_connecting_internet));

                    ApplicationUpdateService.UpdateCheckTask asyncTask = new ApplicationUpdateService
                            .UpdateCheckTask(false, ApplicationUpdateService.UpdateCheckType.CHECK_UPDATE,
                            checkUpdateDialog);
                    asyncTask.execute();
                } else {
                    // Unknown key: the listener did nothing, so it reports the click as unhandled.
                    return retValue;
                }

                retValue = true;
                return retValue;
            }

        };

        // Rebuilt with this activity's resources on every onCreate.
        clickSet = new PreferenceClickSet(getResources());
    }

    /**
     * Syncs item state with data: remove-history is enabled only when history is not empty, and
     * account edit and exit are disabled when logged out. The account part runs only if the exit
     * item is on this screen, and then looks up the edit item without a null check, so it must be
     * present too.
     */
    private static void updateAccountPreferences(PreferenceFinder finder) {
        Preference preference = finder.find(R.string.pref_key_remove_search_history);
        if (preference != null) {
            boolean empty = Configuration.getInstance().getSearchHistory().isEmpty();
            preference.setEnabled(!empty);
            preference.setSelectable(!empty);
        }

        if (finder.find(R.string.pref_key_user_account_exit) != null && !AuthService.getInstance().isLoggedIn()) {
            finder.find(R.string.pref_key_user_account_edit).setEnabled(false);
            finder.find(R.string.pref_key_user_account_edit).setSelectable(false);

            finder.find(R.string.pref_key_user_account_exit).setEnabled(false);
            finder.find(R.string.pref_key_user_account_exit).setSelectable(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void checkSdkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar home button goes up to the parent activity in this task.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after super.onPostCreate; it builds the list only in single-pane mode, as headers
        // are handled by onBuildHeaders.
        buildPreferenceScreen();
        final ListView listView = getListView();
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Reapplies the default typeface after every layout pass, since list rows are created and
        // recycled as they scroll.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FontApplier.apply(listView, Configuration.getInstance().getDefaultTypeface());
            }
        });
    }

    /**
     * In single-pane mode, adds each header's XML under a category title, in order: account, app
     * settings, events (only when enabled), about. Summaries, item state and click listeners are
     * set after all XML is added, because PreferenceFinder only finds preferences that are already
     * on the screen.
     */
    private void buildPreferenceScreen() {
        if (useSinglePane(this)) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));

            // A category item stands in for the header a multi-pane layout would show.
            PreferenceCategory fakeHeader = new PreferenceCategory(this);
            fakeHeader.setLayoutResource(R.layout.preference_category);
            fakeHeader.setTitle(R.string.pref_header_user_account);
            getPreferenceScreen().addPreference(fakeHeader);
            addPreferencesFromResource(R.xml.pref_user_account);

            fakeHeader = new PreferenceCategory(this);
            fakeHeader.setLayoutResource(R.layout.preference_category);
            fakeHeader.setTitle(R.string.pref_header_app_settings);
            getPreferenceScreen().addPreference(fakeHeader);
            addPreferencesFromResource(R.xml.pref_app_settings);

            if (Configuration.getInstance().isEventsEnabled()) {
                fakeHeader = new PreferenceCategory(this);
                fakeHeader.setLayoutResource(R.layout.preference_category);
                fakeHeader.setTitle(R.string.pref_header_events);
                getPreferenceScreen().addPreference(fakeHeader);
                addPreferencesFromResource(R.xml.pref_events);
            }

            fakeHeader = new PreferenceCategory(this);
            fakeHeader.setLayoutResource(R.layout.preference_category);
            fakeHeader.setTitle(R.string.pref_header_about);
            getPreferenceScreen().addPreference(fakeHeader);
            addPreferencesFromResource(R.xml.pref_about);

            setupPreference(new PreferenceFinder(this).find(R.string.pref_key_download_through_wifi));
            setupPreference(new PreferenceFinder(this).find(R.string.pref_key_about_app));

            // Used without a null check, so pref_app_settings must hold the remove-history key.
            Preference preference = new PreferenceFinder(this).find(R.string.pref_key_remove_search_history);
            if (Configuration.getInstance().getSearchHistory().isEmpty()) {
                preference.setEnabled(false);
                preference.setSelectable(false);
            }

            clickSet.setClickListenerFor(R.string.pref_key_about_app, this);
            clickSet.setClickListenerFor(R.string.pref_key_recent_changes, this);
            clickSet.setClickListenerFor(R.string.pref_key_update_app, this);

            clickSet.setClickListenerFor(R.string.pref_key_clear_app_data, this);
            clickSet.setClickListenerFor(R.string.pref_key_remove_search_history, this);

            clickSet.setClickListenerFor(R.string.pref_key_user_account_edit, this);
            clickSet.setClickListenerFor(R.string.pref_key_user_account_exit, this);

            updateAccountPreferences(new PreferenceFinder(this));
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Multi-pane only on an extra-large screen running Honeycomb or later.
        return isXLargeScreen(this) && !useSinglePane(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen.
     */
    private static boolean isXLargeScreen(Context context) {
        // The mask keeps only the screen size bits; SIZE_XLARGE is 4, so only extra-large (4)
        // passes, not large (3).
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Determines whether the simplified single-pane settings UI should be shown.
     * This is true on devices older than Honeycomb or without an extra-large screen.
     */
    private static boolean useSinglePane(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeScreen(context);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // In single-pane mode no headers are loaded; onPostCreate builds a flat list instead.
        if (!useSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
            getListView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FontApplier.apply(getListView(), Configuration.getInstance().getDefaultTypeface());
                }
            });
        }
    }

    /**
     * Does nothing on null. Otherwise it adds the accept-all change listener, and for the about
     * item sets the summary to the release info when events are on, else to the version label
     * followed by the version name.
     */
    private static void setupPreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceChangeListener(changeListener);

            String key = preference.getKey();
            Context context = preference.getContext();
            Resources resources = context.getResources();
            if (key.equals(resources.getString(R.string.pref_key_about_app))) {
                if (Configuration.getInstance().isEventsEnabled()) {
                    preference.setSummary(ReleaseManager.getInstance().releaseInfo.toString());
                } else {
                    preference
                            .setSummary(new StringBuilder()
                                    .append(ReaderApp.getAppContext().getString(R.string.ebook_reader_version)).append(ReaderApp.getVersionName()).toString());
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AboutPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_about);

            setupPreference(new PreferenceFinder(this).find(R.string.pref_key_about_app));

            clickSet.setClickListenerFor(R.string.pref_key_about_app, this);
            clickSet.setClickListenerFor(R.string.pref_key_recent_changes, this);
            clickSet.setClickListenerFor(R.string.pref_key_update_app, this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class EventsPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_events);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AppSettingsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_app_settings);

            setupPreference(new PreferenceFinder(this).find(R.string.pref_key_download_through_wifi));

            clickSet.setClickListenerFor(R.string.pref_key_clear_app_data, this);
            clickSet.setClickListenerFor(R.string.pref_key_remove_search_history, this);
            updateAccountPreferences(new PreferenceFinder(this));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class UserAccountPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_user_account);
            clickSet.setClickListenerFor(R.string.pref_key_user_account_edit, this);
            clickSet.setClickListenerFor(R.string.pref_key_user_account_exit, this);
            updateAccountPreferences(new PreferenceFinder(this));
        }
    }

    /**
     * Logout run in the background: shows a waiting dialog, logs out through StoreService, then
     * clears app data and user settings, posts SERIES_CLEARED and closes the screen.
     */
    class LogoutTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog waitingDlg;

        private LogoutTask() {
        }

        @Override
        protected void onPreExecute() {
            waitingDlg = ProgressDialogFactory.create(AppSettingsActivity.this, null,
                    AppSettingsActivity.this.getString(R.string.wait_for_connecting_internet));
            waitingDlg.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            StoreService.getInstance().logout();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Any exception from dismiss, such as the dialog's window already detached after
                // the activity closed, is swallowed so the cleanup below still runs.
                waitingDlg.dismiss();
            } catch (Exception e) {
                // do nothing to suppress it.
            }

            if (result) {
                ReaderApp.clearAppData();
                Configuration.getInstance().clearCategory(ConfigKey.Category.USER);
                EventNotifier.getInstance().post(LibraryService.LibraryEvent.SERIES_CLEARED);
                AppSettingsActivity.this.finish();
            } else {
                DialogFactory.getInstance().createMessage(AppSettingsActivity.this, R.string.logout_unsuccessful).show();
            }
        }
    }

    /**
     * Finds preferences by key through an activity or a fragment; each constructor sets one of the
     * two fields. If the activity field is set it is checked first, and with neither set every
     * lookup returns null.
     */
    static class PreferenceFinder {
        public android.preference.PreferenceActivity preferenceActivity;
        private PreferenceFragment preferenceFragment;

        public PreferenceFinder(android.preference.PreferenceActivity preferenceActivity) {

            this.preferenceActivity = preferenceActivity;
        }

        public PreferenceFinder(PreferenceFragment preferenceFragment) {
            this.preferenceFragment = preferenceFragment;
        }

        public Preference find(String key) {
            if (preferenceActivity != null) {
                return preferenceActivity.findPreference(key);
            } else if (preferenceFragment != null) {
                return preferenceFragment.findPreference(key);
            }

            return null;
        }

        public Preference find(int stringKeyId) {
            if (preferenceActivity != null) {
                // Turns the string resource id into its key text with the owner's resources, then
                // delegates to find(String).
                return find(preferenceActivity.getResources().getString(stringKeyId));
            } else if (preferenceFragment != null) {
                return find(preferenceFragment.getResources().getString(stringKeyId));
            }

            return null;
        }
    }

    static class PreferenceClickSet {
        /**
         * Stored but not read; each lookup uses the resources of the activity or fragment it is
         * given.
         */
        Resources mResources;

        public PreferenceClickSet(Resources resources) {
            this.mResources = resources;
        }

        /**
         * A key that is not on the screen is skipped, so the same calls work for any mix of loaded
         * XML.
         */
        public void setClickListenerFor(int resourceId, android.preference.PreferenceActivity preferenceActivity) {
            Preference aboutApp = new PreferenceFinder(preferenceActivity).find(resourceId);
            if (aboutApp != null) {
                aboutApp.setOnPreferenceClickListener(preferenceClickListener);
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setClickListenerFor(int resourceId, PreferenceFragment preferenceFragment) {
            Preference aboutApp = new PreferenceFinder(preferenceFragment).find(resourceId);
            if (aboutApp != null) {
                // Both overloads attach the same static listener, whichever screen holds the
                // preference.
                aboutApp.setOnPreferenceClickListener(AppSettingsActivity.preferenceClickListener);
            }
        }
    }
}
