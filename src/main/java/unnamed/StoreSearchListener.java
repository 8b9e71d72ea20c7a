package unnamed;

/** Told by the store's search view when a query is sent and when the search box closes. */
public interface StoreSearchListener {

    void onQueryTextSubmit(String query);

    void onClose();
}
