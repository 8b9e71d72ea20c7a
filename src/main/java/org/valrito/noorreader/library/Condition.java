/*
 * Immutable record of a column name, a value and a match type that CombinationalCondition turns
 * into one Where call.
 */
package org.valrito.noorreader.library;

public class Condition<T, V> {
    public static enum Type {eq, ne, in}

    public final String name;
    public final Object value;
    public final Type type;

    public Condition(String name, Object value, Type type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
