package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The search screen's panel that slides up over its content (the indexing status), on the
 * sliding-up panel library: the first child is the content, the second the panel.
 */
public class SlidingUpPanel extends SlidingUpPanelLayout {

    /** What the panel tells its listener as it moves and stops. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);
    }

    private SlidingUpPanelLayout.PanelSlideListener libraryListener;

    public SlidingUpPanel(Context context) {
        super(context);
    }

    public SlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void collapsePanel() {
        setPanelState(PanelState.COLLAPSED);
    }

    /**
     * The library draws the shadow above the panel (its own above_shadow drawable); the given
     * drawable sets the shadow's height, and null takes the shadow away.
     */
    public void setShadowDrawable(Drawable drawable) {
        setShadowHeight(drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0);
    }

    /** One listener at a time: a new one takes the place of the last. */
    public void setPanelSlideListener(final PanelSlideListener listener) {
        if (libraryListener != null)
            removePanelSlideListener(libraryListener);
        libraryListener = listener == null ? null : new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                listener.onPanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                if (newState == PanelState.EXPANDED)
                    listener.onPanelOpened(panel);
                else if (newState == PanelState.COLLAPSED)
                    listener.onPanelCollapsed(panel);
                else if (newState == PanelState.ANCHORED)
                    listener.onPanelAnchored(panel);
            }
        };
        if (libraryListener != null)
            addPanelSlideListener(libraryListener);
    }
}
