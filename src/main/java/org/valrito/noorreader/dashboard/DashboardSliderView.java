/*
 * Builds a slideshow with one SliderItemView per slide in a ViewFlipper and a row of dot
 * indicators. Flipping never starts on its own. The shared listener stops it while a slide's image
 * loads and starts it again once loading ends, but only when there is more than one slide. Each
 * start of an in-animation moves currentIndex forward, wrapping around, and moves the selected dot
 * with it. Slides and dots are appended on each setSliderData call.
 */
package org.valrito.noorreader.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;

import unnamed.SliderData;

public class DashboardSliderView extends LinearLayout {

	public DashboardSliderView(Context context) {
		super(context);
		init(context);
	}

	public DashboardSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.dashboard_slider_layout, this);

		slider = (ViewFlipper) findViewById(R.id.imageSlider);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
	}

	ViewFlipper slider;
	LinearLayout indicatorLayout;
	private int currentIndex = 0;

	private SliderData sliderData;
	private List<View> indicators = new ArrayList<View>();

	public void setSliderData(SliderData data) {
		this.sliderData = data;
		for (int i = 0; i < sliderData.getSlides().size(); i++) {
			SliderItemView view = new SliderItemView(getContext(), listener);
			view.bind(sliderData, i);
			slider.addView(view);
		}
		// Both branches turn auto-start off. The interval is in seconds, so 5 becomes a flip every
		// 5000 ms.
		if (sliderData.getSlides().size() == 1) {
			slider.setAutoStart(false);
		} else {
			slider.setAutoStart(false);
			slider.setFlipInterval(sliderData.getInterval() * 1000);
		}

		Animation inAnimation = null, outAnimation = null;
		// Every TransitionType value loads both animations, and attaching the listener below
		// depends on that.
		switch (sliderData.getTransitionType()) {
		case FADE:
			inAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.abc_fade_in);
			outAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.abc_fade_out);
			break;
		case SLIDE_LEFT:
			inAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.slide_in_right);
			outAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.slide_out_left);
			break;
		case SLIDE_RIGHT:
			inAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.slide_in_left);
			outAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.slide_out_right);
			break;
		}

		slider.setInAnimation(inAnimation);
		slider.setOutAnimation(outAnimation);

		slider.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

			// Move the selected indicator along with each new slide.
			@Override
			public void onAnimationStart(Animation animation) {
				// With 3 slides and currentIndex 2, the index becomes 3, which is past 2, so it
				// wraps to 0; dot 2 is deselected and dot 0 is selected.
				int prevIndex = currentIndex;
				currentIndex++;
				if (currentIndex > sliderData.getSlides().size() - 1)
					currentIndex = 0;
				indicators.get(prevIndex).setSelected(false);
				indicators.get(currentIndex).setSelected(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		updateIndicators(sliderData.getSlides().size());

	}

	/**
	 * Every slide shares this listener. The size and isFlipping checks make repeated start or stop
	 * calls harmless.
	 */
	private SlideShowListener listener = new SlideShowListener() {

		@Override
		public void onSlideShowStart() {
			if (sliderData.getSlides().size() > 1 && !slider.isFlipping())
				slider.startFlipping();
		}

		@Override
		public void onSlideShowStop() {
			if (sliderData.getSlides().size() > 1 && slider.isFlipping())
				slider.stopFlipping();
		}
	};

	/**
	 * A single slide hides the dot row and leaves indicators empty. Otherwise each dot is 30 by 30
	 * pixels, and the first is selected to match the first slide shown.
	 */
	private void updateIndicators(int size) {
		if (sliderData.getSlides().size() == 1)
			indicatorLayout.setVisibility(View.INVISIBLE);
		else {
			for (int i = 0; i < size; i++) {

				View view = new View(getContext());
				view.setBackgroundResource(R.drawable.slider_indicator_selector);
				if (i == 0)
					view.setSelected(true);
				else
					view.setSelected(false);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30,
						30);
				lp.bottomMargin = 15;
				lp.leftMargin = 8;
				view.setLayoutParams(lp);
				indicatorLayout.addView(view);
				indicators.add(view);
			}
		}
	}

	/**
	 * Lets slides pause the show while their image loads and resume it afterwards.
	 */
	public interface SlideShowListener {
		public void onSlideShowStart();

		public void onSlideShowStop();
	}

}
