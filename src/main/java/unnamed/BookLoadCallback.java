package unnamed;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.noorreader.store.ui.SeriesDetailFragment;

/**
 * The book detail's load: binds the series, builds the pages and tells the screen (SeriesEvent) so
 * tags and tabs show; a failure shows the error with a retry button.
 */
public final class BookLoadCallback implements ResultCallback {
    public final BookDetailActivity activity;

    public BookLoadCallback(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        ApiResponse response = (ApiResponse) result;
        if (activity.isFinishing()) {
            return;
        }
        if (response == null || response.hasError() || response.getData() == null) {
            activity.getLoadingMaster().showFailure(response == null ? 0 : response.getErrorCode(),
                    response == null ? null : response.getErrorMessage());
            return;
        }
        BookInfo info = (BookInfo) response.getData();
        activity.series = info;
        activity.planarView.bindItem(info);
        activity.getLoadingMaster().showContent();
        if (activity.pagerAdapter == null) {
            activity.setupViewPager();
        }
        activity.invalidateOptionsMenu();
        EventBus.getDefault().post(new SeriesDetailFragment.SeriesEvent(info));
    }
}
