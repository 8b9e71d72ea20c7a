package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper,
 * not served): only the option enums and the crop result that CropImageActivity uses.
 */
public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** NONE keeps the cropped size; RESIZE_INSIDE scales down to fit the requested size. */
    public enum RequestSizeOptions { NONE, RESIZE_INSIDE }

    public static class CropResult {
        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The file holding the cropped image. */
        public Uri getUri() {
            return uri;
        }
    }
}
