package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * One slide of a dashboard slider: its image (a smaller and a full-size one), title, link,
 * background colour and scale type.
 */
public class SliderData {
    public String title;
    public String imageUrl;
    public String fullImageUrl;
    public String url;
    public int backgroundColor;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    /** The full-size image on screens 600dp wide and more, when there is one. */
    public String getImageUrl(Context context) {
        boolean large = context.getResources().getConfiguration().screenWidthDp >= 600;
        return large && !StringChecks.isEmpty(fullImageUrl) ? fullImageUrl : imageUrl;
    }
}
