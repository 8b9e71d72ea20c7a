package unnamed;

import org.valrito.applicationupdate.UpdateClient;

/**
 * Writes an update answer as JSON, the form the update screen reads from its "app_version" extra.
 */
public class UpdateInfoSerializer {

    public String serialize(UpdateInfo updateInfo) {
        return UpdateClient.getGson().toJson(updateInfo.getAnswer());
    }
}
