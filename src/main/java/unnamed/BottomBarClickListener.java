/*
 * Handles the buy button of the sample readers. Either sample reader can be passed to the
 * constructor, and onClick takes the document from whichever one it is. The click then opens the
 * store detail page for the document's series with CLEAR_TOP.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.valrito.nbk.domain.Document;
import org.valrito.noorreader.R;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * The sample readers' bottom bar: its buy-full-version button opens the book's store page.
 */
public final class BottomBarClickListener implements View.OnClickListener {
    public final Activity activity;

    public BottomBarClickListener(SamplePageViewActivity activity) {
        this.activity = activity;
    }

    public BottomBarClickListener(SampleScrollViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity is always one of the two constructor types, so the cast in the else branch
        // holds.
        Document document = activity instanceof SamplePageViewActivity ? ((SamplePageViewActivity) activity).document
                : ((SampleScrollViewActivity) activity).document;
        // Clicks on any other view, or while the document is null, are ignored.
        if (v.getId() == R.id.fullBuyBtn && document != null)
            StoreViewHelper.openBookDetailActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP, activity, document.getSeriesInfo().getId());
    }
}
