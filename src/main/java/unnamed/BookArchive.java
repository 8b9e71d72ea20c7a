/*
 * Wraps an NBK archive file and decides whether it can be opened as a new book. open reads the
 * document info, fills a BookContext from the book service with the short title and the file's
 * absolute path, and refuses books already stored or being indexed.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.nbk.utils.NbkArchive;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;

public final class BookArchive {

    /**
     * Set only after a successful open, so later calls return true at once without reading the
     * archive again.
     */
    public boolean opened = false;
    public NbkArchive archive;
    public BookContext book;

    public BookArchive(Context context, File file) throws NBKVerificationFailException {
        archive = new NbkArchive(context, file.getPath());
    }

    public boolean open() {
        if (opened) {
            return true;
        }
        if (archive == null) {
            return false;
        }
        DocumentInfo documentInfo = archive.getDocumentInfo();
        if (documentInfo == null || documentInfo.getId() == null || documentInfo.getFormat() == null) {
            return false;
        }
        // The context is filled in and kept in book even when open then returns false for a stored
        // or indexing book.
        BookContext bookContext = ReaderApp.getBookService().getBookContext(documentInfo.getId());
        bookContext.title = archive.getDocumentInfo().getTitle(TitleType.SHORT);
        bookContext.path = archive.getNbkFile().getAbsolutePath();
        book = bookContext;
        if (book.existsInDb() || book.isIndexing()) {
            return false;
        }
        opened = true;
        return true;
    }


    /**
     * Two archives are equal when their NBK files have the same absolute path.
     */
    @Override
    public boolean equals(Object that) {
        return that instanceof BookArchive && archive.getNbkFile().getAbsolutePath().equals(((BookArchive)that).archive.getNbkFile().getAbsolutePath());
    }
}
