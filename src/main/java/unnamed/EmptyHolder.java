/*
 * Exposes one shared EmptyValue, a Holder with no members, built once at class load.
 */
package unnamed;

public final class EmptyHolder<R> {

    public static final EmptyValue EMPTY;

    static {
        new EmptyHolder<>();
        EMPTY = new EmptyValue<>();
    }

    public static final class EmptyValue<R2> implements Holder<R2> {
    }

}
