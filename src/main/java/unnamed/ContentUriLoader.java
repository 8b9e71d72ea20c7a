/*
 * Serves content Uris as InputStream data, but only for small requests. a accepts a Uri that cc.a
 * accepts and that has no "video" path segment. b then returns a pt0.a keyed by nz0(uri), with its
 * data from vv1.b using the app's ContentResolver. Factory makes a loader from its stored context.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public final class ContentUriLoader implements pt0 {
    public final Context appContext;

    public ContentUriLoader(Context context) {
        // Keeping the application context rather than the passed one stops the loader from holding
        // a shorter-lived context.
        appContext = context.getApplicationContext();
    }

    @Override
    public final pt0.a b(Object model, int width, int height, v11 options) {
        Uri uri = (Uri) model;
        // Both sizes must be real values within 512 by 384: 512x384 passes, 600x300 fails on
        // width, and Integer.MIN_VALUE in either returns null.
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384) {
            Context context = this.appContext;
            return new pt0.a<>(new nz0(uri), vv1.b(context, uri, new vv1.a(context.getContentResolver())));
        }
        return null;
    }

    @Override
    public final boolean a(Object obj) {
        Uri uri = (Uri) obj;
        // A Uri with a "video" segment is refused even when cc.a accepts it.
        return cc.a(uri) && !uri.getPathSegments().contains("video");
    }

    public static final class Factory implements qt0<Uri, InputStream> {
        public final Context appContext;

        public Factory(Context context) {
            this.appContext = context;
        }

        @Override
        public final pt0<Uri, InputStream> b(pu0 registry) {
            // The registry is not used; each call builds a new loader.
            return new ContentUriLoader(appContext);
        }
    }
}
