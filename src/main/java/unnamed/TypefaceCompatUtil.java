package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class TypefaceCompatUtil {

    // Close all types of streams and ignore any exceptions.
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // ignore as we don't care about the exception
        }
    }

    // Create a temp file in the cache directory, named after the process and thread ids.
    public static File createTempFontFile(Context context) {
        // Returns null when there is no cache directory.
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        // The pid and tid in the prefix keep concurrent callers apart, giving names such as
        // ".font1234-5678-0". createNewFile fails for an existing name, so suffixes 0 to 99 are
        // tried before returning null.
        final String prefix = ".font" + android.os.Process.myPid() + "-"
                + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // failed to create file, try next.
            }
        }
        return null;
    }

    // Copy a resource to the given file.
    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        // The resource stream is closed even when writing fails. An error from openRawResource
        // propagates to the caller.
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return writeStreamToFile(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    // Writes the data from an InputStream to a given file location.
    // Returns true on success and false on failure.
    public static boolean writeStreamToFile(File file, InputStream is) {
        // Allows disk writes on this thread under StrictMode. The previous policy is restored in
        // finally. Passing false truncates an existing file.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            // Copies in 1 KB chunks. The input stream is left open, because the caller owns it.
            byte[] buffer = new byte[1024];
            int readLen = 0;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
            return false;
        } finally {
            closeQuietly(os);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    // Maps the content behind the uri read-only into memory; returns null on failure.
    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // The descriptor and stream are closed on return. The buffer returned by FileChannel.map
        // remains valid after its channel is closed.
        try (ParcelFileDescriptor fd = ResolverHelper.openFileDescriptor(resolver, uri, "r", null)) {
            if (fd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel fileChannel = in.getChannel();
                long fileSize = fileChannel.size();
                // Maps the whole file from offset 0.
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Forwards to the four-argument openFileDescriptor so that a cancellation signal can be
     * passed.
     */
    public static final class ResolverHelper {
        public static ParcelFileDescriptor openFileDescriptor(
                ContentResolver resolver,
                Uri uri,
                String mode,
                CancellationSignal cancellationSignal) throws FileNotFoundException {
            return resolver.openFileDescriptor(uri, mode, cancellationSignal);
        }
    }
}
