/*
 * Serves a list of ready-made page views to a ViewPager, attaching and detaching the same
 * instances instead of creating pages.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** Pager adapter over the page views its owner puts in views. */
public final class TocPagerAdapter extends PagerAdapter {
    public final ArrayList<View> views = new ArrayList<>();

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so one still attached elsewhere is detached first;
        // addView would throw otherwise.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        // Views no longer in the list report POSITION_NONE, so after notifyDataSetChanged the
        // pager drops them; the rest move to their current index.
        return index < 0 ? POSITION_NONE : index;
    }
}
