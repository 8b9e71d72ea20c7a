package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.valrito.noorreader.store.model.DashboardEnums;

/**
 * A dashboard slider: its slides, the seconds each is shown, and its size, which sets its height
 * from the screen width.
 */
public final class SliderBlock extends DashboardBlock {
    public final ArrayList<SliderData> items = new ArrayList<>();
    public int interval = 4;
    public DashboardEnums.Size size = DashboardEnums.Size.NORMAL;

    public int getHeight(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        switch (size) {
            case SMALL:
                return width / 4;
            case LARGE:
                return width / 2;
            case XLARGE:
                return width * 2 / 3;
            default:
                return width / 3;
        }
    }
}
