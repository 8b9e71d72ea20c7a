package unnamed;

import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Removes every volume of a series from the library (files, index, notes); run off the UI thread.
 */
public final class DeleteVolumeRequest implements Runnable {
    public final String seriesId;

    public DeleteVolumeRequest(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public void run() {
        for (LibraryDocument document : LibraryDataProvider.getInstance().getDocumentsInSeries(seriesId)) {
            BookService.deleteBook(document.getId(), true);
        }
    }
}
