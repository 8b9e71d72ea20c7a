/*
 * Lets Glide load http and https Uris by turning each Uri into a GlideUrl and delegating to the
 * loader registered for GlideUrl to InputStream. The nested factory gets that delegate from the
 * multi-model factory when Glide builds this loader.
 */
package unnamed;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class HttpUriLoader implements ModelLoader {

    public static final Set<String> supportedSchemes = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("http", "https")));

    public final ModelLoader<GlideUrl, InputStream> modelLoader;

    public HttpUriLoader(ModelLoader<GlideUrl, InputStream> modelLoader) {
        this.modelLoader = modelLoader;
    }

    @Override
    public final boolean handles(Object model) {
        Uri uri = (Uri) model;
        // The match is exact and case-sensitive, so "HTTP" is rejected. A Uri without a scheme
        // gives null, which isn't in the set, so it is rejected too.
        return supportedSchemes.contains(uri.getScheme());
    }

    @Override
    public final ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        // The full Uri string becomes the URL, and width, height and options pass through
        // unchanged.
        return modelLoader.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
    }

    public static final class UriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public final ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpUriLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

    }

}
