package unnamed;

import org.valrito.noorreader.app.Configuration;

/**
 * The folders the older library code keeps its files in, taken from the app's settings
 * (Configuration).
 */
public class AppSettings {

    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings();
        return instance;
    }

    /** The typeface of the older lists' body text: the interface's regular font. */
    public android.graphics.Typeface getBodyTypeface() {
        return org.valrito.noorreader.app.Font.REGULAR.getTypeface();
    }

    /** The folder of the library database. */
    public String getDatabaseFolder() {
        return Configuration.getInstance().getDataDirectory().getAbsolutePath();
    }

    /** The folder downloads are written to. */
    public String getDownloadDirectory() {
        return Configuration.getInstance().getDirectory("download").getAbsolutePath();
    }

    /** The folder book archives wait in to be imported. */
    public String getImportDirectory() {
        return Configuration.getInstance().getDirectory("import").getAbsolutePath();
    }

    /** The folder the books are stored under. */
    public String getStorageFolder() {
        return Configuration.getInstance().getStorageDirectory();
    }
}
