package unnamed;

import java.lang.reflect.Type;
import com.google.gson.internal.ObjectConstructor;

/**
 * A Gson ObjectConstructor that gets each instance from its ValueProvider. The Type argument is
 * accepted but not stored.
 */
public final class ProvidedInstanceFactory<T> implements ObjectConstructor<T> {
    public final ValueProvider<T> provider;

    public ProvidedInstanceFactory(ValueProvider<T> provider, Type type) {
        this.provider = provider;
    }

    @Override
    public final T construct() {
        return (T) provider.get();
    }
}
