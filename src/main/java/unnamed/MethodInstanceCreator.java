/*
 * Creates objects through a reflected factory method, passing it the requested class and a stored
 * int.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInstanceCreator extends InstanceFactory {

    public final Method factoryMethod;

    public final int argument;

    public MethodInstanceCreator(final int argument, final Method factoryMethod) {
        this.factoryMethod = factoryMethod;
        this.argument = argument;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T newInstance(final Class<T> objectClass)
            throws IllegalAccessException, InvocationTargetException {

        checkInstantiable(objectClass);

        // The null receiver means factoryMethod must be static; any exception it throws arrives
        // wrapped in InvocationTargetException.
        return (T) this.factoryMethod.invoke(null, objectClass, this.argument);
    }

}
