/*
 * Builds ViewModels from a fixed list of initializers keyed by class. It invokes each initializer
 * whose class matches the requested one and requires the CreationExtras variant of create.
 */
package unnamed;

public final class InitializerFactory implements ViewModelProvider.Factory {
    public final ViewModelInitializer<?>[] initializers;

    public InitializerFactory(ViewModelInitializer<?>... initializers) {
        ErrorLogger.checkNotNull(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        ViewModelInitializer<?>[] initializers = this.initializers;
        ViewModel viewModel = null;
        int i = 0;
        // The loop has no break, so every matching initializer is invoked and the last match
        // decides the result. For example, if two initializers match and the second returns a
        // non-ViewModel, the result is null and the exception below is thrown.
        for (int length = initializers.length; i < length; i++) {
            ViewModelInitializer<?> initializer = initializers[i];
            if (ErrorLogger.areEqual(initializer.clazz, cls)) {
                Object created = initializer.initializer.invoke(creationExtras);
                viewModel = null;
                if (created instanceof ViewModel) {
                    viewModel = (ViewModel) created;
                }
            }
        }
        // No match, or a last match that does not return a ViewModel, ends in
        // IllegalArgumentException.
        if (viewModel != null) {
            return viewModel;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("No initializer set for given class ");
        sb.append(cls.getName());
        throw new IllegalArgumentException(sb.toString());
    }

    @Override
    public final ViewModel create(Class cls) {
        // This variant always throws, because initializers need the extras.
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }
}
