/*
 * Constructing it only creates an AppDefaults object, which it does not keep.
 */
package unnamed;

public final class StartupInitializer
{
    public StartupInitializer() {
        new AppDefaults();
    }
}
