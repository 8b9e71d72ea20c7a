package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

import org.valrito.bookserivce.ImportManager;

/**
 * Yes to importing the books waiting in the import folder: each is queued with the older
 * ImportManager.
 */
public class BulkImportListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final String path;

    public BulkImportListener(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            File[] books = new File(path).listFiles(new BookFileFilter(activity));
            if (books != null)
                for (File book : books)
                    ImportManager.getInstance().enqueue(book.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
