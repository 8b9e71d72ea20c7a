/*
 * Resolves by delegating to the provider held in the inherited state field. A provider that is
 * this object itself is treated as recursion. getValue forwards to the inherited get().
 */
package unnamed;

public abstract class BaseResolvable
        extends BaseResolvableState
        implements Resolvable {

    @Override
    public final Resolvable.Result resolve() {

        // A null state is claimed by this object after getSelf's registry check, so the identity
        // test below then throws RecursiveResolvableException.
        ResolveState provider = this.state;
        if (provider == null) {
            getSelf();
            this.state = this;
            provider = this;
        }
        if (provider == this) {
            throw new RecursiveResolvableException();
        }
        return ((Resolvable) provider).resolve();

    }

    @Override
    public final BaseResolvable getSelf() {
        // fails fast when the registry has not been set up
        ResolverRegistry.factory.getClass();
        return this;
    }

    public BaseResolvable(Object value) {
        super(value);
    }

    public BaseResolvable() {

    }

    @Override
    public final Object getValue() {
        return get();
    }

}
