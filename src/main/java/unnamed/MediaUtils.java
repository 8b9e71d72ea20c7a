/*
 * Static wrappers: one sets the width and height of the layer at index 1 of a LayerDrawable, the
 * other reads a MediaDescription's media URI.
 */
package unnamed;

import android.graphics.drawable.LayerDrawable;
import android.media.MediaDescription;
import android.net.Uri;

public final class MediaUtils {


    public static void setLayerSize(LayerDrawable layerDrawable, int i1, int i2) {

        layerDrawable.setLayerSize(1, i1, i2);

    }

    public static Uri getMediaUri(MediaDescription mediaDescription) {
        return mediaDescription.getMediaUri();
    }

}
