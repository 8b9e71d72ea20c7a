package unnamed;

/**
 * The older name of an order line: the product asked for, to buy it or to have it in the library.
 */
public class DownloadRequest extends SeriesItem {

    public DownloadRequest(int productId) {
        super(productId);
    }
}
