/*
 * Concrete template built with both base-class arguments set to null.
 */
package unnamed;

public final class DefaultTemplate extends BaseTemplate {
    protected DefaultTemplate() {
        super(null, null);
    }
}
