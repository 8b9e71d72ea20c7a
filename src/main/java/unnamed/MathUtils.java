/*
 * Two small static helpers: one appends an object's class name to a shared builder, the other does
 * a linear float calculation.
 */
package unnamed;

public final class MathUtils {

    public static String appendClassName(Object target, StringBuilder _reusableStringBuilder) {
        _reusableStringBuilder.append(target.getClass().getName());
        // Returns the builder's whole content, text added earlier included.
        return _reusableStringBuilder.toString();
    }

    public static float lerp(float percentIn, float startValue, float endValue, float delta) {
        // Computes (percentIn - startValue) * endValue + delta; for example 0.5, 2, 4 and 1 give
        // (0.5 - 2) * 4 + 1 = -5.
        return (percentIn - startValue) * endValue + delta;
    }
}
