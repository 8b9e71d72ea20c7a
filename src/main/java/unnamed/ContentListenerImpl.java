package unnamed;

import android.app.Activity;

/**
 * The library screen's content listener.
 */
public class ContentListenerImpl implements ContentListener {

    private final Activity activity;

    public ContentListenerImpl(Activity activity) {
        this.activity = activity;
    }
}
