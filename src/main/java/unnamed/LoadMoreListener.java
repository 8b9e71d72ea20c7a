package unnamed;

/** Told by a DynamicBaseAdapter when it starts loading the page after its count items. */
public interface LoadMoreListener<D> {

    void onLoadMore(int count);
}
