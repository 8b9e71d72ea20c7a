/*
 * Pluggable equality with a matching hash: equivalent settles the identical and null cases itself
 * and hands only two distinct non-null values to doEquivalent. Equals uses the objects' own equals
 * and hashCode.
 */
package unnamed;

import java.io.Serializable;

public abstract class Equivalence<T> {
    public abstract boolean doEquivalent(T a, T b);

    public abstract int doHash(T o);

    public final boolean equivalent(T a, T b) {
        // Identical references, two nulls included, are equal; a single null is never equal, so
        // doEquivalent never gets null from here.
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        return doEquivalent(a, b);
    }

    public static final class Equals extends Equivalence<Object> implements Serializable {
        public static final Equals INSTANCE = new Equals();

        @Override
        public boolean doEquivalent(Object a, Object b) {
            return a.equals(b);
        }

        @Override
        public int doHash(Object o) {
            return o.hashCode();
        }
    }

    public static final class Identity extends Equivalence<Object> implements Serializable {
        public static final Identity INSTANCE = new Identity();

        @Override
        public boolean doEquivalent(Object a, Object b) {
            // Because this always returns false, equivalent is true only for the same reference,
            // which fits a hash based on identity.
            return false;
        }

        @Override
        public int doHash(Object o) {
            return System.identityHashCode(o);
        }
    }
}
