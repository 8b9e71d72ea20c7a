/*
 * Abstract serializable binding of a value to its class, name, signature and a wrapped flag;
 * subclasses supply resolve. getReflector picks the reflector kind from the flag. The no-argument
 * constructor stores the Absent singleton as value, so a missing value is not represented by null.
 */
package unnamed;

import java.io.Serializable;

public abstract class TypeBinding implements ResolveState, Serializable {

    public final Object value;
    public final Class type;
    public final String signature;
    public final String name;
    public final boolean wrapped;
    /**
     * Being transient, this field is not serialized and is null after deserialization.
     */
    public transient ResolveState cachedSource;

    public TypeBinding() {
        this(Absent.INSTANCE, null, null, null, false);
    }

    public TypeBinding(Object value, Class type, String name, String signature,
                boolean wrapped) {
        this.value = value;
        this.type = type;
        this.name = name;
        this.signature = signature;
        this.wrapped = wrapped;
    }


    public abstract BaseResolvable resolve();

    /**
     * Returns null when type is null, as after the no-argument constructor, and builds a new
     * reflector on each call.
     */
    public final Reflector getReflector() {
        Reflector reflector = null;
        if (type != null) {
            if (wrapped) {
                reflector = new WrappedReflector(type);
            } else {
                reflector = new ClassReflector(type);
            }
        }
        return reflector;
    }

    public static final class Absent implements Serializable {
        public static final Absent INSTANCE = new Absent();
    }
}
