package unnamed;

import android.view.View;

import org.valrito.noorreader.app.DeepLinkRouter;
import org.valrito.noorreader.store.ui.view.SliderItemView;

/**
 * A tap on the single slide of a dashboard slider opens the slide's link.
 */
public final class SliderClickListener implements View.OnClickListener {
    public final SliderItemView view;
    public final SliderBlock block;

    public SliderClickListener(SliderItemView view, SliderBlock block) {
        this.view = view;
        this.block = block;
    }

    @Override
    public void onClick(View v) {
        String url = block.items.isEmpty() ? null : block.items.get(0).url;
        if (!StringChecks.isEmpty(url)) {
            DeepLinkRouter.route(view.getContext(), url);
        }
    }
}
