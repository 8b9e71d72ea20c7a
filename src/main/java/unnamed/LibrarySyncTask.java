package unnamed;

import android.os.AsyncTask;

/**
 * Sends the reading log of the signed-in reader to the store.
 */
public class LibrarySyncTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ActivityDatabase.getInstance().syncActivities();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
