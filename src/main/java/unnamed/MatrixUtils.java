/*
 * Static helper that maps a matrix from screen coordinates into the given view's local
 * coordinates, in place.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

public final class MatrixUtils {
    public static void transformToLocal(Matrix matrix, View view) {

        view.transformMatrixToLocal(matrix);

    }
}
