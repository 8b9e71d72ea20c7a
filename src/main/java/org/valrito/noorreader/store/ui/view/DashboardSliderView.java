/*
 * Shows a dashboard banner block in one of two ways. When the block has more than one item it uses
 * an auto-cycling slider; otherwise it uses a single image view. setSliderData picks the branch,
 * hides the other view, and sizes the shown view to the full width and the block's height. Slider
 * items are built from each entry's image, background color and scale type. The single view loads
 * its image through the universal image loader, using the item view's default options and loading
 * listener.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;

import org.valrito.noorreader.R;

import unnamed.BidiClassifier;
import unnamed.SliderBlock;
import unnamed.SliderClickListener;
import unnamed.SliderData;
import unnamed.SliderItem;

public class DashboardSliderView extends RelativeLayout {

    public SliderLayout slider;
    public SliderItemView singleView;


    public DashboardSliderView(Context context) {
        super(context);
        initViews(context);
    }

    public DashboardSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors inflate the same layout, which must contain the slider and the single item
     * view under these ids.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.dashboard_slider_layout, this);
        slider = findViewById(R.id.slider_layout);
        singleView = findViewById(R.id.single_view);
    }

    /**
     * Requires at least one item, because when the list has one item or fewer the single-image
     * branch reads item 0.
     */
    public void setSliderData(SliderBlock data) {
       ArrayList<SliderData> items= data.items;
        // slider with multiple items
        if (items.size() > 1) {
            singleView.setVisibility(View.GONE);
            slider.setVisibility(View.VISIBLE);

            // The block interval is multiplied by 1000, so an interval of 5 gives a duration of
            // 5000.
            slider.setDuration(data.interval * 1000);

            for (int i=0;i<items .size();i++) {
                SliderData item = items.get(i);
                BaseSliderView.ScaleType type;

                // Slider scale types are coarser than ImageView ones: the three FIT_ start, center
                // and end values share one type, and any unlisted value falls through to the
                // CENTER case.
                switch (item.scaleType) {

                    case CENTER_CROP:
                        type = BaseSliderView.ScaleType.CenterCrop;
                        break;

                    case FIT_CENTER:
                    case FIT_START:
                    case FIT_END:
                        type = BaseSliderView.ScaleType.FitCenterCrop;
                        break;

                    case FIT_XY:
                        type = BaseSliderView.ScaleType.Fit;
                        break;

                    default:
                    case CENTER:
                        type = BaseSliderView.ScaleType.CenterInside;
                }

                SliderLayout sliderLayout = slider;
                SliderItem sliderItem = new SliderItem(getContext());
                sliderItem.backgroundColor = item.backgroundColor;
                sliderItem.image(item.getImageUrl(getContext()));
                sliderItem.setScaleType(type);
                sliderItem.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                    }
                });
                sliderLayout.addSlider(sliderItem);


            }

            // setup the slider layout
            slider.startAutoCycle();
            slider.setPresetTransformer(SliderLayout.Transformer.Default);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setDuration(data.interval * 1000);
            // In either branch, the block height resolved for this context sets the height of the
            // view that is shown.
            slider.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.getHeight(getContext())));
        } else {
            singleView.setVisibility(View.VISIBLE);
            slider.setVisibility(View.GONE);
            String imageUrl = data.items.get(0).getImageUrl(singleView.getContext());
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageView imageView = singleView.imageView;
            DisplayImageOptions displayOptions = SliderItemView.defaultOptions;
            ImageLoadingListener loadingListener = singleView.loadListener;
            imageLoader.displayImage(imageUrl, new ImageViewAware(imageView), displayOptions, loadingListener);
            // Clicks on the single image go to SliderClickListener with the whole block. The first
            // item's title is passed through BidiClassifier.wrap with -1 before display.
            singleView.imageView.setOnClickListener(new SliderClickListener(singleView, data));
            singleView.imageView.setBackgroundColor(data.items.get(0).backgroundColor);
            singleView.imageView.setScaleType(data.items.get(0).scaleType);
            singleView.titleView.setText(BidiClassifier.wrap(-1, data.items.get(0).title));

            singleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.getHeight(getContext())));
        }
    }

    public SliderLayout getSlider() {
        return slider;
    }
}
