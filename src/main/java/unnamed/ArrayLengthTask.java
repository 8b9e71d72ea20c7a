/*
 * Wraps a cached resource in a Callable whose call returns the length of the resource's data array
 * as a boxed Integer.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ArrayLengthTask implements Callable {

    public final ResourceCache.Resource resource;

    public ArrayLengthTask(ResourceCache.Resource resource) {
        this.resource = resource;
    }

    @Override
    public final Object call() throws Exception {
        return resource.getData().length;
    }
}
