/*
 * Shows one image file full screen in a TouchImageView. The file path comes from the img_src
 * extra, and if no file exists there an error dialog is shown and finish() is called. The image is
 * decoded from that path into a bitmap and shown in a view that fills the screen. The loading
 * indicator is then hidden.
 */
package org.valrito.noorreader.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.extended.TouchImageView;

import java.io.File;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.LoadingWithoutDrawerActivity;

import unnamed.DialogFactory;

public class ImageActivity extends LoadingWithoutDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackNavigationEnabled(true);
        String imgSrc = getIntent().getStringExtra("img_src");
        File file = new File(imgSrc);
        if (!file.exists()) {
            DialogFactory.getInstance().makeErrorMessage(this, R.string.image_not_found).show();
            finish();
        }
        TouchImageView imageView = new TouchImageView(this);

        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = BitmapFactory.decodeFile(imgSrc);
        imageView.setImageBitmap(bitmap);
        setContentView(imageView);
        setTitle(R.string.image);
        getLoadingMaster().hide();
    }
}
