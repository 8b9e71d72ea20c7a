package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.ImageLoadListener;
import unnamed.ImageOptions;

public class SliderItemView extends FrameLayout {

    /**
     * Shared by every slider item: a failed load shows the no_cover drawable, and images are
     * cached on disk but not in memory.
     */
    public static final ImageOptions defaultOptions;

    static {
        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        builder.imageResOnFail = R.drawable.no_cover;
        builder.cacheOnDisk = true;
        builder.cacheInMemory = false;
        defaultOptions = builder.build();
    }

    /**
     * Shows the progress bar while a load runs and hides it once the load completes or fails.
     */
    public final ImageLoadListener loadListener = new ImageLoadListener() {
        @Override
        public void onLoadStarted() {
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onLoadComplete(Bitmap bitmap) {
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onLoadFailed() {
            progressBar.setVisibility(GONE);
        }

        // A cancelled load leaves the progress bar as it was.
        @Override
        public void onLoadCancelled() {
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

    public final void initViews(Context context) {
        // Inflates into this view, so the lookups below find the layout's children.
        View.inflate(context, R.layout.sliderlayout, this);
        imageView = (ImageView) findViewById(R.id.imgSlide);
        titleView = (TextView) findViewById(R.id.txtTitle);
        // The title starts hidden.
        titleView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
    }

}
