/*
 * Font callback decorator. When a typeface arrives, it applies it to the text paint through the
 * cache and then passes it to the delegate; failures go to the delegate untouched.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class ResourcesFontCallback extends FontCallback {
    public final TypefaceCache cache;
    public final Context context;
    public final TextPaint paint;
    public final FontCallback delegate;

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fake) {
        // Applying before delegating means the delegate always sees the paint already updated.
        cache.applyToPaint(context, paint, typeface);
        delegate.onFontRetrieved(typeface, fake);
    }

    @Override
    public final void onFontRetrievalFailed(int errorCode) {
        delegate.onFontRetrievalFailed(errorCode);
    }

    public ResourcesFontCallback(TypefaceCache cache, Context context, TextPaint paint, FontCallback delegate) {
        this.cache = cache;
        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }
}
