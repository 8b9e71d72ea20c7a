package unnamed;

import org.valrito.android.util.GraphicUtils$TransformMatrix;

public final class SwitchMapHolder {
    /**
     * Maps each TransformMatrix ordinal to a case number, with 0 for unlisted ones. The catches
     * skip constants missing at runtime.
     */
    public static final int[] $SwitchMap$org$valrito$android$util$GraphicUtils$TransformMatrix = new int[GraphicUtils$TransformMatrix.values().length];
    static {
        try {
            $SwitchMap$org$valrito$android$util$GraphicUtils$TransformMatrix[GraphicUtils$TransformMatrix.FLIP_HORIZONTAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$org$valrito$android$util$GraphicUtils$TransformMatrix[GraphicUtils$TransformMatrix.FLIP_VERTICAL.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
