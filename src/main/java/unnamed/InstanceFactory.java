package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

/**
 * Utility to create instances
 */
public abstract class InstanceFactory {
    /**
     * Check whether class can be instantiated.
     *
     * @param clazz Class to check
     * @throws UnsupportedOperationException if the class is an interface or abstract
     */
    public static void checkInstantiable(Class<?> clazz) {
        // The interface check comes first because interfaces also carry the abstract modifier, and
        // checking abstract first would give the wrong message.
        int modifiers = clazz.getModifiers();
        if (Modifier.isInterface(modifiers))
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: "
                    + clazz.getName());
        if (Modifier.isAbstract(modifiers))
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: "
                    + clazz.getName());
    }

    /**
     * Create an instance of specified Type
     *
     * @param type Class to create instance of
     * @param <T>  Expected instance type
     * @return Instance of 'type'
     * @throws IllegalAccessException    if the instance could not be created
     * @throws InvocationTargetException if the instance could not be created
     */
    public abstract <T> T newInstance(Class<T> type) throws IllegalAccessException, InvocationTargetException;


}
