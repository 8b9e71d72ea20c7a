/*
 * ImageLoadListener with empty callbacks; only load start and completion can be overridden.
 */
package unnamed;

import android.graphics.Bitmap;

public class NoOpImageListener implements ImageLoadListener {

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadCompleted(Bitmap response) {
    }

    @Override
    public final void onLoadFailed() {
    }

    @Override
    public final void onLoadCancelled() {
    }
}
