/*
 * Fallback for a cover image load that acts only on failure: the saved cover path is parsed as a
 * URI, and if that file exists it is decoded into the image view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * When the store's cover can't be loaded, shows the cover file kept with the book (a file URI), if any.
 */
public final class CoverImageCallback extends SimpleImageLoadingListener {
    public final ImageView coverImage;
    public final String coverPath;

    public CoverImageCallback(ImageView coverImage, String coverPath) {
        this.coverImage = coverImage;
        this.coverPath = coverPath;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        String path = coverPath == null ? null : Uri.parse(coverPath).getPath();
        if (path != null && new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                coverImage.setImageBitmap(bitmap);
            }
        }
    }
}
