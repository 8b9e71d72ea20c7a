/*
 * Abstract BaseNode subclass that must report a set of Class objects through getTypes.
 */
package unnamed;

import java.util.Set;

public abstract class TypeSetHolder extends BaseNode {
    public abstract Set<Class<?>> getTypes();
}
