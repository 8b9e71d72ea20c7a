/*
 * Holds a path and paints for drawing a shadow from one base color. setBaseColor turns that color
 * into shades at alpha 68, 20 and 0 out of 255, and shadowPaint takes the strongest.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.core.graphics.ColorUtils;

public final class ShadowPaint {
    public static final int[] cornerColors;
    /**
     * Gradient stops shared by all instances: corners at 0, 0.5 and 1, edges at 0, 0, 0.5 and 1.
     */
    public static final float[] cornerPositions;
    public static final int[] edgeColors;
    public static final float[] edgePositions;
    public final Path shadowPath;
    public final Paint clearPaint;
    public final Paint shadowPaint;
    public final Paint edgePaint;
    public final Paint cornerPaint;
    public int startColor;
    public int middleColor;
    public int endColor;

    static {
        cornerColors = new int[3];
        cornerPositions = new float[]{0f, 0.5f, 1f};
        edgeColors = new int[4];
        edgePositions = new float[]{0f, 0f, 0.5f, 1f};
    }

    public ShadowPaint() {
        super();
        this.shadowPath = new Path();
        this.clearPaint = new Paint();
        this.shadowPaint = new Paint();
        // Must follow shadowPaint's creation, since setBaseColor sets its color.
        this.setBaseColor(Color.BLACK);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.edgePaint = new Paint(Paint.DITHER_FLAG);
        this.edgePaint.setStyle(Paint.Style.FILL);
        this.cornerPaint = new Paint(this.edgePaint);
    }

    public final void setBaseColor(int color) {
        this.startColor = ColorUtils.setAlphaComponent(color, 68);
        this.middleColor = ColorUtils.setAlphaComponent(color, 20);
        this.endColor = ColorUtils.setAlphaComponent(color, 0);
        this.shadowPaint.setColor(this.startColor);
    }
}
