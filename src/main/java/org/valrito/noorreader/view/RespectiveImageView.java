/*
 * Image view whose height follows its measured width, scaled by the store cover's height-to-width
 * ratio taken from dimension resources.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.valrito.noorreader.R;

public class RespectiveImageView extends ImageView {
    float aspectRatio = 1f;

    public RespectiveImageView(Context context) {
        this(context, null);
    }

    public RespectiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int ht = getResources().getDimensionPixelSize(R.dimen.store_list_item_cover_image_height);
        int wd = getResources().getDimensionPixelSize(R.dimen.store_list_item_cover_image_width);
        // Example: height 150 and width 100 give 1.5.
        aspectRatio = ((float) ht) / wd;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first to set the width; the height spec is then ignored, and the
        // product is truncated to an int.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = (int) (width * aspectRatio);
        setMeasuredDimension(width, height);
    }
}
