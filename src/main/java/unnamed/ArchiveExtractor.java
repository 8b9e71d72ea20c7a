package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Reads ZIP archives: the comment of an NBK file, and the books bundled in the app's assets.
 */
public final class ArchiveExtractor {

    /**
     * The bundled books: a ZIP archive in the assets, stored under an image name.
     */
    public static final String BUNDLED_ARCHIVE = "data/betadata.jpg";

    private ArchiveExtractor() {
    }

    /**
     * The archive's comment, or "" when it has none.
     */
    public static String readZipComment(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment;
        }
    }

    /**
     * Extracts the bundled archive into the directory. An entry whose path would leave the
     * directory is refused.
     */
    public static void extractZip(Context context, String directory) throws IOException {
        File base = new File(directory).getCanonicalFile();
        byte[] buffer = new byte[65536];
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(BUNDLED_ARCHIVE))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(base, entry.getName()).getCanonicalFile();
                if (!file.getPath().startsWith(base.getPath() + File.separator))
                    throw new IOException("entry is outside of the target directory: " + entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
