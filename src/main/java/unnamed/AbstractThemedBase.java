/*
 * Abstract subclass of ThemedBase that adds no members of its own.
 */
package unnamed;

public abstract class AbstractThemedBase extends ThemedBase {
}
