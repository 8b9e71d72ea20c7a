package unnamed;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

final public class DepthPageTransformer implements ViewPager.PageTransformer {
    @Override
    public final void transformPage(View view, float f) {
        float scaleY;
        float scale = 1.0f - Math.abs(f);
        view.setCameraDistance(12000.0f);
        // f is the page offset; any page at |f| >= 0.5 is INVISIBLE.
        if (((double) f) >= 0.5d || ((double) f) <= -0.5d) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // The translation cancels the pager's scroll, so every page is drawn in the same place.
        view.setTranslationX((float) (((ViewPager) view.getParent()).getScrollX() - view.getLeft()));
        float scaleX = 1.0f;
        if (!(f == 0.0f || f == 1.0f)) {
            scaleX = scale;
        }
        view.setScaleX(scaleX);
        if (f == 0.0f || f == 1.0f) {
            scaleY = 1.0f;
        } else {
            scaleY = scale;
        }
        view.setScaleY(scaleY);
        // At f = 0.25 the scale is 0.75 and rotationY is -315; at f = -0.25 it is 315.
        if (f > 0.0f) {
            view.setRotationY((scale + 1.0f) * -180.0f);
        } else {
            view.setRotationY((scale + 1.0f) * 180.0f);
        }
    }
}
