/*
 * ViewPager transform that pins each page at the current scroll position, then shrinks and spins
 * it around the Y axis as it moves off centre.
 */
package unnamed;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

final public class DepthPageTransformer implements ViewPager.PageTransformer {
    @Override
    public final void transformPage(View view, float position) {
        float scaleY;
        float scale = 1.0f - Math.abs(position);
        // A large camera distance keeps the Y rotation's perspective from distorting the page
        // heavily.
        view.setCameraDistance(12000.0f);
        // position is the page offset; any page at |position| >= 0.5 is INVISIBLE.
        if (position >= 0.5d || position <= -0.5d) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Cancels the page's own layout offset, so every page is drawn at the pager's scroll
        // position.
        view.setTranslationX(((ViewPager) view.getParent()).getScrollX() - view.getLeft());
        float scaleX = 1.0f;
        // Scale is 1 - |position|, so a page at 0.5 draws at half size; positions 0 and 1 keep
        // full size.
        if (!(position == 0.0f || position == 1.0f)) {
            scaleX = scale;
        }
        view.setScaleX(scaleX);
        if (position == 0.0f || position == 1.0f) {
            scaleY = 1.0f;
        } else {
            scaleY = scale;
        }
        view.setScaleY(scaleY);
        // At position = 0.25 the scale is 0.75 and rotationY is -315; at position = -0.25 it is 315.
        if (position > 0.0f) {
            view.setRotationY((scale + 1.0f) * -180.0f);
        } else {
            view.setRotationY((scale + 1.0f) * 180.0f);
        }
    }
}
