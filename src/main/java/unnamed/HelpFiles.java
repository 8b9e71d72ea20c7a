package unnamed;

import org.valrito.noorreader.app.ReaderApp;

import java.io.IOException;

/**
 * The help page the older drawer's help item opens in the about screen. It ships in the app's
 * assets, so preparing it is checking that it is there.
 */
public final class HelpFiles {

    public static final String PAGE = "support.html";

    private HelpFiles() {
    }

    /** True when the help page is in the assets. */
    public static boolean prepare() {
        try {
            ReaderApp.appContext.getAssets().open(PAGE).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
