package unnamed;

import com.google.gson.Gson;

/**
 * Writes an update answer as JSON, the form the update screen is handed it in.
 */
public class UpdateInfoSerializer {

    public String serialize(UpdateInfo updateInfo) {
        return new Gson().toJson(updateInfo);
    }
}
