/*
 * Draws an image whose height follows its width, using the cover height-to-width ratio from
 * dimension resources, so covers keep one shape at any width.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.valrito.noorreader.R;

public class CoverImageView extends ImageView {


   public CoverImageView(final Context context) {
      this(context, null);
   }

   public float aspectRatio = 1;

   public CoverImageView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      // Height over width: with dimensions of 150 and 100 the ratio is 1.5, so a width of 200 px
      // gives a height of 300.
      aspectRatio =
            (float) getResources().getDimensionPixelSize(R.dimen.book_list_cover_image_height) /
                  getResources().getDimensionPixelSize(R.dimen.book_list_cover_image_width);
   }

   @Override
   public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      // Uses only the size of the width spec, ignoring its mode. Both dimensions are then forced
      // to EXACTLY.
      int w = View.MeasureSpec.getSize(widthMeasureSpec);
      int h = (int) (w * aspectRatio);
      super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
   }
}
