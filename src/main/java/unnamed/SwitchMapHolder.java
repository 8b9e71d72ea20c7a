/*
 * Maps each TransformMatrix ordinal to a case number: FLIP_HORIZONTAL to 1, FLIP_VERTICAL to 2,
 * all others 0.
 */
package unnamed;

import org.valrito.android.util.TransformMatrix;

public final class SwitchMapHolder {
    public static final int[] TRANSFORM_MATRIX_CASES = new int[TransformMatrix.values().length];
    static {
        // A missing constant leaves its slot 0 instead of failing class initialization.
        try {
            TRANSFORM_MATRIX_CASES[TransformMatrix.FLIP_HORIZONTAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            TRANSFORM_MATRIX_CASES[TransformMatrix.FLIP_VERTICAL.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
