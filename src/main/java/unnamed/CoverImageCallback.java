package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * When the store's cover can't be loaded, shows the cover file kept with the book, if any.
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
        if (coverPath != null && new File(coverPath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
            if (bitmap != null) {
                coverImage.setImageBitmap(bitmap);
            }
        }
    }
}
