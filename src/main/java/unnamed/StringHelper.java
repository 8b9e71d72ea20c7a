package unnamed;

/** Small text helpers of the reader settings. */
public final class StringHelper {

    /** Appends number and suffix to builder, e.g. 120 and "%" give "120%". */
    public static String concat(StringBuilder builder, int number, String suffix) {
        return builder.append(number).append(suffix).toString();
    }

    private StringHelper() {
    }
}
