/*
 * Exposes one getter for the default extras used when view models are created.
 */
package unnamed;

public interface CreationExtrasOwner {
    CreationExtras getDefaultViewModelCreationExtras();
}
