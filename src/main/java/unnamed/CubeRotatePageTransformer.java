/*
 * Gives ViewPager pages a cube-like turn: a page rotates about the Y axis by 30 degrees per page
 * of offset, pivoting at its top centre, and is shifted sideways by how far a camera projection
 * moves its bottom-right corner. The static matrix, camera and point buffer are reused by every
 * call.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

public final class CubeRotatePageTransformer implements ViewPager.PageTransformer {

    public static final Matrix matrix = new Matrix();
    public static final Camera camera = new Camera();
    public static final float[] points = new float[2];

    @Override
    public final void transformPage(View view, float position) {

        final float absPosition = Math.abs(position);
        // The sign flips the turn: position -0.5 gives 15 degrees and 0.5 gives -15; the camera
        // uses only the absolute angle.
        final float rotation = (position < 0.0f ? 30.0f : -30.0f) * absPosition;

        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();

        matrix.reset();
        camera.save();
        camera.rotateY(Math.abs(rotation));
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-0.5f * viewWidth, -0.5f * viewHeight);
        matrix.postTranslate(0.5f * viewWidth, 0.5f * viewHeight);

        points[0] = viewWidth;
        points[1] = viewHeight;

        matrix.mapPoints(points);

        view.setTranslationX((viewWidth - points[0]) * (rotation > 0.0f ? 1.0f : -1.0f));
        view.setPivotX(viewWidth * 0.5f);
        view.setPivotY(0.0f);
        view.setRotationY(rotation);
    }
}
