package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android Image Cropper's CropImageActivity (com.theartofdev.edmodo:android-image-cropper,
 * not served). Without a source it lets the user pick an image; it crops the image's centre to the
 * options' aspect ratio, scales it down inside the requested size and returns it as a JPEG file in
 * CROP_IMAGE_EXTRA_RESULT. There is no crop window to drag.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 200;
    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        Uri source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (savedInstanceState != null)
            return;
        if (source != null)
            crop(source);
        else
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop(Uri source) {
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            if (options.fixAspectRatio) {
                // The largest centred rectangle of the requested aspect ratio.
                if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX)
                    width = height * options.aspectRatioX / options.aspectRatioY;
                else
                    height = width * options.aspectRatioY / options.aspectRatioX;
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                    Math.max(1, width), Math.max(1, height));
            if (options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.RESIZE_INSIDE
                    && options.outputRequestWidth > 0 && options.outputRequestHeight > 0) {
                float scale = Math.min((float) options.outputRequestWidth / bitmap.getWidth(),
                        (float) options.outputRequestHeight / bitmap.getHeight());
                if (scale < 1)
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(Uri.fromFile(file))));
        } catch (Exception e) {
            // An unreadable image or a failed write ends the crop with no result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
