/*
 * Runnable that smooth-scrolls a list one item past a given position. It takes the smooth scroller
 * held by the owner's recycler view and starts it through the supplied LinearLayoutManager.
 */
package org.valrito.android.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollPositionRunnable implements Runnable {
    public final DynamicRecyclerView.LoadStateListener owner;

    public final int position;

    public final LinearLayoutManager layoutManager;

    public ScrollPositionRunnable(DynamicRecyclerView.LoadStateListener owner,
            int position, LinearLayoutManager layoutManager) {
        this.owner = owner;
        this.position = position;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void run() {
        try {
            RecyclerView.SmoothScroller scroller = owner.recyclerView.smoothScroller;
            // Aims at position + 1, so position 4 scrolls to item 5. Any exception thrown from
            // here on is swallowed.
            scroller.setTargetPosition(position + 1);
            layoutManager.startSmoothScroll(scroller);
        } catch (Exception e) {
        }
    }
}
