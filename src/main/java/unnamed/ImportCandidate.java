package unnamed;

import android.app.Activity;

import java.io.File;

import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.noorreader.bookserivce.BookContext;

/**
 * A book file the file explorer may import: its archive opened as the file explorer's scan opens
 * it (BookArchive), with the book it holds.
 */
public class ImportCandidate {

    public final File file;
    public final BookContext book;

    /**
     * Throws IllegalArgumentException for a file that is no readable book archive, or whose book
     * is already in the library or being indexed.
     */
    public ImportCandidate(Activity activity, File file) {
        this.file = file;
        BookArchive archive;
        try {
            archive = new BookArchive(activity, file);
        } catch (NBKVerificationFailException e) {
            throw new IllegalArgumentException(file.getPath(), e);
        }
        if (!archive.open())
            throw new IllegalArgumentException(file.getPath());
        book = archive.book;
    }
}
