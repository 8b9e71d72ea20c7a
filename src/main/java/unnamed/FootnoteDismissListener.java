package unnamed;

import android.content.DialogInterface;

import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;

/** When the footnote dialog closes, the reader's auto scroll, stopped while it was open, goes on. */
public final class FootnoteDismissListener implements DialogInterface.OnDismissListener {
    public final Runnable resume;

    public FootnoteDismissListener(ScrollViewActivity activity) {
        resume = activity::toggleAutoScroll;
    }

    public FootnoteDismissListener(SampleScrollViewActivity activity) {
        resume = activity::updateAutoScrolling;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        resume.run();
    }
}
