package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.valrito.bookserivce.ImportManager;

/**
 * Queues for import every book archive waiting in the import folder.
 */
public class DataImportTask extends AsyncTask<Context, Void, Integer> {

    /** Returns how many archives were queued. */
    @Override
    protected Integer doInBackground(Context... contexts) {
        return enqueueBooks(contexts[0], AppSettings.getInstance().getImportDirectory());
    }

    /** Queues the book files (BookFileFilter's) of the folder; returns how many were queued. */
    public static int enqueueBooks(Context context, String folder) {
        int queued = 0;
        try {
            File[] books = new File(folder).listFiles(new BookFileFilter(context));
            if (books != null)
                for (File book : books)
                    if (ImportManager.getInstance().enqueue(book.getPath()))
                        queued++;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return queued;
    }
}
