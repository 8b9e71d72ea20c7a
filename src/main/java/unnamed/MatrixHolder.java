/*
 * Abstract base that gives subclasses a shared Matrix field.
 */
package unnamed;

import android.graphics.Matrix;

public abstract class MatrixHolder {
    public Matrix matrix;
}
