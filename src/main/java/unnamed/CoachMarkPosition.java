/*
 * Holds the nine coach marks as constants, each built by item from a number from 1 to 9 and a
 * string resource. The constants are created when the class is first used, so ReaderApp.appContext
 * must already be set by then.
 */
package unnamed;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

/**
 * The coach marks of the library and the readers: each has its own number, under which it is
 * remembered as shown, and its text.
 */
public final class CoachMarkPosition {
    public static final AppContextHolder DISPLAY_ACTION = item(1, R.string.coach_display_action);
    public static final AppContextHolder ORDER_ACTION = item(2, R.string.coach_order_action);
    public static final AppContextHolder SEARCH_ACTION = item(3, R.string.coach_search_action);
    public static final AppContextHolder PUNCH_HOLE = item(4, R.string.coach_punch_hole);
    public static final AppContextHolder BOTTOM_BAR = item(5, R.string.coach_bottom_bar);
    public static final AppContextHolder COMMENT_BUTTON = item(6, R.string.coach_comment_button);
    public static final AppContextHolder VERTICAL_SCROLL = item(7, R.string.coach_vertical_scroll);
    public static final AppContextHolder VERTICAL_TAP = item(8, R.string.coach_vertical_tap);
    public static final AppContextHolder TOC_GOTO_CHILD = item(9, R.string.coach_toc_goto_child);

    /**
     * Looks up the text once, when the class loads, so it stays in the locale of that moment even
     * if the locale changes later.
     */
    private static AppContextHolder item(int level, int textResId) {
        return new AppContextHolder(level, ReaderApp.appContext, ReaderApp.appContext.getString(textResId));
    }

    /**
     * No instances are made; only the constants are used.
     */
    private CoachMarkPosition() {
    }
}
