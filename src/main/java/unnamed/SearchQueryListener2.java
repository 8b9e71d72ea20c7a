package unnamed;

/** Told by the store's search view when a query is sent and when the search box closes. */
public interface SearchQueryListener2 {

    void onQueryTextSubmit(String query);

    void onClose();
}
