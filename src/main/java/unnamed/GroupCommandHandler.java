package unnamed;

import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.LibraryViewActivity;

/**
 * A grouping chosen in the library's group menu: kept in the settings, and the grouped tab shown
 * with it.
 */
public class GroupCommandHandler implements CommandListener {

    private final LibraryViewActivity activity;

    public GroupCommandHandler(LibraryViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommand(int id) {
        if (id == R.id.groupby_author)
            AppSettings.getInstance().saveSeriesGroup(SeriesGroup.AUTHOR);
        else if (id == R.id.groupby_tag)
            AppSettings.getInstance().saveSeriesGroup(SeriesGroup.TAG);
        else
            return;
        LibraryViewActivity.selectTab(activity, AppSettings.getInstance().getDefaultGroupedTab());
        LibraryViewActivity.refresh(activity);
    }
}
