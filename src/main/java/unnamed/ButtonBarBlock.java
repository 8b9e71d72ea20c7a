package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard row of buttons, each opening its URL.
 */
public final class ButtonBarBlock extends DashboardBlock {
    public int backgroundColor;
    public final ArrayList<Button> buttons = new ArrayList<>();

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public static final class Button {
        public final String label;
        public final String url;

        public Button(String label, String url) {
            this.label = label;
            this.url = url;
        }

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }
}
