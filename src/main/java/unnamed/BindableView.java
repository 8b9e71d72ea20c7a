package unnamed;

/** A view that shows one data item (the row type of the dynamic list and grid views). */
public interface BindableView<D> {

    void bind(D data);
}
