package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard row of buttons, each opening its URL.
 */
public final class ButtonBarBlock extends DashboardBlock {
    public int backgroundColor;
    public final ArrayList<SubscriptionItem> buttons = new ArrayList<>();

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public List<SubscriptionItem> getButtons() {
        return buttons;
    }
}
