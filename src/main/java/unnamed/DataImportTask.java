package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import org.valrito.bookserivce.ImportManager;

/**
 * Queues for import every book archive waiting in the import folder.
 */
public class DataImportTask extends AsyncTask<Context, Void, Integer> {

    /** Returns how many archives were queued. */
    @Override
    protected Integer doInBackground(Context... contexts) {
        File[] files = new File(AppSettings.getInstance().getImportDirectory()).listFiles();
        int queued = 0;
        if (files != null)
            for (File file : files)
                if (file.isFile() && ImportManager.getInstance().enqueue(file.getPath()))
                    queued++;
        return queued;
    }
}
