/*
 * Fixes TypedHolder's type parameter to ItemState and adds nothing else.
 */
package unnamed;

public final class ItemStateHolder extends TypedHolder<ItemState> {
}
