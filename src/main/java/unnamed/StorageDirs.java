package unnamed;

import android.content.Context;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's storage layout: data folders under the configured storage directory (books, index,
 * index_log, biblio, author, the databases), downloads and images under the cache directory.
 */
public final class StorageDirs {

    public static Context context = ReaderApp.appContext;

    private StorageDirs() {
    }

    public static File getRootDir() {
        return new File(Configuration.getInstance().getStorageDirectory());
    }

    /**
     * The folder of that name under the storage root, created when missing; "" is the root.
     */
    public static File getDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public static File getDirectory(String name) {
        return getDir(name);
    }

    public static File getDataDir(String name) {
        return getDir(name);
    }

    /**
     * A path under the storage root; nothing is created.
     */
    public static File getFile(String path) {
        return new File(getRootDir(), path);
    }

    /**
     * External cache when it can be had, else the internal one (as SplashActivity extracts).
     */
    public static File getCacheDir() {
        Context ctx = ReaderApp.appContext;
        File dir = ctx.getExternalCacheDir();
        if (dir != null)
            dir.mkdirs();
        if (dir == null || !dir.exists())
            dir = ctx.getCacheDir();
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public static File getDownloadDir(String name) {
        File dir = new File(getCacheDir(), name);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * The fixed name a file is moved to before a slow delete, beside it; a leftover one is
     * found again on the next start.
     */
    public static File getTempFile(File file) {
        return new File(file.getParentFile(), file.getName() + ".tmp");
    }

    /**
     * Deletes a file or a folder with all it holds; true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists())
            return true;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        return file.delete();
    }

    public static void deleteInBackground(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete(file);
            }
        }).start();
    }

    /**
     * The folders the app can keep its data in: internal files, then each external files folder.
     */
    public static List<File> listDirectories() {
        Context ctx = ReaderApp.appContext;
        List<File> dirs = new ArrayList<>();
        dirs.add(ctx.getFilesDir());
        for (File dir : ctx.getExternalFilesDirs(null))
            if (dir != null)
                dirs.add(dir);
        return dirs;
    }

    /**
     * The roots of the mounted storage volumes (the part of each external files folder before
     * "/Android/"), to look for books in.
     */
    public static ArrayList<File> getDirectories() {
        ArrayList<File> roots = new ArrayList<>();
        for (File dir : ReaderApp.appContext.getExternalFilesDirs(null)) {
            if (dir == null)
                continue;
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/");
            File root = end > 0 ? new File(path.substring(0, end)) : dir;
            if (!roots.contains(root))
                roots.add(root);
        }
        return roots;
    }
}
