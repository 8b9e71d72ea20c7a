/*
 * An image view with rounded corners whose height follows its width at the ratio of the book-list
 * cover dimensions.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

import org.valrito.noorreader.R;

/**
 * RoundedCoverImageView is an extension of {@link RoundedImageView} customized in height due to
 * having fixed aspect ratio.
 * 
 */

public class RoundedCoverImageView extends RoundedImageView {

	public float aspectRatio = 1.0f;

	public RoundedCoverImageView(Context context) {
		this(context, null);
	}

	public RoundedCoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int width, height;
		width = getResources().getDimensionPixelSize(
				R.dimen.book_list_cover_image_width);
		height = getResources().getDimensionPixelSize(
				R.dimen.book_list_cover_image_height);
		// The ratio is height over width; for example, cover dimensions of 100 by 150 pixels give
		// 1.5.
		aspectRatio = (float) height / width;
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Only the width from the parent is used; with a ratio of 1.5, a width of 200 gives a
		// height of 300, and both sizes are passed on as EXACTLY.
		int height = (int) (width * aspectRatio);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY), MeasureSpec
				.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
