/*
 * Immutable set of display attributes for a styled view, covering colours, size, padding, gravity,
 * font and image scale type, copied once from a mutable Builder. toString prints these fields
 * together with fixed zero, false or null entries for further attribute names. A static block
 * builds three styles that differ only in backgroundColorValue.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ViewStyle {
    public final int textColorResId;
    public final int textColorValue;
    public final int heightPx;
    public final int widthPx;
    public final int paddingPx;

    public final StyleConfiguration configuration;
    public final int backgroundColorResId;
    public final int backgroundColorValue;
    public final int textSize;
    public final String fontName;
    public final int gravity;
    public final ImageView.ScaleType imageScaleType;

    static {
        Builder redBuilder = new Builder();
        redBuilder.backgroundColorValue = -48060;
        new ViewStyle(redBuilder);
        Builder greenBuilder = new Builder();
        greenBuilder.backgroundColorValue = -6697984;
        new ViewStyle(greenBuilder);
        Builder blueBuilder = new Builder();
        blueBuilder.backgroundColorValue = -13388315;
        new ViewStyle(blueBuilder);
    }


    /**
     * Copies each builder field at construction and keeps no reference to the builder, so changing
     * the builder afterwards does not alter this style.
     */
    public ViewStyle(Builder builder) {
        configuration = builder.configuration;
        backgroundColorResId = builder.backgroundColorResId;
        textColorResId = builder.textColorResId;
        textColorValue = builder.textColorValue;
        heightPx = builder.heightPx;
        widthPx = builder.widthPx;
        gravity = builder.gravity;
        textSize = builder.textSize;
        imageScaleType = builder.imageScaleType;
        paddingPx = builder.paddingPx;
        backgroundColorValue = builder.backgroundColorValue;
        fontName = builder.fontName;
    }


    @Override
    public String toString() {
        final StringBuilder sb = StringBuilderFactory.create("Style{configuration=");
        sb.append(configuration);
        sb.append(", backgroundColorResourceId=").append(backgroundColorResId);
        // Attributes this class does not hold are printed as constants: 0 for resource ids, false
        // for the tile flag, null for the drawable and 0.0f for shadow values.
        sb.append(", backgroundDrawableResourceId=").append(0);
        sb.append(", backgroundColorValue=").append(backgroundColorValue);
        sb.append(", isTileEnabled=").append(false);
        sb.append(", textColorResourceId=").append(textColorResId);
        sb.append(", textColorValue=").append(textColorValue);
        sb.append(", heightInPixels=").append(heightPx);
        sb.append(", heightDimensionResId=").append(0);
        sb.append(", widthInPixels=").append(widthPx);
        sb.append(", widthDimensionResId=").append(0);
        sb.append(", gravity=").append(gravity);
        sb.append(", imageDrawable=").append((Object)null);
        sb.append(", imageResId=").append(0);
        sb.append(", imageScaleType=").append(imageScaleType);
        sb.append(", textSize=").append(textSize);
        sb.append(", textShadowColorResId=").append(0);
        sb.append(", textShadowRadius=").append(0.0f);
        sb.append(", textShadowDy=").append(0.0f);
        sb.append(", textShadowDx=").append(0.0f);
        sb.append(", textAppearanceResId=").append(0);
        sb.append(", paddingInPixels=").append(paddingPx);
        sb.append(", paddingDimensionResId=").append(0);
        sb.append(", fontName=").append(fontName);
        sb.append(", fontNameResId=").append(0);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Defaults give WRAP_CONTENT height, MATCH_PARENT width, 10 px padding, centred gravity, white
     * text and background colour values and FIT_XY scaling; textSize starts at 0 and fontName at
     * null.
     */
    public static final class Builder {
        public StyleConfiguration configuration = StyleConfiguration.DEFAULT;
        public int backgroundColorResId = android.R.color.holo_blue_light;
        public int textColorResId = android.R.color.white;
        public int textColorValue = Color.WHITE;
        public int backgroundColorValue = Color.WHITE;
        /**
         * heightPx and widthPx also take the negative LayoutParams constants, WRAP_CONTENT (-2)
         * and MATCH_PARENT (-1), besides plain pixel counts.
         */
        public int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
        public int paddingPx = 10;
        public int gravity = Gravity.CENTER;
        public ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;
        public String fontName = null;
        public int textSize;

    }
}
