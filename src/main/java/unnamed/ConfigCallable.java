/*
 * Callable whose each call returns the result of ConfigProvider.instance.load().
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ConfigCallable implements Callable {
    @Override
    public final Object call() {
        return ConfigProvider.instance.load();
    }
}
