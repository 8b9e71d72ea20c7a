/*
 * Returns the given OnSubscribe unchanged after reading the plugin registry's execution hook;
 * getClass throws if that hook is null.
 */
package unnamed;

public final class ItemCallMapper implements CallFunction {
    @Override
    public final Object call(Object obj) {
        Observable.OnSubscribe onSubscribe = (Observable.OnSubscribe) obj;
        PluginRegistry plugins = PluginRegistry.INSTANCE;
        plugins.getExecutionHook().getClass();
        return onSubscribe;
    }
}
