package unnamed;

/**
 * Position of a value in an array by equals, -1 when absent or the array is null.
 */
public final class ArrayIndexFinder {

    private ArrayIndexFinder() {
    }

    public static int indexOf(Object value, Object[] array) {
        for (int i = 0; array != null && i < array.length; i++)
            if (value == null ? array[i] == null : value.equals(array[i]))
                return i;
        return -1;
    }
}
