/*
 * Fetches the store's product list and returns its data as credit packages, turning a result
 * flagged as failed into an IOException carrying the result's message.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import org.valrito.noorreader.store.StoreService;

/**
 * Loads the credit packages on sale from the store.
 */
public class CreditListLoader implements LoadableFragment.ItemLoader<CreditPackage> {

    @Override
    @SuppressWarnings("unchecked")
    public List<CreditPackage> loadItems() throws IOException {
        ApiListResult result = StoreService.getInstance().getProductsList();
        if (result.hasError())
            throw new IOException(result.message);
        return (List<CreditPackage>) result.getData();
    }
}
