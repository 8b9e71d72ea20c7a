/*
 * Maps two UI font weights to fixed asset paths and loads their typefaces from the shared
 * FontCache using the application context.
 */
package org.valrito.noorreader.app;

import android.graphics.Typeface;

import unnamed.FontCache;

public enum Font {
    REGULAR, MEDIUM;

    public Typeface getTypeface() {
        return FontCache.getInstance().getTypeface(ReaderApp.appContext, getPath());
    }

    public String getPath() {
        String path = "assets://fonts/";
        // REGULAR uses the light face and MEDIUM the normal one.
        switch (this) {
            case REGULAR:
                path += "iran_sans_light.ttf";
                break;
            case MEDIUM:
                path += "iran_sans.ttf";
                break;
        }
        return path;
    }
}
