/*
 * Wraps a slide layout holding an image, a title that starts hidden and a progress spinner. The
 * shared image options cache on disk but not in memory, and show the no_cover drawable when a load
 * fails. The listener drives the spinner from Universal Image Loader callbacks: shown when loading
 * starts, hidden on success or failure.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.valrito.noorreader.R;

public class SliderItemView extends FrameLayout {

    public static final DisplayImageOptions defaultOptions;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.no_cover);
        builder.cacheOnDisk(true);
        // With memory caching off, each display of a slide decodes the bitmap again from the disk
        // cache instead of keeping it in RAM.
        builder.cacheInMemory(false);
        defaultOptions = builder.build();
    }

    /**
     * The callbacks read progressBar only when they fire, after initViews has assigned it, even
     * though this field is initialized before the constructor body runs.
     */
    public final ImageLoadingListener loadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(GONE);
        }

        // A cancelled load leaves the spinner as it was, so it can stay visible.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    public ImageView imageView;
    public TextView titleView;
    public ProgressBar progressBar;

    public SliderItemView(Context context) {
        super(context);
        initViews(context);
    }

    public SliderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors call this. Inflating with this view as parent attaches the layout's
     * children, so the lookups that follow can find them.
     */
    public final void initViews(Context context) {
        View.inflate(context, R.layout.sliderlayout, this);
        imageView = findViewById(R.id.imgSlide);
        titleView = findViewById(R.id.txtTitle);
        titleView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.loading_progress);
    }

}
