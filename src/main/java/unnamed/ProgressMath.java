package unnamed;

/**
 * Linear interpolation for progress animations.
 */
public final class ProgressMath {
    /** The value at fraction t of the way from start to end, shifted by offset - start. */
    public static float interpolate(float end, float start, float t, float offset) {
        return (end - start) * t + offset;
    }
}
