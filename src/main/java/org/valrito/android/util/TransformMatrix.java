/*
 * Builds a new Matrix on each call that mirrors content about the origin along one axis, using a
 * scale of -1 on that axis.
 */
package org.valrito.android.util;

import android.graphics.Matrix;

public enum TransformMatrix {
    FLIP_HORIZONTAL,
    FLIP_VERTICAL;

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        switch (this) {
            case FLIP_HORIZONTAL:
                matrix.preScale(-1.0f, 1.0f);
                break;
            case FLIP_VERTICAL:
                matrix.preScale(1.0f, -1.0f);
                break;
        }
        return matrix;
    }

}
