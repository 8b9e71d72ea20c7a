package unnamed;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;

/**
 * The older screens' settings, kept in the app's preferences (Configuration): the folders the older
 * library code keeps its files in, the language, the update prompt, the library's tabs and order.
 */
public class AppSettings {

    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings();
        return instance;
    }

    /** The typeface of the older lists' body text: the interface's regular font. */
    public android.graphics.Typeface getBodyTypeface() {
        return org.valrito.noorreader.app.Font.REGULAR.getTypeface();
    }

    /** The folder of the library database. */
    public String getDatabaseFolder() {
        return Configuration.getInstance().getDataDirectory().getAbsolutePath();
    }

    /** The folder downloads are written to. */
    public String getDownloadDirectory() {
        return Configuration.getInstance().getDirectory("download").getAbsolutePath();
    }

    /** The folder book archives wait in to be imported. */
    public String getImportDirectory() {
        return Configuration.getInstance().getDirectory("import").getAbsolutePath();
    }

    /** The folder the books are stored under. */
    public String getStorageFolder() {
        return Configuration.getInstance().getStorageDirectory();
    }

    public SharedPreferences getPreferences() {
        return Configuration.getInstance().preferences;
    }

    /** Sets the app's chosen language on the resources. */
    public void applyLocale() {
        ReaderApp.applyLocale(ReaderApp.appContext);
    }

    /** Applies again what a configuration change resets: the chosen language. */
    public void refreshSettings() {
        applyLocale();
    }

    /** The interface typeface. */
    public Typeface getTypeface() {
        return Font.REGULAR.getTypeface();
    }

    public Typeface getFont(FontType type) {
        return type == FontType.LIST_ITEM_BOLD ? Font.MEDIUM.getTypeface() : Font.REGULAR.getTypeface();
    }

    public int getThemeResId() {
        return Configuration.getInstance().getThemeResId();
    }

    /** The day (yyyy-MM-dd) of the last update check, the one the update service keeps. */
    public String getLastUpdateCheckDate() {
        return Configuration.getInstance().getLastCheckTime();
    }

    public void setLastUpdateCheckDate(String day) {
        Configuration.getInstance().setLastCheckTime(day);
    }

    public boolean isUpdateCheckEnabled() {
        return getPreferences().getBoolean("update_check", true);
    }

    public void setUpdateCheckEnabled(boolean enabled) {
        Configuration.getInstance().putPreference(enabled, "update_check");
    }

    /** The text shown under the update prompt. */
    public String getUpdateMessage() {
        return getPreferences().getString("update_message", "");
    }

    /** A message waits to be confirmed by the reader. */
    public boolean hasPendingConfirmation() {
        return getPreferences().getBoolean("pending_confirmation", false);
    }

    public void setPendingConfirmation(boolean pending) {
        Configuration.getInstance().putPreference(pending, "pending_confirmation");
    }

    /** The advanced options (the language menu, the search bar's options) are offered. */
    public boolean isAdvancedMode() {
        return getPreferences().getBoolean("advanced_mode", false);
    }

    /** The full edition of the app (orders by date and rate, grouping by tag, downloads). */
    public boolean isFullVersion() {
        return getPreferences().getBoolean("full_version", false);
    }

    /** The import folder is to be scanned for new books. */
    public void setPendingScan(boolean pending) {
        Configuration.getInstance().putPreference(pending, "pending_scan");
    }

    public SortOrder getSortOrder() {
        return SortOrder.valueOf(getPreferences().getString("sort_order", SortOrder.TITLE.name()));
    }

    public void saveSortOrder(SortOrder order) {
        Configuration.getInstance().putPreference(order.name(), "sort_order");
    }

    /** How the library's grouped tabs group the books. */
    public SeriesGroup getSeriesGroup() {
        return SeriesGroup.valueOf(getPreferences().getString("series_group", SeriesGroup.AUTHOR.name()));
    }

    public void saveSeriesGroup(SeriesGroup group) {
        Configuration.getInstance().putPreference(group.name(), "series_group");
    }

    public void saveCurrentTab(TabType tab) {
        Configuration.getInstance().putPreference(tab.name(), "current_tab");
    }

    /** The tab becomes the default one of its kind: shelf, grouped, or both. */
    public void saveTabAsDefault(TabType tab) {
        if (tab.isShelf())
            Configuration.getInstance().putPreference(tab.name(), "default_shelf_tab");
        if (tab.isGrouped())
            Configuration.getInstance().putPreference(tab.name(), "default_grouped_tab");
    }

    /** The shelf tab last shown: the shelf or the grouped shelf. */
    public TabType getDefaultShelfTab() {
        return TabType.valueOf(getPreferences().getString("default_shelf_tab", TabType.SHELF.name()));
    }

    /** The grouped tab last shown: the grouped list or the grouped shelf. */
    public TabType getDefaultGroupedTab() {
        return TabType.valueOf(getPreferences().getString("default_grouped_tab", TabType.GROUPED_LIST.name()));
    }
}
