/*
 * Unlike the library's abstract base slide, this class is a full slide on its own. It shows no
 * placeholder or error image, and it maps FitCenterCrop to FIT_CENTER and Fit to FIT_XY.
 */
package com.potyvideo.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for the image slider library's BaseSliderView (com.potyvideo.slider.library, not served):
 * one slide, an image loaded from a URL with Universal Image Loader.
 */
public class BaseSliderView {
    public enum ScaleType { CenterCrop, CenterInside, Fit, FitCenterCrop }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    private String url;
    private ScaleType scaleType = ScaleType.Fit;
    private OnSliderClickListener clickListener;

    public BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        clickListener = listener;
        return this;
    }

    /** Builds the slide's view; SliderLayout calls it when the slide comes into the pager. */
    public View getView() {
        ImageView view = new ImageView(context);
        view.setScaleType(scaleType == ScaleType.CenterCrop ? ImageView.ScaleType.CENTER_CROP
                : scaleType == ScaleType.CenterInside ? ImageView.ScaleType.CENTER_INSIDE
                : scaleType == ScaleType.FitCenterCrop ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onSliderClick(BaseSliderView.this);
            }
        });
        if (url != null)
            ImageLoader.getInstance().displayImage(url, view);
        return view;
    }
}
