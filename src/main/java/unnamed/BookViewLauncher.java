/*
 * Builds a reader intent in steps. The constructor puts doc_id, setPage optionally adds the
 * section number, section title and page, and launch picks the reader class and starts it. The
 * intent is a field, so setPage must be called before launch to take effect.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.valrito.nbk.domain.Section;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Opens a library document in the reader the settings choose (paged or continuous), at a page
 * when one is set.
 */
public final class BookViewLauncher {
    public final Intent intent = new Intent();

    public BookViewLauncher(String documentId) {
        intent.putExtra("doc_id", documentId);
    }

    public void setPage(Section section, String pageNo) {
        intent.putExtra("section_no", section.getSectionNo()).putExtra("section_title", section.getTitle())
                .putExtra("page_no", pageNo);
    }

    public void launch(Context context) {
        Class<?> reader = Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                ? ScrollViewActivity.class : PageViewActivity.class;
        // CLEAR_TOP brings a reader already in the task to the front and drops the screens above
        // it, instead of stacking another.
        context.startActivity(intent.setClass(context, reader).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
