package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * Settings of the account web pages that need API 21: pages served over https may still show
 * their images from plain http.
 */
public final class WebViewSettings {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void configure(WebSettings settings) {
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
