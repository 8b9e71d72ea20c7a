/*
 * Probes once how StaticLayout places and hit-tests a two-line right-to-left sample, and caches
 * each answer in a static field. checkRtlLayout reports whether ALIGN_NORMAL starts the first line
 * at x = 0. getLayoutTest uses that answer to choose an alignment before it classifies
 * hit-testing.
 */
package org.valrito.android.text;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class LayoutUtils {

    /**
     * Stays null until the first checkRtlLayout call and holds that call's answer afterwards.
     */
    public static Boolean rtlCheckResult;

    // True when ALIGN_NORMAL places the first line of RTL text at the left edge.
    public static boolean checkRtlLayout() {
        if (rtlCheckResult == null) {
            SpannableStringBuilder testText = new SpannableStringBuilder(
                    "به نام\nبه نامبه نام");

            StaticLayout testLayout = new StaticLayout(testText,
                    new TextPaint(), 500, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

            rtlCheckResult = testLayout.getLineLeft(0) == 0;

        }

        return rtlCheckResult;
    }

    public static LayoutTest layoutTest;

    public enum LayoutTest {
        PASSED, LEFTINDENTNEEDED, FAIL
    }

    // Checks which horizontal position maps to the visible end of the first RTL line.
    public static LayoutUtils.LayoutTest getLayoutTest() {
        if (layoutTest == null) {
            SpannableStringBuilder string = new SpannableStringBuilder(
                    "به نام\nبه نامبه نام");

            StaticLayout layout;
            // Both branches push the right-to-left line toward the right edge: when ALIGN_NORMAL
            // left-aligns it, ALIGN_OPPOSITE is used instead.
            if (checkRtlLayout()) {
                layout = new StaticLayout(string, new TextPaint(), 500,
                        Layout.Alignment.ALIGN_OPPOSITE, 1, 0, false);
            } else {
                layout = new StaticLayout(string, new TextPaint(), 500,
                        Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            }

            // The result is PASSED when a hit at the line's own left edge maps to its visible end,
            // LEFTINDENTNEEDED when only x = 0 does, and FAIL otherwise.
            if (layout.getOffsetForHorizontal(0, layout.getLineLeft(0)) == layout
                    .getLineVisibleEnd(0)) {

                layoutTest = LayoutTest.PASSED;
            } else if (layout.getOffsetForHorizontal(0, 0) == layout
                    .getLineVisibleEnd(0)) {
                layoutTest = LayoutTest.LEFTINDENTNEEDED;
            } else {
                layoutTest = LayoutTest.FAIL;
            }

        }
        return layoutTest;
    }

}
