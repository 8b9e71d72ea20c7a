/*
 * Opens a document in the fitting reader activity through one reusable Intent. Callers set
 * isSample, and can add a section and page with putSectionExtras, before calling open. Sample
 * documents go through the store service. Library documents must also pass a login check and get
 * their last read position added. The viewer class depends on the configured page view type, and
 * for library documents also on whether a pbk file exists.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.artifex.mupdfdemo.MuPDFActivity;

import org.valrito.nbk.domain.Section;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;

public final class DocumentOpener {
    public boolean isSample = false;
    /**
     * The same Intent gathers extras from putSectionExtras and open, so extras set earlier stay on
     * it for later launches.
     */
    public Intent intent = new Intent();
    public String docId;

    public DocumentOpener(String docId) {
        this.docId = docId;
    }

    public final void open(Context context) {
        if (isSample) {
            try {
                // Nothing opens unless the store service knows the document. Any exception is
                // printed and swallowed, so a failed sample open does nothing visible.
                if (StoreService.getInstance().getDocument(docId) != null) {
                    intent.putExtra("doc_id", docId);
                    // A CONTINUOUS page view type selects the scrolling sample viewer; any other
                    // type selects the paged one.
                    Class<?> sampleViewerActivityClass = Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ? SampleScrollViewActivity.class : SamplePageViewActivity.class;
                    intent.setClass(context, sampleViewerActivityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LibraryDocument document = LibraryDataProvider.getInstance().getDocument(docId);
            if (document != null) {
                // Opening stops silently when the document is not in the library or canOpenBook
                // returns false.
                if (LoginChecker.canOpenBook(context, document.getSeriesId(), true)) {
                    intent.putExtra("doc_id", docId).putExtra("doc_title", document.getTitle());
                    Pair<String, String> lastReadPosition = document.getLastReadPosition();
                    // The last read position fills section_title and page_no only when they are
                    // not already set. A section and page from putSectionExtras therefore take
                    // precedence over the stored position.
                    if (!StringChecks.isEmpty(lastReadPosition.first) && !intent.hasExtra("section_title")) {
                        intent.putExtra("section_title", lastReadPosition.first);
                    }

                    if (!StringChecks.isEmpty(lastReadPosition.second) && !intent.hasExtra("page_no")) {
                        intent.putExtra("page_no", lastReadPosition.second);
                    }

                    // Documents with a pbk file always open in MuPDFActivity, whatever the page
                    // view type.
                    Class<?> activityClass = StoreViewHelper.hasPbkFile(docId) ? MuPDFActivity.class : (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class : PageViewActivity.class);
                    intent.setClass(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Must be called before open for these values to be sent with the launch.
     */
    public final void putSectionExtras(Section section, String pageNo) {
        this.intent.putExtra("section_no", section.getSectionNo());
        this.intent.putExtra("section_title", section.getTitle());
        this.intent.putExtra("page_no", pageNo);
    }
}
