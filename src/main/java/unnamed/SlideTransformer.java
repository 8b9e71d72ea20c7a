package unnamed;

import android.view.View;

/**
 * Cancels the horizontal offset of pages at or after the current position;
 * earlier pages keep their normal offset.
 */
public final class SlideTransformer extends BasePageTransformer {

    @Override
    public void onTransform(View page, float relativePosition) {
        // For example, a page 1000 wide at position 0.5 gets translation -500. Negative positions
        // get 0.
        page.setTranslationX(relativePosition < 0 ? 0
                : -page.getWidth() * relativePosition);
    }

}
