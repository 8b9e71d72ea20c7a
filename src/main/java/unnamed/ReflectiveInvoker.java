/*
 * InstanceFactory that creates instances by calling the given Method on target with the requested
 * class as its only argument, after checkInstantiable accepts that class.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveInvoker extends InstanceFactory {

    public final Method method;
    public final Object target;

    public ReflectiveInvoker(Object target, Method method) {
        this.method = method;
        this.target = target;
    }

    @Override
    public final <T> T newInstance(Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        InstanceFactory.checkInstantiable(clazz);
        // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException.
        return (T) method.invoke(target, clazz);
    }
}
