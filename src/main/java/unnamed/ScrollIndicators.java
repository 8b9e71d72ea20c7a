/*
 * Passes the indicator bit mask to View.setScrollIndicators, which the platform added in API 23.
 */
package unnamed;

import android.view.View;

public final class ScrollIndicators {

    public static void setScrollIndicators(int indicators, View view) {
        view.setScrollIndicators(indicators);
    }
}
