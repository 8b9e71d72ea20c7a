/*
 * Lets the reader pick one of a book's documents: setBook loads them from the library service,
 * getChoices lists their titles in that order, and onChoice opens the document at the picked
 * position, so setBook must come first.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * The documents (volumes) of a library book to choose one to read.
 */
public class ActionDialog extends PopupDialog {

    private List<DocumentInfo> documents = new ArrayList<>();
    private Book book;

    public ActionDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public ActionDialog setBook(Book book) {
        this.book = book;
        documents = SQLiteLibraryService.getInstance().getDocumentsInfo(book.getId());
        return this;
    }

    @Override
    protected List<String> getChoices() {
        List<String> titles = new ArrayList<>();
        // A document's view title is shown when set, otherwise its plain title.
        for (DocumentInfo document : documents)
            titles.add(document.getViewTitle() != null ? document.getViewTitle() : document.getTitle());
        return titles;
    }

    @Override
    protected void onChoice(int position) {
        new BookOpener(activity, book).openDocument(documents.get(position).getId());
    }
}
