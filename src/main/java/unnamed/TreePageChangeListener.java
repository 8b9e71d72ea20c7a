/*
 * Page listener for the tree view's pager. About 200 ms after a page is selected, it looks up the
 * list on the current page, selects that list adapter's current node in the tree view and
 * refreshes its path.
 */
package unnamed;

import android.os.Handler;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.valrito.noorreader.library.ui.view.TreeListView;

public final class TreePageChangeListener implements ViewPager.OnPageChangeListener {

    public final TreeListView treeListView;

    public TreePageChangeListener(TreeListView treeListView) {
        this.treeListView = treeListView;
    }

    @Override
    public void onPageSelected(int position) {
        // The delayed task reads the pager's current item when it runs, not the position passed
        // in.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TreeListView owner = treeListView;
                TocPagerAdapter pagerAdapter = owner.pagerAdapter;
                int currentItem = owner.pager.getCurrentItem();
                // Expects each pager view to be a ListView backed by a TocAdapter; the casts throw
                // otherwise.
                TocAdapter adapter = (TocAdapter) ((ListView) pagerAdapter.views.get(currentItem)).getAdapter();
                treeListView.selectNode(adapter.currentNode);
                treeListView.updatePath();
            }
        }, 200);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
