package unnamed;

import android.content.Context;
import android.view.View;

import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

/**
 * A slide of the dashboard slider, drawn on its own background colour f.
 */
public class SliderItem extends BaseSliderView {
    public int backgroundColor;

    public SliderItem(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = super.getView();
        view.setBackgroundColor(backgroundColor);
        return view;
    }
}
