package unnamed;

import android.app.Activity;

/**
 * The library screen's content listener.
 */
public class ContentListenerImpl implements ContentListener {

    public ContentListenerImpl(Activity activity) {
    }
}
