/*
 * Keeps the app's settings in the default SharedPreferences behind a process-wide singleton:
 * reader layout, colors, fonts, storage, store and update state, and search history. Getters read
 * a ConfigKey's string key with a fallback. Enum settings are stored as names and upper-cased
 * before valueOf, and several getters return the fallback when parsing throws. Every write goes
 * through putPreference, which commits synchronously. The display mode picks colors, theme,
 * brightness slot and page background, and initSpanStyles rebuilds the shared SpanStyleRegistry
 * from it, so after the mode changes, applyDisplayMode or loadSettings must run for text styles to
 * follow.
 */
package org.valrito.noorreader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.search.SearchType;
import org.valrito.util.Language;
import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;

import unnamed.CollectionUtils;
import unnamed.FontCache;
import unnamed.SearchEntry;
import unnamed.SpanStyleRegistry;
import unnamed.StorageDirs;
import unnamed.StringChecks;
import unnamed.StyleManager;

public final class Configuration {

    public Context context;

    public SharedPreferences preferences;
    /**
     * Null until getLanguage first falls back to defaultLanguage and caches it here.
     */
    public Language language;
    public Language defaultLanguage;

    /**
     * Pixel bounds read from dimension resources on each construction; they are static, so the
     * latest instance's values apply everywhere.
     */
    public static int minBookTextSize;
    public static int maxBookTextSize;

    /**
     * Created lazily by getInstance with the application context.
     */
    public static Configuration instance;

    /**
     * Synchronized, so concurrent first calls build only one instance; later calls return the
     * cached one.
     */
    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration(ReaderApp.appContext);
        }
        return instance;
    }

    /**
     * preferences and context are set before initSpanStyles runs, because it reads the display
     * mode and resolves colors through them.
     */
    public Configuration(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        initSpanStyles();

        try {

            //init minBookTextSize
            minBookTextSize = context.getResources().getDimensionPixelSize(R.dimen.min_book_text_size);
            maxBookTextSize = context.getResources().getDimensionPixelSize(R.dimen.max_book_text_size);
            defaultLanguage = Language.valueOf("fa");

        } catch (Exception e) {
            // Reached when a lookup above threw before defaultLanguage was set, so defaultLanguage
            // still ends up non-null.
            if (defaultLanguage == null) {
                defaultLanguage = Language.fa;
            }
        }
    }


    /**
     * Timestamps are stored as epoch milliseconds, as putPreference writes Date values; if the key
     * holds another type, getLong throws ClassCastException and the default is returned instead.
     */
    public Timestamp getTimestamp(ConfigKey key, Long defaultValue) {
        try {
            Long value = preferences.getLong(key.getKey(), defaultValue);
            return new Timestamp(value);
        } catch (Exception e) {
            return new Timestamp(defaultValue);
        }
    }

    public Language getLanguage() {
        if (language == null) {
            language = defaultLanguage;
        }
        return language;
    }

    /**
     * Pixel size; falls back to the large text dimension when nothing is stored.
     */
    public int getTextSize() {
        return preferences.getInt(ConfigKey.TEXT_SIZE.getKey(),
                context.getResources().getDimensionPixelSize(R.dimen.text_size_large));
    }

    /**
     * Stored lowercase and upper-cased here; with no catch, an unknown stored name makes valueOf
     * throw IllegalArgumentException to the caller.
     */
    public LibraryFilter.OrderBy getLibraryOrder() {
        return LibraryFilter.OrderBy.valueOf(preferences.getString(ConfigKey.LIB_ORDER.getKey(),
                LibraryDataProvider.OrderBy.READ_DATE.name().toLowerCase()).toUpperCase());
    }

    public void setSelectedDrawerItem(int value) {
        setConfigValue(ConfigKey.SELECTED_DRAWER_ITEM, value);
    }

    /** The drawer item last chosen (a menu title's string id); 0 for none. */
    public int getSelectedDrawerItem() {
        return preferences.getInt(ConfigKey.SELECTED_DRAWER_ITEM.getKey(), 0);
    }

    /** True from the first start of a newly installed version until an older screen clears it. */
    public boolean isFirstRun() {
        return preferences.getBoolean(ConfigKey.VERSION_FIRST_RUN.getKey(), false);
    }

    public void setFirstRun(boolean value) {
        setConfigValue(ConfigKey.VERSION_FIRST_RUN, value);
    }

    /** The store has not yet answered the first run's server check. */
    public boolean isServerCheckRequired() {
        return preferences.getBoolean(ConfigKey.SERVER_CHECK_REQUIRED.getKey(), true);
    }

    public void setServerCheckRequired(boolean value) {
        setConfigValue(ConfigKey.SERVER_CHECK_REQUIRED, value);
    }

    /**
     * The older drawer's item priorities, one for each title of the given menu array. No setting
     * orders the drawer, so every item has priority 0.
     */
    public String[] getMenuPriorities(int menuArrayResId) {
        String[] priorities = new String[context.getResources().getStringArray(menuArrayResId).length];
        Arrays.fill(priorities, "0");
        return priorities;
    }

    /** The lowest version code the store still serves; 0 when none is required. */
    public int getForceVersionCode() {
        return preferences.getInt(ConfigKey.FORCE_VERSION_CODE.getKey(), 0);
    }

    /**
     * Upper-casing accepts both the lowercase default and the uppercase name applyDisplayMode
     * writes; a missing or unknown value yields DAY.
     */
    public DisplayMode getDisplayMode() {
        try {
            return DisplayMode.valueOf(preferences.getString(ConfigKey.DISPLAY_MODE.getKey(),
                    DisplayMode.DAY.name().toLowerCase()).toUpperCase());
        } catch (Exception e) {
            return DisplayMode.DAY;
        }
    }

    /**
     * The default is already uppercase and still parses; any failure, including an unknown name,
     * yields CONTINUOUS.
     */
    public PageViewType getPageViewType() {
        String value = preferences.getString(ConfigKey.PAGE_VIEW_TYPE.getKey(),
                PageViewType.CONTINUOUS.name());
        try {
            return PageViewType.valueOf(value.toUpperCase());
        } catch (Exception e) {
            return PageViewType.CONTINUOUS;
        }
    }

    /**
     * With no catch, an unknown stored name throws IllegalArgumentException to the caller; the
     * vertical style below behaves the same.
     */
    public AnimationStyle getHorizontalAnimationStyle() {
        return AnimationStyle.valueOf(preferences.getString(ConfigKey.H_ANIMATION.getKey(),
                AnimationStyle.SLIDE.name().toLowerCase()).toUpperCase());
    }

    public AnimationStyle getVerticalAnimationStyle() {
        return AnimationStyle.valueOf(preferences.getString(ConfigKey.V_ANIMATION.getKey(),
                AnimationStyle.SLIDE.name().toLowerCase()).toUpperCase());
    }

    /**
     * Same case folding as getDisplayMode; unknown values yield AUTO.
     */
    public ScreenOrientation getScreenOrientation() {
        try {
            return ScreenOrientation.valueOf(preferences.getString(ConfigKey.SCREEN_ORIENTATION.getKey(),
                    ScreenOrientation.AUTO.name().toLowerCase()).toUpperCase());
        } catch (Exception e) {
            return ScreenOrientation.AUTO;
        }
    }

    /**
     * NIGHT takes the dark color, DAY the light one, and OLD falls through to sepia.
     */
    public int getPrimaryTextColor() {
        DisplayMode displayMode = getDisplayMode();
        int colorId;
        if (displayMode == DisplayMode.NIGHT) {
            colorId = R.color.primary_text_color_dark;
        } else if (displayMode == DisplayMode.DAY) {
            colorId = R.color.primary_text_color_light;
        } else {
            colorId = R.color.primary_text_color_sepia;
        }

        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Only NIGHT differs; DAY and OLD share the light link color.
     */
    public int getATagColor() {
        DisplayMode displayMode = getDisplayMode();
        int colorId = displayMode == DisplayMode.NIGHT ? R.color.aTag_text_color_dark
                : R.color.aTag_text_color_light;

        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Night and day keep separate brightness values, and OLD shares the day one; the default is 50
     * and no clamp to minBrightness..maxBrightness is applied here.
     */
    public int getBrightness() {
        if (getDisplayMode() == DisplayMode.NIGHT) {
            return preferences.getInt(ConfigKey.NIGHT_BRIGHT.getKey(), 50);
        } else {
            return preferences.getInt(ConfigKey.DAY_BRIGHT.getKey(), 50);
        }
    }

    /**
     * The default argument is evaluated on every call, so the data directory is resolved, and
     * created if missing, even when a value is stored.
     */
    public String getStorageDirectory() {
        return preferences.getString(ConfigKey.STORAGE_DIRECTORY.getKey(), getDataDirectory().getAbsolutePath());
    }

    /**
     * Calls are serialized on this instance. DATA_STORAGE must hold an exact uppercase name, since
     * no case folding is done before valueOf.
     */
    public synchronized File getDataDirectory() {
        File path = null;
        DataStorageOption storage = DataStorageOption.valueOf(
                preferences.getString(ConfigKey.DATA_STORAGE.getKey(), DataStorageOption.INTERNAL.name()));

        switch (storage) {
            case INTERNAL:
                path = new File(this.context.getFilesDir().getAbsolutePath());
                break;
            case EXTERNAL:
                try {
                    // getExternalFilesDir returns null when shared storage is unavailable; the
                    // resulting NullPointerException lands in the catch, which uses the internal
                    // files directory.
                    path = new File(this.context.getExternalFilesDir(null).getAbsolutePath());
                } catch (Exception e) {
                    path = new File(this.context.getFilesDir().getAbsolutePath());
                }
                break;
        }

        // Creates the folder and any missing parents; the result of mkdirs is not checked.
        if (!path.exists()) path.mkdirs();

        return path;
    }

    public boolean isRemoveHyphenation() {
        return preferences.getBoolean(ConfigKey.REMOVE_HYPHENATION.getKey(), true);
    }

    public boolean isKeepScreenOn() {
        return preferences.getBoolean(ConfigKey.KEEP_SCREEN_ON.getKey(), true);
    }

    public boolean isScrolling() {
        return preferences.getBoolean(ConfigKey.SCROLLING.getKey(), false);
    }

    /**
     * Bounds used by getScrollSpeed's clamp; they are mutable statics, so changing them changes
     * the clamp for every caller.
     */
    public static int minScrollSpeed = 10;
    public static int maxScrollSpeed = 160;

    /**
     * Clamped into [10, 160] with the default bounds: a stored 200 returns 160 and a stored 5
     * returns 10; the default is 50.
     */
    public int getScrollSpeed() {
        int speed = preferences.getInt(ConfigKey.SCROLL_SPEED.getKey(), 50);
        return Math.max(minScrollSpeed, Math.min(maxScrollSpeed, speed));
    }

    /**
     * Brightness bounds; getBrightness and setBrightness do not apply them.
     */
    public static int minBrightness = 20;
    public static int maxBrightness = 100;

    public static float scaleFactor = 1.5F;

    /**
     * Stored as tenths in an int: the default 5 reads as 0.5f, and a stored 12 reads as 1.2f.
     */
    public float getLineSpacing() {
        int value = preferences.getInt(ConfigKey.LINE_SPACING.getKey(), 5);
        return value / 10f;
    }

    /**
     * Pixel margins default to medium padding for top and bottom and to large padding for left and
     * right.
     */
    public int getMarginTop() {
        return preferences.getInt(ConfigKey.MARGIN_TOP.getKey(), context.getResources().getDimensionPixelSize(R.dimen.item_padding_medium));
    }

    public int getMarginBottom() {
        return preferences.getInt(ConfigKey.MARGIN_BOTTOM.getKey(), context.getResources().getDimensionPixelSize(R.dimen.item_padding_medium));
    }

    public int getMarginRight() {
        return preferences.getInt(ConfigKey.MARGIN_RIGHT.getKey(), context.getResources().getDimensionPixelSize(R.dimen.item_padding_large));
    }

    public int getMarginLeft() {
        return preferences.getInt(ConfigKey.MARGIN_LEFT.getKey(), context.getResources().getDimensionPixelSize(R.dimen.item_padding_large));
    }

    /**
     * Only NIGHT gets the dark highlight; DAY and OLD share the light one.
     */
    public int getHighlightColor() {
        DisplayMode displayMode = getDisplayMode();
        int colorId = displayMode == DisplayMode.NIGHT ? R.color.highlight_text_color_dark
                : R.color.highlight_text_color_light;

        return ContextCompat.getColor(context, colorId);
    }

    /**
     * The default name is uppercase; any unknown name falls back to PARASTU.
     */
    public FontFamily getFontFamily() {
        String value = preferences.getString(ConfigKey.READING_FONT.getKey(), FontFamily.PARASTU.name());
        try {
            return FontFamily.valueOf(value.toUpperCase());
        } catch (Exception e) {
            return FontFamily.PARASTU;
        }
    }

    public void setLineSpacing(float value) {
        // The cast truncates toward zero: 1.25f becomes 12.5, which is stored as 12 and reads back
        // as 1.2f.
        setConfigValue(ConfigKey.LINE_SPACING, (int) (value * 10));
    }

    /**
     * Writes to the slot of the mode active at call time, the same slot getBrightness reads.
     */
    public void setBrightness(int value) {
        if (getDisplayMode() == DisplayMode.NIGHT) {
            setConfigValue(ConfigKey.NIGHT_BRIGHT, value);
        } else {
            setConfigValue(ConfigKey.DAY_BRIGHT, value);
        }
    }

    /**
     * Stored without clamping; getScrollSpeed applies the bounds on read.
     */
    public void setScrollSpeed(int value) {
        putPreference(value, ConfigKey.SCROLL_SPEED.getKey());
    }

    /**
     * Blank queries are ignored. Removing an entry equal to the new one (as SearchEntry.equals
     * decides) and inserting at index 0 moves a repeated query to the front: [b, a] plus a becomes
     * [a, b]. The list is then cut to the newest 30 and saved.
     */
    public void addSearchHistory(String value, SearchType type) {
        if (StringChecks.isNotEmpty(value)) {
            List<SearchEntry> entries = getSearchHistory(type);
            if (entries == null) {
                entries = new ArrayList<SearchEntry>();
            }

            SearchEntry entry = new SearchEntry(value);

            //remove duplicate entry to move to top
            entries.remove(entry);

            entries.add(0, entry);
            
            // Drops the oldest entries from the tail until at most 30 remain.
            while (entries.size() > 30) {
                entries.remove(entries.size() - 1);
            }
            saveSearchHistory(type, entries);
        }
    }

    /**
     * Maps the type to its own preference key, so the three histories never mix. A missing key
     * gives null JSON, which Gson parses to null. A value that fails to parse is deleted so later
     * reads start fresh, and an empty result is replaced by a new list.
     */
    public List<SearchEntry> getSearchHistory(SearchType type) {
        ConfigKey key = null;
        switch (type) {
            case BOOK_TITLE:
                key = ConfigKey.SEARCH_HISTORY_BOOK_TITLE;
                break;
            case BOOK_CONTENT:
                key = ConfigKey.SEARCH_HISTORY_CONTENT;
                break;
            case BOOK_AUTHOR:
                key = ConfigKey.SEARCH_HISTORY_AUTHOR;
                break;
        }

        List<SearchEntry> tmp = null;
        try {
            String json = preferences.getString(key.getKey(), null);
            // The TypeToken subclass keeps the generic element type, which Gson needs to build
            // SearchEntry objects instead of generic maps.
            Type listType = new SearchHistoryListType().getType();
            tmp = new Gson().fromJson(json, listType);
        } catch (Exception e) {
            // Removes the corrupt value synchronously before falling through to the empty list
            // below.
            preferences.edit().remove(key.getKey()).commit();
        }
        if (CollectionUtils.isEmpty(tmp)) {
            tmp = new ArrayList<>();
        }
        return tmp;
    }

    /** The content search's past queries, latest first, as the older search screen keeps them. */
    public List<String> getSearchHistory() {
        List<String> queries = new ArrayList<>();
        for (SearchEntry entry : getSearchHistory(SearchType.BOOK_CONTENT))
            queries.add(entry.getQuery());
        return queries;
    }

    /**
     * Replaces the content history in the given order, without the duplicate removal or the
     * 30-entry cap that addSearchHistory applies.
     */
    public void setSearchHistory(List<String> queries) {
        List<SearchEntry> entries = new ArrayList<>();
        for (String query : queries)
            entries.add(new SearchEntry(query));
        saveSearchHistory(SearchType.BOOK_CONTENT, entries);
    }

    /**
     * Reads again the settings kept outside the preferences: the text styles of the display mode.
     */
    public void loadSettings() {
        initSpanStyles();
    }

    /**
     * Writes with the shared AppGson instance, while getSearchHistory parses with a new Gson; both
     * handle the same List<SearchEntry> JSON.
     */
    public void saveSearchHistory(SearchType type, List<SearchEntry> value) {
        ConfigKey key = null;
        switch (type) {
            case BOOK_TITLE:
                key = ConfigKey.SEARCH_HISTORY_BOOK_TITLE;
                break;
            case BOOK_CONTENT:
                key = ConfigKey.SEARCH_HISTORY_CONTENT;
                break;
            case BOOK_AUTHOR:
                key = ConfigKey.SEARCH_HISTORY_AUTHOR;
                break;
        }
        putPreference(AppGson.gson.toJson(value), key.getKey());
    }

    /**
     * Removing the key makes the next getSearchHistory for this type return an empty list.
     */
    public void clearSearchHistory(SearchType type) {
        ConfigKey key = null;
        switch (type) {
            case BOOK_TITLE:
                key = ConfigKey.SEARCH_HISTORY_BOOK_TITLE;
                break;
            case BOOK_CONTENT:
                key = ConfigKey.SEARCH_HISTORY_CONTENT;
                break;
            case BOOK_AUTHOR:
                key = ConfigKey.SEARCH_HISTORY_AUTHOR;
                break;
        }
        preferences.edit().remove(key.getKey()).commit();
    }

    /**
     * Relative folder names; samples nest inside the books folder.
     */
    public static final String storagePath = "books";
    public static final String samplesPath = "books" + File.separator + "samples";

    /**
     * Rebuilds the shared registry from scratch. It clears names and styles, then registers a span
     * or a StyleManager for each tag with colors of the current display mode. Only NIGHT gets dark
     * colors, while DAY and OLD share the light ones, so this must run again after a mode change.
     */
    public void initSpanStyles() {
        // remove current style collection
        SpanStyleRegistry registry = SpanStyleRegistry.getInstance();
        // Both collections are emptied so no span from the previous mode survives under a tag
        // name.
        registry.styles.clear();
        registry.names.clear();

        // create new styles
        StyleManager styleManager;

        // footnotes
        SpanStyleRegistry.getInstance().register("footnotes", new RelativeSizeSpan(0.8F));

        // taliqe
        styleManager = new StyleManager();
        // taliqe combines smaller text (80%) with the secondary text color.
        styleManager.addStyle(new RelativeSizeSpan(0.8F));
        int colorId = (getDisplayMode() == DisplayMode.NIGHT) ? R.color.secondary_text_color_dark
                : R.color.secondary_text_color_light;
        styleManager.addStyle(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)));

        SpanStyleRegistry.getInstance().register("taliqe", styleManager);

        // heading
        colorId = (getDisplayMode() == DisplayMode.NIGHT) ? R.color.heading_text_color_dark
                : R.color.heading_text_color_light;
        SpanStyleRegistry.getInstance().register("heading", new ForegroundColorSpan(ContextCompat.getColor(this.context, colorId)));

        // ayah
        colorId = (getDisplayMode() == DisplayMode.NIGHT) ? R.color.ayah_text_color_ayah_dark
                : R.color.ayah_text_color_ayah_light;
        
        SpanStyleRegistry.getInstance().register("ayah", new ForegroundColorSpan(ContextCompat.getColor(this.context, colorId)));

        // hadith
        colorId = (getDisplayMode() == DisplayMode.NIGHT) ? R.color.hadith_text_color_dark
                : R.color.hadith_text_color_light;
        SpanStyleRegistry.getInstance().register("hadith", new ForegroundColorSpan(ContextCompat.getColor(this.context, colorId)));

        // lfootnote
        styleManager = new StyleManager();
        colorId = (getDisplayMode() == DisplayMode.NIGHT) ? R.color.lfootnote_text_color_dark
                : R.color.lfootnote_text_color_light;
        styleManager.addStyle(new ForegroundColorSpan(ContextCompat.getColor(this.context, colorId)));
        // lfootnote is colored and raised as superscript, without the size reduction used for
        // footnotes.
        styleManager.addStyle(new SuperscriptSpan());
        SpanStyleRegistry.getInstance().register("lfootnote", styleManager);

        // a, BC & DE
        SpanStyleRegistry.getInstance().register("a", new ForegroundColorSpan(this.getATagColor()));
        // Each tag gets its own ForegroundColorSpan object, all with the same link color from
        // getATagColor.
        SpanStyleRegistry.getInstance().register("BC", new ForegroundColorSpan(this.getATagColor()));
        SpanStyleRegistry.getInstance().register("DE", new ForegroundColorSpan(this.getATagColor()));

        // M
        styleManager = new StyleManager();
        colorId = (getDisplayMode() == DisplayMode.NIGHT) ? R.color.MTag_text_color_dark
                : R.color.MTag_text_color_light;
        styleManager.addStyle(new ForegroundColorSpan(ContextCompat.getColor(this.context, colorId)));
        // M combines its color with bold weight and an underline in one StyleManager.
        styleManager.addStyle(new StyleSpan(Typeface.BOLD));
        styleManager.addStyle(new UnderlineSpan());
        SpanStyleRegistry.getInstance().register("M", styleManager);
    }

    /**
     * Writes the current mode back as its uppercase name, so a missing or lowercase value is
     * stored in canonical form, then rebuilds the styles; any exception is discarded.
     */
    public void applyDisplayMode() {
        try {
            DisplayMode mode = getDisplayMode();
            setConfigValue(ConfigKey.DISPLAY_MODE, mode.name());
            initSpanStyles();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Each comparison reads the mode from preferences again; DAY, NIGHT and OLD each map to their
     * own theme.
     */
    public int getThemeResId() {
        if (getDisplayMode() == DisplayMode.DAY) {
            return R.style.Theme_ebo_Day;
        } else if (getDisplayMode() == DisplayMode.NIGHT) {
            return R.style.Theme_ebo_Night;
        } else if (getDisplayMode() == DisplayMode.OLD) {
            return R.style.Theme_ebo_Old;
        }
        return R.style.Theme_ebo;
    }

    /**
     * NIGHT and DAY have their own page backgrounds; OLD uses the sepia one.
     */
    public int getPageBackground() {
        DisplayMode displayMode = getDisplayMode();
        return displayMode == DisplayMode.NIGHT ? R.drawable.scroll_view_page_bg_night
                : displayMode == DisplayMode.DAY ? R.drawable.scroll_view_page_bg
                : R.drawable.scroll_view_page_bg_sepia;
    }

    /**
     * Returns the stored DEVICE_ID when present. Otherwise it tries, in order: ANDROID_ID, but
     * only when the account has no visitor id and no guest token is stored; then the telephony
     * device id, where a SecurityException counts as none; then the Wi-Fi MAC address. The chosen
     * value is stored, so later calls return it without probing again.
     */
    public String getDeviceId2() {
        String deviceId = preferences.getString(ConfigKey.DEVICE_ID.getKey(), "");

        if (StringChecks.isEmpty(deviceId)) {

            if (!INoorAccount.getInstance().hasVisitorId() && StringChecks.isEmpty(preferences.getString(ConfigKey.AUTH_TOKEN_GUEST.getKey(), null))) {
                deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    //ignore
                }
            }
            if (StringChecks.isEmpty(deviceId)) {
                String telephonyId = "";
                try {
                    telephonyId = ((TelephonyManager) ReaderApp.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    //ignore
                }
                deviceId = telephonyId;
            }
            if (StringChecks.isEmpty(deviceId)) {
                deviceId = ((WifiManager) ReaderApp.appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            }

            setConfigValue(ConfigKey.DEVICE_ID, deviceId);
        }

        return deviceId;
    }

    public int getCurrentCredit() {

        return preferences.getInt(ConfigKey.CURRENT_CREDIT.getKey(), 0);
    }

    /**
     * The store lists' card mode, stored as its lowercase name; GRID when none is stored.
     */
    public CardViewMode getStoreCardViewMode() {
        ConfigKey key = ConfigKey.STORE_VIEW;
        Configuration.CardViewMode viewMode = Configuration.CardViewMode.GRID;
        String value = preferences.getString(key.getKey(), viewMode.name().toLowerCase());
        try {
            // An unknown stored name leaves viewMode at the GRID default.
            viewMode = Configuration.CardViewMode.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
        }
        return viewMode;
    }

    /**
     * The expiry date of the credit as the store gave it, "" when none is known.
     */
    public String getCreditExpireDate() {
        return preferences.getString(ConfigKey.CREDIT_EXPIRE_DATE.getKey(), "");
    }

    public int getWishlistCount() {

        return preferences.getInt(ConfigKey.WISHLIST_COUNT.getKey(), 0);
    }

    /** An update was found and is waiting to be downloaded. */
    public void setUpdatePending(boolean pending) {
        setConfigValue(ConfigKey.UPDATE_PENDING, pending);
    }

    /** The version code of the update already downloaded; 0 for none. */
    public int getStoredVersionCode() {
        return preferences.getInt(ConfigKey.STORED_VERSION_CODE.getKey(), 0);
    }

    /** The day (yyyy-MM-dd) of the last update check. */
    public void setLastCheckTime(String day) {
        setConfigValue(ConfigKey.LAST_UPDATE_CHECK, day);
    }

    /**
     * Returns "" until setLastCheckTime stores a day.
     */
    public String getLastCheckTime() {
        return preferences.getString(ConfigKey.LAST_UPDATE_CHECK.getKey(), "");
    }

    /** The user chose to skip the update of version getSkippedVersion. */
    public boolean isUpdateSkipped() {
        return preferences.getBoolean(ConfigKey.UPDATE_SKIPPED.getKey(), false);
    }

    /**
     * 0 when no version has been skipped.
     */
    public int getSkippedVersion() {
        return preferences.getInt(ConfigKey.SKIPPED_VERSION.getKey(), 0);
    }

    /** Updates come from the store's own download URL rather than the one the update names. */
    public boolean isUseDefaultUrl() {
        return preferences.getBoolean(ConfigKey.USE_DEFAULT_URL.getKey(), false);
    }

    /** A folder of the given name under the storage directory, created if missing. */
    public File getDirectory(String name) {
        return StorageDirs.getDirectory(name);
    }

    /**
     * Setters funnel through here; the ConfigKey supplies the string key.
     */
    public void setConfigValue(ConfigKey key, Object value) {
        putPreference(value, key.getKey());
    }

    /**
     * Dispatches on the runtime type: String, Integer, Boolean, or Date, which is stored as epoch
     * milliseconds for getTimestamp. Any other type, such as Long or Float, throws
     * IllegalArgumentException before anything is written, and a null value throws
     * NullPointerException from getClass. commit writes synchronously on the calling thread.
     */
    public void putPreference(Object value, String key) {

        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Date) {
            editor.putLong(key, ((Date) value).getTime());
        } else {
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());
        }

        editor.commit();
    }

    /**
     * Removes every ConfigKey of the category in one editor and a single commit; keys written
     * through putPreference with a raw string outside ConfigKey are left untouched.
     */
    public void clearCategory(ConfigKey.Category category) {
        SharedPreferences.Editor editor = preferences.edit();

        ConfigKey[] values = ConfigKey.values();
        for (ConfigKey key : values) {
            if (key.getCategory() == category) {
                editor.remove(key.getKey());
            }
        }

        editor.commit();
    }

    public static final class SearchHistoryListType extends TypeToken<List<SearchEntry>> {
    }

    /**
     * Values stored under DATA_STORAGE must match these names exactly.
     */
    public static enum DataStorageOption {
        INTERNAL,
        EXTERNAL
    }

    public static enum CardViewMode {
        SIMPLE,
        FULL,
        GRID;

        /**
         * The mode of the ordinal, FULL for an unknown one.
         */
        public static CardViewMode fromInteger(int ordinal) {
            // Out-of-range ordinals, negatives included, map to FULL: fromInteger(2) is GRID and
            // fromInteger(3) is FULL.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : FULL;
        }
    }

    /**
     * OLD is the sepia mode for colors, theme and page background.
     */
    public static enum DisplayMode {DAY, NIGHT, OLD}

    public static enum AnimationStyle {CURL, SLIDE, NONE}

    public static enum UIItem {DEFAULT, DEFAULT_BOLD, TAB, TOAST, LIST_ITEM_BOLD}

    /**
     * Each font scales the configured text size by its factor and truncates the result: with a
     * 40px setting DROIDNASKH gives (int)(40 × 0.92) = 36, and PARASTU keeps 40.
     */
    public static enum FontFamily {

        PARASTU(R.string.font_parastu, 1),
        DROIDNASKH(R.string.font_droidnaskh, 0.92f),
        VAZIR_LIGHT(R.string.font_vazir, 0.94f),
        IRAN_SANS_LIGHT(R.string.font_iran_sans, 0.92f);

        private int titleResId;
        private float factor;

        FontFamily(int titleResId, float factor) {
            this.titleResId = titleResId;
            this.factor = factor;
        }

        public String getFontPath() {
            return "assets://fonts/" + name().toLowerCase() + ".ttf";
        }

        @Override
        public String toString() {
            // Returns the localized title through the application context, so lists of constants
            // show readable names.
            return ReaderApp.appContext.getString(titleResId);
        }

        public int getTextSize() {
            Configuration configuration = Configuration.getInstance();
            // Reads the text size through the singleton, not through any other Configuration
            // instance.
            return (int) (configuration.getTextSize() * factor);
        }

        public Typeface getTypeface(Context context) {
            // Typefaces come from the shared FontCache keyed by the asset path.
            return FontCache.getInstance().getTypeface(context, getFontPath());
        }
    }

    public static enum PageViewType {
        SINGLE(R.string.single_page),
        CONTINUOUS(R.string.continuous);

        private int titleResId;

        PageViewType(int titleResId) {
            this.titleResId = titleResId;
        }

        @Override
        public String toString() {
            // Localized title for the option lists, as in FontFamily.
            return ReaderApp.appContext.getString(titleResId);
        }
    }

    public static enum ScreenOrientation {
        AUTO(R.string.auto_rotate), PORTRAIT(R.string.portrait), LANDSCAPE(R.string.landscape);

        private int titleResId;

        ScreenOrientation(int titleResId) {
            this.titleResId = titleResId;
        }

        @Override
        public String toString() {
            // Localized title for the option lists, as in FontFamily.
            return ReaderApp.appContext.getString(titleResId);
        }
    }
}
