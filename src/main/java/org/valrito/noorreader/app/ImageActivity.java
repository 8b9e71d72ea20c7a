package org.valrito.noorreader.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.valrito.android.widget.TouchImageView;
import org.valrito.noorreader.R;

import unnamed.BaseActivity;
import unnamed.NoOpImageListener;
import unnamed.ToastHelper;
import unnamed.lf0;
import unnamed.vf0;

public class ImageActivity extends BaseActivity {

    public NoOpImageListener imageLoadListener = new NoOpImageListener() {
        @Override
        public void onImageFailed() {
            ImageActivity.this.finish();
            ToastHelper.getInstance()
                    .makeToastFromResource(R.string.image_not_found, 1, ImageActivity.this)
                    .show();
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            getLoadingMaster().showContent();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.enableParentActivity(true);
        super.setTitle(R.string.image);

        TouchImageView image = new TouchImageView(this);
        image.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.setContentView(image);

        // The loading state stays until onImageLoaded calls showContent. A failure closes the
        // screen instead.
        getLoadingMaster().showLoading(false);

        // If the extra is absent, src is null and is passed to the loader unchanged.
        String src = getIntent().getStringExtra("img_src");

        lf0 loader = lf0.c();
        loader.a(src, new vf0(image), null, imageLoadListener);
    }
}
