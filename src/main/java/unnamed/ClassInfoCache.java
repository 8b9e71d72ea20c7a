/*
 * Decides, for each observer class, whether lifecycle callbacks go through generated adapter
 * constructors (type 2) or through reflection over @OnLifecycleEvent methods (type 1).
 * resolveCallType memoizes the answer in callTypes and the constructors in constructorsCache. It
 * recurses into LifecycleMarker supertypes, so a class with no annotated methods of its own reuses
 * their adapters. createGeneratedAdapter then builds an adapter from one cached constructor for a
 * given observer, wrapping any reflection failure in RuntimeException.
 */
package unnamed;

import androidx.lifecycle.ClassesInfoCache;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ClassInfoCache {
    // Call type per class: 1 = reflective callbacks, 2 = generated adapter constructors
    public static HashMap callTypes = new HashMap();
    /**
     * Adapter constructors per class, each taking the observer as its one argument; an entry
     * exists only for classes resolved as type 2.
     */
    public static HashMap constructorsCache = new HashMap();

    public static GeneratedAdapter createGeneratedAdapter(Constructor<? extends GeneratedAdapter> constructor, Object object) {
        try {
            return constructor.newInstance(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers from callTypes when the class is cached; every path that computes an answer stores
     * it there before returning.
     */
    public static int resolveCallType(Class<?> klass) {
        Integer cachedType = (Integer) callTypes.get(klass);
        if (cachedType != null) {
            return cachedType;
        }
        String canonicalName = klass.getCanonicalName();
        int type = 1;
        // Anonymous and local classes have no canonical name, so they stay type 1 without any
        // lookup.
        if (canonicalName != null) {
            List constructors = null;
            Constructor adapterConstructor;
            try {
                Package classPackage = klass.getPackage();
                String fullName = klass.getCanonicalName();
                String packageName;
                if (classPackage != null) {
                    packageName = classPackage.getName();
                } else {
                    packageName = "";
                }
                // The adapter is looked up in the class's own package, under a name built from the
                // package-relative class name.
                String adapterClassName = adapterName(!packageName.isEmpty() ? fullName.substring(packageName.length() + 1) : fullName);
                adapterConstructor = Class.forName(!packageName.isEmpty() ? packageName + "." + adapterClassName : adapterClassName)
                        .getDeclaredConstructor(klass);
                if (!adapterConstructor.isAccessible()) {
                    adapterConstructor.setAccessible(true);
                }
            } catch (ClassNotFoundException e) {
                // No generated adapter class exists, so the code falls back to checking for
                // annotated methods.
                adapterConstructor = null;
            } catch (NoSuchMethodException e) {
                // An adapter class that exists but lacks a constructor taking this class is
                // treated as an error rather than a fallback.
                throw new RuntimeException(e);
            }

            if (adapterConstructor != null) {
                constructorsCache.put(klass, Collections.singletonList(adapterConstructor));
                type = 2;
            } else {
                ClassesInfoCache infoCache = ClassesInfoCache.sInstance;
                // The lifecycle library's shared cache is consulted first. A fresh scan hands the
                // declared methods to createInfo when any method carries @OnLifecycleEvent, and
                // records FALSE when none does.
                Boolean knownResult = (Boolean) infoCache.mHasLifecycleMethods.get(klass);
                boolean hasLifecycleMethods;
                if (knownResult == null) {
                    Method[] declaredMethods;
                    try {
                        declaredMethods = klass.getDeclaredMethods();
                    } catch (NoClassDefFoundError e) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.",
                                e);
                    }
                    hasLifecycleMethods = false;
                    for (Method method : declaredMethods) {
                        if (method.getAnnotation(OnLifecycleEvent.class) != null) {
                            infoCache.createInfo(klass, declaredMethods);
                            hasLifecycleMethods = true;
                            break;
                        }
                    }
                    if (!hasLifecycleMethods) {
                        infoCache.mHasLifecycleMethods.put(klass, Boolean.FALSE);
                    }
                } else {
                    hasLifecycleMethods = knownResult;
                }

                // With no annotated methods of its own, the class is type 2 only if each of its
                // LifecycleMarker superclasses and interfaces resolves to type 2, and its
                // constructor list is their lists joined. A single type-1 supertype, or no such
                // supertype at all, leaves it type 1.
                if (!hasLifecycleMethods) {
                    Class superclass = klass.getSuperclass();
                    if (superclass != null && LifecycleMarker.class.isAssignableFrom(superclass)) {
                        if (resolveCallType(superclass) == 1) {
                            callTypes.put(klass, type);
                            return type;
                        }
                        // Copies the superclass list so that adding interface constructors never
                        // alters the superclass's cached entry.
                        constructors = new ArrayList((Collection) constructorsCache.get(superclass));
                    }
                    for (Class intrface : klass.getInterfaces()) {
                        if (intrface != null && LifecycleMarker.class.isAssignableFrom(intrface)) {
                            if (resolveCallType(intrface) == 1) {
                                callTypes.put(klass, type);
                                return type;
                            }
                            if (constructors == null) {
                                constructors = new ArrayList();
                            }
                            constructors.addAll((Collection) constructorsCache.get(intrface));
                        }
                    }
                    if (constructors != null) {
                        constructorsCache.put(klass, constructors);
                        type = 2;
                    }
                }
            }
        }

        callTypes.put(klass, type);
        return type;
    }

    /**
     * Dots of nested classes become underscores; for example, Outer.Inner gives
     * Outer_Inner_LifecycleAdapter.
     */
    public static String adapterName(String className) {
        return className.replace(".", "_") + "_LifecycleAdapter";
    }
}
