package unnamed;

/** A view that shows one data item; DynamicBaseAdapter binds each row through it. */
public interface BindableView<D> {

    void bind(D data);
}
