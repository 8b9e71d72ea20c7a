/*
 * DelegateWrapper subclass that only hands its delegate to the superclass constructor.
 */
package unnamed;

public final class ListWrapper extends DelegateWrapper {

    public ListWrapper(Delegate delegate) {
        super(delegate);
    }

}
