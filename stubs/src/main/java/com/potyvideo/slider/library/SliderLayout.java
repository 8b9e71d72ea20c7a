/*
 * Builds each slide's view when the pager instantiates it. The auto cycle steps from the last
 * slide back to the first with a plain animated jump. Unlike the library's slider, touching it
 * does not pause the cycle, and each preset enum offers a single value.
 */
package com.potyvideo.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Stand-in for the image slider library's SliderLayout (com.potyvideo.slider.library, not served):
 * a ViewPager of slides that moves to the next one every duration ms while auto cycling, with an
 * optional dot indicator.
 */
public class SliderLayout extends RelativeLayout {
    public enum Transformer { Default }

    public enum PresetIndicators { Center_Bottom }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final ViewPager pager;
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
    private long duration = 4000;
    private boolean cycling;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (slides.size() > 1)
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
            postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
    }

    /** Durations under 500 ms are ignored; a running cycle restarts with the new one. */
    public void setDuration(long duration) {
        if (duration >= 500) {
            this.duration = duration;
            if (cycling)
                startAutoCycle();
        }
    }

    public void startAutoCycle() {
        stopAutoCycle();
        cycling = true;
        postDelayed(next, duration);
    }

    public void stopAutoCycle() {
        cycling = false;
        removeCallbacks(next);
    }

    public void setPresetTransformer(Transformer transformer) {
        // Default is the pager's own sliding, with no page transformer.
        pager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        CircleIndicator indicator = new CircleIndicator(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicator, params);
        indicator.setViewPager(pager);
        adapter.registerDataSetObserver(indicator.getDataSetObserver());
    }
}
