package unnamed;

import java.io.File;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;

/**
 * A book file found on the storage, as the older import screen lists it: an archive of the main
 * version's scan (BookArchive), with what the store said of its series.
 */
public class LibraryItem {

    private final BookArchive archive;
    private final Info info = new Info();

    public LibraryItem(BookArchive archive) {
        this.archive = archive;
    }

    public Info getInfo() {
        return info;
    }

    public final class Info {

        public File getFile() {
            return archive.archive.getNbkFile();
        }

        /** The document the file holds. */
        public DocumentInfo getBook() {
            return archive.archive.getDocumentInfo();
        }

        private SeriesInfo getSeries() {
            return getBook().getSeriesInfo();
        }

        private BookSalesInfo getSalesInfo() {
            return NBKFileScanner.getBookInfo(getSeries().getId());
        }

        /** The store says the user holds the series. */
        public boolean isPurchased() {
            BookSalesInfo sales = getSalesInfo();
            return sales != null && sales.isOwned();
        }

        public boolean isInLibrary() {
            BookContext book = ReaderApp.getBookService().getBookContext(getBook().getId());
            return book != null && book.existsInDb();
        }

        /**
         * The scan knows whether a series is free, not its price: 0 for a free series, -1
         * (unknown) for any other.
         */
        public int getPrice() {
            return getSeries().isFree() ? 0 : -1;
        }

        /** The series' product in the store, 0 when the store has not said. */
        public int getProductId() {
            BookSalesInfo sales = getSalesInfo();
            return sales == null ? 0 : sales.getProductId();
        }

        public Importer getImporter() {
            return new Importer();
        }
    }

    /**
     * Imports the file into the library, as the import screen does: the book is opened and holds
     * the series as the store says (free for a free series).
     */
    public final class Importer {

        public void start() {
            if (archive.open()) {
                BookSalesInfo sales = info.getSalesInfo();
                archive.book.ownership = info.getSeries().isFree() ? Ownership.FREE
                        : sales == null ? Ownership.UNKNOWN : sales.getOwnership();
                archive.book.startImport();
            }
        }
    }
}
