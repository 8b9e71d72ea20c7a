package unnamed;

import org.valrito.noorreader.store.StoreService;

public final class StoreTask extends BackgroundTask {

    public String isbn;
    public boolean quick;

    public StoreTask(String isbn, boolean quick) {
        this.isbn = isbn;
        this.quick = quick;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return StoreService.getInstance().getBookDetail(isbn, quick);
    }

}
