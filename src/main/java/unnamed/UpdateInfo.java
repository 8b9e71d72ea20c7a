package unnamed;

/**
 * The update server's answer as the older update service reads it: the latest version and, when
 * it is newer than this app, the update to download. The answer itself goes on to the update
 * screen.
 */
public class UpdateInfo {

    /** One update: where to download it and whether it must be installed. */
    public static class UpdateItem {
        private final String url;

        private final boolean mandatory;

        public UpdateItem(String url, boolean mandatory) {
            this.url = url;
            this.mandatory = mandatory;
        }

        public String getUrl() {
            return url;
        }

        public boolean isMandatory() {
            return mandatory;
        }
    }

    private final org.valrito.applicationupdate.UpdateInfo answer;

    private final UpdateItem update;

    public UpdateInfo(org.valrito.applicationupdate.UpdateInfo answer, UpdateItem update) {
        this.answer = answer;
        this.update = update;
    }

    /** The server's answer, as the update screen (applicationupdate.UpdateActivity) takes it. */
    public org.valrito.applicationupdate.UpdateInfo getAnswer() {
        return answer;
    }

    /** The latest version's code. */
    public int getVersionCode() {
        return answer.getVersionCode();
    }

    /** The update to install, or null when this app is the latest. */
    public UpdateItem getUpdate() {
        return update;
    }

    public boolean isUpdateAvailable() {
        return update != null;
    }
}
