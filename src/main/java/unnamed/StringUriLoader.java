/*
 * Adapts string models to a Uri loader: buildLoadData turns the string into a Uri and delegates to
 * the wrapped loader when that loader accepts the Uri. Each of the three factories builds one for
 * its data type by asking the registry for the matching Uri loader. handles accepts every string,
 * so an unusable string is only rejected by buildLoadData returning null.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Turns a string path or URI into a {@link Uri} and hands it to a wrapped Uri loader.
 *
 * @param <Data> The type of data the wrapped loader produces.
 */
public final class StringUriLoader<Data> implements ModelLoader<String, Data> {
    public final ModelLoader<Uri, Data> uriLoader;

    public StringUriLoader(ModelLoader<Uri, Data> uriLoader) {
        this.uriLoader = uriLoader;
    }

    @Override
    public final LoadData buildLoadData(String model, int width, int height, Options options) {
        // An empty or null string gives no Uri and so no load data.
        boolean sourceUriEmpty = TextUtils.isEmpty(model);
        Uri uri;

        if (sourceUriEmpty)
            uri = null;

        else {

            // A leading slash means an absolute path, e.g. "/a/b.jpg" becomes a file Uri; other
            // strings are parsed, and one without a scheme, such as "b.jpg", is treated as a file
            // path too, while a content URI keeps its scheme.
            if (model.charAt(0) == '/') {
                uri = Uri.fromFile(new File(model));
            } else {
                uri = Uri.parse(model);
                if (uri.getScheme() == null) {
                    uri = Uri.fromFile(new File(model));
                }
            }
        }

        // Null is returned when the wrapped loader does not accept the Uri.
        boolean canHandle = uri != null && uriLoader.handles(uri);

        return canHandle ? uriLoader.buildLoadData(uri, width, height, options) : null;
    }

    @Override
    public final boolean handles(String model) {
        return true;
    }

    public static final class StreamFactory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public final ModelLoader<String, InputStream> build(LoaderFactoryRegistry multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class, InputStream.class));
        }
    }

    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<String, AssetFileDescriptor>
    {
        @Override
        public final ModelLoader<String, AssetFileDescriptor> build(LoaderFactoryRegistry multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
        }
    }

    public static final class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<String, ParcelFileDescriptor> {
        @Override
        public final ModelLoader<String, ParcelFileDescriptor> build(LoaderFactoryRegistry multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
