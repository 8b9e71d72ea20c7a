/*
 * Wraps a fixed NodeList2 as a ListHolder that always reports itself as not cacheable and returns
 * the same list it was given.
 */
package unnamed;

public final class ResourceHolder implements ListHolder {

    public final NodeList2 resource;

    public ResourceHolder(NodeList2 resource) {
        this.resource = resource;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public NodeList2 getResource() {
        return resource;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
