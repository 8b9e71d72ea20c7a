/*
 * Maps each preference to the string it is stored under and to one Category. A key's value is read
 * and written under getKey, so changing a string leaves the old value behind under the old name.
 * Moving a key to another category changes which reset clears it.
 */
package org.valrito.noorreader.app;

/**
 * The app's preference keys, each with its stored name and the category that resetting clears
 * (Configuration.clearCategory). Defaults are given where a key is read.
 */
public enum ConfigKey {
    // reader display, cleared by the reader settings' reset
    TEXT_SIZE("text_size", Category.TEXT_DISPLAY),
    LINE_SPACING("line_spacing", Category.TEXT_DISPLAY),
    MARGIN_TOP("margin_top", Category.TEXT_DISPLAY),
    MARGIN_BOTTOM("margin_bottom", Category.TEXT_DISPLAY),
    MARGIN_LEFT("margin_left", Category.TEXT_DISPLAY),
    MARGIN_RIGHT("margin_right", Category.TEXT_DISPLAY),
    READING_FONT("reading_font", Category.TEXT_DISPLAY),
    REMOVE_HYPHENATION("remove_hyphenation", Category.TEXT_DISPLAY),
    DISPLAY_MODE("display_mode", Category.TEXT_DISPLAY),
    /**
     * The brightness keys sit in TEXT_DISPLAY with the text settings, so the reader settings'
     * reset restores brightness too.
     */
    BRIGHTNESS_CTRL("brightness_ctrl", Category.TEXT_DISPLAY),
    DAY_BRIGHT("day_bright", Category.TEXT_DISPLAY),
    NIGHT_BRIGHT("night_bright", Category.TEXT_DISPLAY),
    KEEP_SCREEN_ON("keep_screen_on", Category.TEXT_DISPLAY),
    SCREEN_ORIENTATION("screen_orientation", Category.TEXT_DISPLAY),
    SCROLLING("scrolling", Category.TEXT_DISPLAY),
    SCROLL_SPEED("scroll_speed", Category.TEXT_DISPLAY),
    // reader navigation
    PAGE_VIEW_TYPE("page_view_type", Category.READER),
    /**
     * These are in READER, not TEXT_DISPLAY, so clearing TEXT_DISPLAY does not touch page view
     * type, animations or navigation.
     */
    H_ANIMATION("h_animation", Category.READER),
    V_ANIMATION("v_animation", Category.READER),
    NAV_SWIPE_H("nav_swipe_h", Category.READER),
    NAV_TAP_V("nav_tap_v", Category.READER),
    // library, store and search
    LIB_ORDER("lib_order", Category.GENERAL),
    LIB_VIEW("lib_view", Category.GENERAL),
    STORE_VIEW("store_view", Category.GENERAL),
    SELECTED_DRAWER_ITEM("selected_drawer_item", Category.GENERAL),
    SEARCH_HISTORY_BOOK_TITLE("search_history_book_title", Category.GENERAL),
    SEARCH_HISTORY_CONTENT("search_history_content", Category.GENERAL),
    SEARCH_HISTORY_AUTHOR("search_history_author", Category.GENERAL),
    SEARCH_INDEX_HANDLED("search_index_handled", Category.GENERAL),
    STORAGE_DIRECTORY("storage_directory", Category.GENERAL),
    DATA_STORAGE("data_storage", Category.GENERAL),
    IS_ASKED_LANGUAGE("is_asked_language", Category.GENERAL),
    // app state
    INTERNAL_DATA_LOADED("internal_data_loaded", Category.STATE),
    LAST_INSTALLED_VERSION("last_installed_version", Category.STATE),
    VERSION_FIRST_RUN("version_first_run", Category.STATE),
    SUBSCRIPTION_INTRO_VISITED("subscription_intro_visited", Category.STATE),
    SERIES_SUBJECT_TIMESTAMP("series_subject_timestamp", Category.STATE),
    SERIES_OWNER_TIMESTAMP("series_owner_timestamp", Category.STATE),
    PAGE_MARK_SYNC_TIME("page_mark_sync_time", Category.STATE),
    COMMENT_SYNC_TIME("comment_sync_time", Category.STATE),
    // account
    DEVICE_ID("device_id", Category.ACCOUNT),
    AUTH_TOKEN_GUEST("auth_token_guest", Category.ACCOUNT),
    CURRENT_CREDIT("current_credit", Category.ACCOUNT),
    CREDIT_EXPIRE_DATE("credit_expire_date", Category.ACCOUNT),
    WISHLIST_COUNT("wishlist_count", Category.ACCOUNT),
    // application update (the older update service)
    UPDATE_PENDING("update_pending", Category.STATE),
    /**
     * The update keys share STATE with the rest of the bookkeeping, so clearing STATE resets them
     * as well.
     */
    STORED_VERSION_CODE("stored_version_code", Category.STATE),
    LAST_UPDATE_CHECK("last_update_check", Category.STATE),
    UPDATE_SKIPPED("update_skipped", Category.STATE),
    SKIPPED_VERSION("skipped_version", Category.STATE),
    USE_DEFAULT_URL("use_default_url", Category.STATE),
    // the older screens' first run (ReaderActivity)
    SERVER_CHECK_REQUIRED("server_check_required", Category.STATE),
    FORCE_VERSION_CODE("force_version_code", Category.STATE);

    public enum Category {TEXT_DISPLAY, READER, GENERAL, STATE, ACCOUNT}

    /**
     * The key must be unique among the constants, or two constants would read and write one stored
     * value.
     */
    private final String key;
    private final Category category;

    ConfigKey(String key, Category category) {
        this.key = key;
        this.category = category;
    }

    public String getKey() {
        return key;
    }

    public Category getCategory() {
        return category;
    }
}
