package unnamed;

import java.lang.reflect.Type;
import com.google.gson.internal.ObjectConstructor;

/**
 * A Gson ObjectConstructor that returns whatever its ValueProvider supplies on each construct
 * call. The Type argument is ignored.
 */
public final class TypedInstanceFactory<T> implements ObjectConstructor<T> {
    public final ValueProvider<T> provider;

    public TypedInstanceFactory(ValueProvider<T> typeProvider, Type type) {
        this.provider = typeProvider;
    }

    @Override
    public final T construct() {
        return (T) provider.get();
    }
}
