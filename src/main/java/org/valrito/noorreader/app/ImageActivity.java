/*
 * Shows a single image full screen in a zoomable view, loading it from the URI passed as the
 * img_src intent extra. A loading view is shown first. The image loader's listener then shows the
 * content on success, or finishes the activity and shows an image-not-found toast on failure.
 */
package org.valrito.noorreader.app;

import android.widget.Toast;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.valrito.android.widget.TouchImageView;
import org.valrito.noorreader.R;

import unnamed.BaseActivity;
import unnamed.ToastHelper;

public class ImageActivity extends BaseActivity {

    public SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ImageActivity.this.finish();
            ToastHelper.getInstance()
                    .makeToastFromResource(R.string.image_not_found, Toast.LENGTH_LONG, ImageActivity.this)
                    .show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            getLoadingMaster().showContent();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.enableParentActivity(true);
        super.setTitle(R.string.image);

        TouchImageView image = new TouchImageView(this);
        image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setContentView(image);

        // The image stays hidden behind the loading view until onLoadingComplete calls
        // showContent.
        getLoadingMaster().showLoading(false);

        // A missing extra gives null, which is passed to displayImage as it is.
        String src = getIntent().getStringExtra("img_src");

        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(src, new ImageViewAware(image), null, imageLoadListener);
    }
}
