package unnamed;

/**
 * A list item view of the older store and library lists: it shows the item it is bound to. The
 * callback, when given, decorates the texts it shows.
 */
public interface Bindable<T> {

    void bind(T item, BindCallback callback);
}
