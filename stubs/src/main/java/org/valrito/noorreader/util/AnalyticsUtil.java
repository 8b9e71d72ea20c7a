package org.valrito.noorreader.util;

/**
 * Stand-in for the app's analytics and crash-report service, which can't be had here. Only the
 * event names the code still names are kept; nothing is sent anywhere.
 */
public final class AnalyticsUtil {

    private AnalyticsUtil() {
    }

    public enum Error {BOOK_OPEN, BOOK_IMPORT, BOOK_INDEX}

    public enum ItemList {LIBRARY_BOOKS, STORE_BOOKS}

    public enum BookNavigationOrigin {PAGE_SEEK_BAR}

    public enum TocNavigationOrigin {PATH_BUTTON}
}
