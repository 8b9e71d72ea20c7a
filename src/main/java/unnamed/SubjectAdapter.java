package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * Pages of store subjects: the top ones, or the children of subjectId when it is set.
 */
public class SubjectAdapter extends PagedLoader<SubjectInfo> {
    public Integer subjectId;
    public final boolean inSubscription;

    public SubjectAdapter(Context context) {
        super(context);
        inSubscription = StoreViewHelper.isInSubscription(context);
    }

    @Override
    public DataSource<SubjectInfo> loadPage(int offset, int count) {
        return StoreService.getInstance().getSubjectList(subjectId, offset, count, inSubscription);
    }
}
