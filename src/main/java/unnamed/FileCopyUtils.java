package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopyUtils {
    /**
     * Copies the tree under source into target; a null filter takes every file.
     */
    public static void copyDirectory(File source, File target, FileFilter filter) throws IOException {
        if (!target.isDirectory() && !target.mkdirs())
            throw new IOException("Cannot create " + target);
        File[] files = source.listFiles(filter);
        if (files == null)
            throw new IOException("Cannot list " + source);
        for (File file : files) {
            File copy = new File(target, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, copy, filter);
            } else {
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = new FileOutputStream(copy);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; )
                            out.write(buffer, 0, n);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
    }
}
