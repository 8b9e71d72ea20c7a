package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sends the search engine's log (java.util.logging under org.valrito.nse) to files in a directory,
 * in place of the directory set before.
 */
public final class LogConfig {
    private static FileHandler handler;

    public static synchronized void configure(String dir) throws IOException {
        Logger log = Logger.getLogger("org.valrito.nse");
        if (handler != null) {
            log.removeHandler(handler);
            handler.close();
        }
        new File(dir).mkdirs();
        handler = new FileHandler(new File(dir, "nse%g.log").getPath(), 1 << 20, 2, true);
        handler.setFormatter(new SimpleFormatter());
        log.addHandler(handler);
    }
}
