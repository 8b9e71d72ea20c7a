/*
 * A FrameLayout that reads an optional foreground drawable from XML and snapshots views into
 * bitmaps. It cuts a screen bitmap at row topHeight into a top and a bottom piece, each shown in
 * its own image view under a semi-transparent overlay. The overlay is cut from the same rows of
 * either the foreground or the content bitmap. setBitmaps reads screenBitmap, topHeight,
 * bottomHeight, offsetX, offsetY, contentView and the image views, so these must be set before it
 * runs. The layout listens to its own slide animations: when a left or right slide ends, it hides
 * the cutter container and enables every child again.
 */
package org.valrito.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.valrito.noorreader.R;
import unnamed.PageViewStyleables;

public class ScreenCutter extends FrameLayout implements Animation.AnimationListener {

    Context context;

    static private int borderWidth = 15;
    static private int handleRadius = 8;
    static private int animationDuration = 500;

    ImageView topPieceView;
    ImageView topOverlayView;
    ImageView bottomPieceView;
    ImageView bottomOverlayView;
    RelativeLayout cutterContainer;
    LinearLayout backgroundLayout;
    View overlayView;
    View contentView;

    TranslateAnimation topSlideAnimation;
    TranslateAnimation bottomSlideAnimation;
    TranslateAnimation leftSlideAnimation;
    TranslateAnimation rightSlideAnimation;

    Bitmap screenBitmap;

    Drawable foreground;

    public ScreenCutter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // getIndexCount covers only the attributes actually present in the XML, so foreground
        // stays null unless cutterForeground is given; the finally block recycles the TypedArray
        // even if getDrawable throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, PageViewStyleables.ScreenCutter);
        final int n = typedArray.getIndexCount();
        try {
            for (int i = 0; i < n; i++) {
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    // foreground attribute
                    case R.styleable.ScreenCutter_cutterForeground:
                        foreground = typedArray.getDrawable(attr);
                        break;
                }
            }
        } finally {
            typedArray.recycle();
        }
    }

    private Bitmap getCaptureScreen() {
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        // createBitmap runs before the cache is disabled, because disabling it releases the
        // drawing-cache bitmap.
        Bitmap bmp = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
        return bmp;
    }

    private Bitmap getCaptureScreenWithOutChilds() {
        // INVISIBLE hides the children but keeps their layout space, so the capture shows only
        // this layout's own drawing at its current size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.INVISIBLE);
        }
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
        // Every child is set back to VISIBLE, including one that was GONE or INVISIBLE before the
        // capture.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        return bmp;
    }

    public static Bitmap captureView(View v) {
        // The size comes from the view's current layout, so a view that has not been laid out yet
        // (width or height 0) makes createBitmap throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Drawable bgDrawable =v.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(c);
        v.draw(c);

        return b;
    }


    /**
     * Row split of screenBitmap: the top piece covers rows 0 to topHeight-1 and the bottom piece
     * the next bottomHeight rows, so their sum must not exceed the bitmap's height; e.g. a height
     * of 1000 with topHeight 400 leaves a bottomHeight of at most 600.
     */
    int topHeight;
    int bottomHeight;
    /**
     * Position at which the contentView snapshot is drawn onto contentBitmap.
     */
    int offsetX;
    int offsetY;

    private void setBitmaps(Bitmap contentBitmap) {

        Bitmap topPieceBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, screenBitmap.getWidth(), topHeight);
        Bitmap bottomPieceBitmap = Bitmap.createBitmap(screenBitmap, 0, topHeight, screenBitmap.getWidth(), bottomHeight);

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // contentBitmap must be mutable, since a Canvas draws into it; the snapshot lands at
        // (offsetX, offsetY).
        Canvas screenCanvas = new Canvas(contentBitmap);
        Bitmap b = captureView(contentView);
        screenCanvas.drawBitmap(b, offsetX, offsetY, null);

        Canvas backgroundCanvas = new Canvas(contentBitmap);
        backgroundCanvas.drawBitmap(b, offsetX, offsetY, null);


        Bitmap mForegroundBitmap;
        // Without a foreground, the overlays are cut from contentBitmap, which must then be at
        // least as wide as screenBitmap and topHeight + bottomHeight tall.
        if (foreground != null)
            mForegroundBitmap = drawableToBitmap(foreground, screenBitmap.getWidth(), screenBitmap.getHeight());
        else
            mForegroundBitmap = contentBitmap;

        // The foreground is cut at the same rows as the screen pieces, so each overlay lines up
        // with its piece.
        Bitmap topPieceForeground = Bitmap.createBitmap(mForegroundBitmap, 0, 0, screenBitmap.getWidth(), topHeight);
        Bitmap bottomPieceForeground = Bitmap.createBitmap(mForegroundBitmap, 0, topHeight, screenBitmap.getWidth(), bottomHeight);


        topPieceView.setImageBitmap(topPieceBitmap);
        topOverlayView.setImageBitmap(topPieceForeground);
        // Image alpha runs from 0 to 255, so 180 leaves the overlay about 71% opaque.
        topOverlayView.setAlpha(180);
        backgroundLayout.setBackgroundColor(Color.GRAY);
        // addView throws IllegalStateException if overlayView already has a parent, so a second
        // call fails unless overlayView has been removed first.
        backgroundLayout.addView(overlayView);

        bottomPieceView.setImageBitmap(bottomPieceBitmap);
        bottomOverlayView.setImageBitmap(bottomPieceForeground);
        bottomOverlayView.setAlpha(180);
    }

    // convert a Drawable to bitmap of specific size
    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds stretches the drawable to fill the whole bitmap and leaves those bounds on the
        // drawable after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == topSlideAnimation) {

        } else if (animation == bottomSlideAnimation) {

        } else if (animation == leftSlideAnimation) {

        } else if (animation == rightSlideAnimation) {

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the horizontal slides hide the container; INVISIBLE keeps its layout space, and all
        // direct children are enabled again.
        if (animation == leftSlideAnimation || animation == rightSlideAnimation) {
            cutterContainer.setVisibility(View.INVISIBLE);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(true);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void setForeground(Drawable foreground) {
        // super is not called, so FrameLayout never draws this drawable itself; it is only used as
        // the overlay source in setBitmaps.
        this.foreground = foreground;
    }
}
