/*
 * Shows one slide. The slide image is loaded through ImageLoader from a URL chosen by screen
 * width, with memory and disk caching and a fallback cover on failure. The image height follows
 * the slider size, the title is formatted, and a tap sends a VIEW intent with the slide's link URL
 * and title. Loading callbacks tell the parent slideshow to stop while the image loads and to
 * start again whatever the outcome. The context must be a StoreActivity, because showImage casts
 * it. The listener must be set before bind, because the callbacks call it without a null check.
 */
package org.valrito.noorreader.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.StoreActivity;

import unnamed.CoverDisplayOptions;
import unnamed.FailReason;
import unnamed.ImageLoader;
import unnamed.ImageLoadingListener;
import unnamed.SliderData;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class SliderItemView extends FrameLayout {

	public SliderItemView(Context context,
			DashboardSliderView.SlideShowListener listener) {
		super(context);
		setSliderListener(listener);
		init(context);
	}

	/**
	 * This constructor leaves the listener null, so setSliderListener must be called before bind.
	 */
	public SliderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setSliderListener(DashboardSliderView.SlideShowListener listener) {
		this.listener = listener;
	}

	DashboardSliderView.SlideShowListener listener;

	private void init(Context context) {
		inflate(context, R.layout.slider_layout, this);
		image = (ImageView) findViewById(R.id.imgSlide);
		title = (TextView) findViewById(R.id.txtTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ViewUtils.setFont(title);
	}

	ImageView image;
	TextView title;
	ProgressBar progressBar;

	/**
	 * One set of display options is shared by every slide.
	 */
	private static final CoverDisplayOptions displayOptions = new CoverDisplayOptions.Builder()
			.showImageOnFail(R.drawable.no_cover).cacheInMemory(true)
			.cacheOnDisk(true).build();

	public void bind(final SliderData sliderData, final int index) {
		Display display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		int deviceWidth = display.getWidth();
		String base = sliderData.getSlides().get(index).getImageUrl();
		// The image URL is a format pattern; the number picks the variant for the screen width.
		String image;
		// Example: a 720-pixel-wide display is below 850 but at least 650, so variant 7 is
		// requested; 600 pixels gives variant 4.
		if (deviceWidth >= 850) {
			image = String.format(Locale.US, base, 1);
		} else if (deviceWidth >= 650) {
			image = String.format(Locale.US, base, 7);
		} else
			image = String.format(Locale.US, base, 4);
		ImageLoader.getInstance().displayImage(image, displayOptions,
				imageListener);

		// Each size maps to its own height dimension, with the image spanning the full width.
		switch (sliderData.getSize()) {
		case SMALL:
			int height = getContext().getResources().getDimensionPixelSize(
					R.dimen.dashboard_slider_height_small);
			this.image
					.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, height));
			break;
		case NORMAL:
			height = getContext().getResources().getDimensionPixelSize(
					R.dimen.dashboard_slider_height_normal);
			this.image
					.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, height));
			break;
		case LARGE:
			height = getContext().getResources().getDimensionPixelSize(
					R.dimen.dashboard_slider_height_large);
			this.image
					.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, height));
			break;
		case XLARGE:
			height = getContext().getResources().getDimensionPixelSize(
					R.dimen.dashboard_slider_height_xlarge);
			this.image
					.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, height));
			break;
		}

		// The click uses the captured sliderData and index to read this slide's link and title.
		this.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(sliderData.getSlides().get(index)
						.getLinkUrl()));
				intent.putExtra("title", sliderData.getSlides().get(index)
						.getTitle());
				getContext().startActivity(intent);
			}
		});
		this.image.setBackgroundColor(sliderData.getSlides().get(index)
				.getBackgroundColor());
		this.image.setScaleType(sliderData.getSlides().get(index)
				.getScaleType());

		this.title.setText(TextFormatter.format(sliderData.getSlides()
				.get(index).getTitle(), TextFormatter.MODE_DEFAULT));
	}

	/**
	 * Starting a load stops the slideshow. Completion, failure and cancellation all restart it, so
	 * one slide that fails does not stop the others.
	 */
	private ImageLoadingListener imageListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
			listener.onSlideShowStop();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			progressBar.setVisibility(View.GONE);
			listener.onSlideShowStart();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
			showImage(loadedImage);
			listener.onSlideShowStart();

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressBar.setVisibility(View.GONE);
			listener.onSlideShowStart();
		}
	};

	/**
	 * The bitmap is set on the UI thread through the activity. It is skipped if the bitmap or the
	 * image view is null.
	 */
	private void showImage(final Bitmap loadedImage) {
		((StoreActivity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadedImage != null && image != null) {
					Drawable drawable = new BitmapDrawable(loadedImage);
					image.setImageDrawable(drawable);
				}
			}
		});
	}

}
