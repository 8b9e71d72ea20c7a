/*
 * Fixes the type argument of Callback to Object and adds no members.
 */
package unnamed;

public interface ObjectCallback extends Callback<Object> {
}
