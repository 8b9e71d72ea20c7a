package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

/**
 * Picks how to construct values of a requested type. It tries a registered provider for the exact
 * type, then one for the raw class, then the class's no-argument constructor. Failing those, it
 * picks a collection or map default by interface, and as a last resort builds a
 * FallbackConstructor.
 */
public final class TypeInstanceFactory {
    public final AccessibilityHelper accessor = AccessibilityHelper.INSTANCE;
    public final Map<Type, ValueProvider<?>> instanceCreators;

    public TypeInstanceFactory(Map<Type, ValueProvider<?>> instanceCreators) {
        this.instanceCreators = instanceCreators;
    }

    public final <T> InstanceConstructor<T> create(TypeKey<T> typeKey) {
        final Type type = typeKey.type;
        Class<? super T> rawType = typeKey.rawType;
        @SuppressWarnings("unchecked")
                final ValueProvider<T> typeProvider = (ValueProvider<T>) this.instanceCreators.get(type);
        if (typeProvider != null) {
            return new ProvidedInstanceFactory<T>(typeProvider, type);
        }
        @SuppressWarnings("unchecked")
                final ValueProvider<T> rawTypeProvider = (ValueProvider<T>) this.instanceCreators.get(rawType);
        if (rawTypeProvider != null) {
            return new ProvidedInstanceFactory<T>(rawTypeProvider, type);
        }

        InstanceConstructor rawTypeFactory = null;
        DefaultConstructorFactory rawCreator = null;
        try {
            // getDeclaredConstructor also finds non-public constructors, which are made accessible
            // before use.
            Constructor<? super T> declaredConstructor = rawType.getDeclaredConstructor();
            if (!declaredConstructor.isAccessible()) {
                accessor.makeAccessible(declaredConstructor);
            }
            rawCreator = new DefaultConstructorFactory(declaredConstructor);
        } catch (NoSuchMethodException e) {
            // no no-arg constructor: fall back to the collection/map factories below
        }
        // Any class with a no-argument constructor returns here, so the collection and map
        // branches only handle types without one, such as interfaces.
        if (rawCreator != null) {
            return (InstanceConstructor<T>) rawCreator;
        }

        if (Collection.class.isAssignableFrom(rawType)) {
            // Order matters: SortedSet and EnumSet are checked before Set, since both are also
            // Sets.
            if (SortedSet.class.isAssignableFrom(rawType)) {
                rawTypeFactory = new SortedSetConstructor();
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                rawTypeFactory = new EnumSetConstructor(type);
            } else if (Set.class.isAssignableFrom(rawType)) {
                rawTypeFactory = new SetConstructor();
            } else if (Queue.class.isAssignableFrom(rawType)) {
                rawTypeFactory = new QueueConstructor();
            } else {
                rawTypeFactory = new CollectionConstructor();
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            // Most specific first: ConcurrentNavigableMap is both a ConcurrentMap and a SortedMap.
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                rawTypeFactory = new NavigableMapConstructor();
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                rawTypeFactory = new ConcurrentMapConstructor();
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                // A parameterized map whose key type is not String, such as Map<Integer, X>, gets
                // FontStyleable; a String-keyed or raw map gets PageViewStyleables.
                rawTypeFactory = new SortedMapConstructor();
            } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom(
                    TypeUtils.getRawType(
                            TypeUtils.canonicalize(((ParameterizedType) type).getActualTypeArguments()[0])))) {
                rawTypeFactory = new FontStyleable();
            } else {
                rawTypeFactory = new PageViewStyleables();
            }
        }

        // Types that are neither collections nor maps use the FallbackConstructor.
        return rawTypeFactory != null
                ? (InstanceConstructor<T>) rawTypeFactory
                : (InstanceConstructor<T>) new FallbackConstructor(rawType, type);
    }

    @Override
    public final String toString() {
        return this.instanceCreators.toString();
    }
}
