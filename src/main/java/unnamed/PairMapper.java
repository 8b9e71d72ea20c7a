/*
 * Turns a Tuple into an Owner built from its first and second values, and builds string keys from
 * a name and a class.
 */
package unnamed;

public final class PairMapper implements Mapper {

    @Override
    public Object apply(Object input) {
        Tuple pair = (Tuple) input;
        return new Owner(pair.first(), pair.second());
    }

    public static String concatKey(String key, Class type) {
        // Class.toString adds the kind of type, so "id" and String.class give "idclass
        // java.lang.String".
        return key + type;
    }
}
