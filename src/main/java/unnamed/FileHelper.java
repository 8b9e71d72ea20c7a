package unnamed;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Tells the files a book archive unpacks apart: the cover images from the documents.
 */
public class FileHelper {

    public static File toFile(String path) {
        return new File(path);
    }

    /** True for a readable image file (a cover); false for anything else, a document included. */
    public static boolean isValid(File file) {
        if (file == null || !file.isFile())
            return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
