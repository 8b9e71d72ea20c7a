/*
 * Editable.Factory that wraps new editables in WatcherEditable when the hidden
 * DynamicLayout$ChangeWatcher class can be loaded, and otherwise returns the default Editable. The
 * constructor looks the class up by reflection without initializing it and ignores any failure,
 * which leaves the shared static field null.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.Editable;

public final class WatcherEditableFactory extends Editable.Factory {

    public static volatile WatcherEditableFactory instance;

    public static final Object lock = new Object();

    public static Class<?> dynamicLayoutWatcherClass;

    @SuppressLint("PrivateApi")
    public WatcherEditableFactory() {

        try {

            dynamicLayoutWatcherClass = Class.forName(
                    "android.text.DynamicLayout$ChangeWatcher",
                    false,
                    WatcherEditableFactory.class.getClassLoader()
            );

        } catch (Throwable thr) {
            // the watcher class is optional
        }

    }

    @Override
    public final Editable newEditable(CharSequence source) {

        // Read once into a local so the null check and the constructor call see the same value.
        Class<?> watcherClass = dynamicLayoutWatcherClass;
        if (watcherClass != null) {
            return new WatcherEditable(watcherClass, source);
        } else {
            return super.newEditable(source);
        }

    }

}
