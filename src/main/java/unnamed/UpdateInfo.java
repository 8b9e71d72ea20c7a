package unnamed;

/**
 * The update server's answer as the older update service reads it: the latest version and, when
 * it is newer than this app, the update to download.
 */
public class UpdateInfo {

    /** One update: where to download it and whether it must be installed. */
    public static class UpdateItem {
        private final String url;

        private final String downloadPage;

        private final boolean mandatory;

        public UpdateItem(String url, String downloadPage, boolean mandatory) {
            this.url = url;
            this.downloadPage = downloadPage;
            this.mandatory = mandatory;
        }

        public String getUrl() {
            return url;
        }

        public String getDownloadPage() {
            return downloadPage;
        }

        public boolean isMandatory() {
            return mandatory;
        }
    }

    private final int versionCode;

    private final UpdateItem update;

    public UpdateInfo(int versionCode, UpdateItem update) {
        this.versionCode = versionCode;
        this.update = update;
    }

    /** The latest version's code. */
    public int getVersionCode() {
        return versionCode;
    }

    /** The update to install, or null when this app is the latest. */
    public UpdateItem getUpdate() {
        return update;
    }

    public boolean isUpdateAvailable() {
        return update != null;
    }
}
