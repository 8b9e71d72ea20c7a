/*
 * Gathers a document id and an optional position, then starts one of four reader activities chosen
 * by the sample and continuous flags, passing the position as intent extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.valrito.nbk.domain.Section;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;

/**
 * Opens a reader on a document at a section and page: the paged or the continuous one, for the
 * book or for its sample.
 */
public final class DocumentLauncher {
    public final String documentId;
    public boolean sample;
    public boolean continuous;
    /**
     * -10 is what the reader gets as section_no when no section was set.
     */
    public int sectionNo = -10;
    public String sectionTitle;
    public String pageNo;

    public DocumentLauncher(String documentId) {
        this.documentId = documentId;
    }

    /**
     * A null section keeps the earlier section number and title, but the page number is always
     * replaced, even by null.
     */
    public void setPosition(Section section, String pageNo) {
        if (section != null) {
            sectionNo = section.getSectionNo();
            sectionTitle = section.getTitle();
        }
        this.pageNo = pageNo;
    }

    public void launch(Context context) {
        // Example: sample true and continuous false open SamplePageViewActivity; both false open
        // PageViewActivity.
        Class<?> reader = sample ? (continuous ? SampleScrollViewActivity.class : SamplePageViewActivity.class)
                : (continuous ? ScrollViewActivity.class : PageViewActivity.class);
        context.startActivity(new Intent(context, reader)
                .putExtra("doc_id", documentId)
                .putExtra("section_no", sectionNo)
                .putExtra("section_title", sectionTitle)
                .putExtra("page_no", pageNo));
    }
}
