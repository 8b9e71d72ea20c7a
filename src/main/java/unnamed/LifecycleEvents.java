/*
 * Static hooks for each lifecycle stage that take an observer and its owner; every body is empty,
 * so calling any of them has no effect and they can be called in any order.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleEvents {

    public static void onCreate(DefaultLifecycleObserver fragment, LifecycleOwner owner) {
    }

    public static void onDestroy(DefaultLifecycleObserver fragment, LifecycleOwner owner) {
    }

    public static void onPause(DefaultLifecycleObserver fragment, LifecycleOwner owner) {
    }

    public static void onResume(DefaultLifecycleObserver fragment, LifecycleOwner owner) {
    }

    public static void onStart(DefaultLifecycleObserver fragment, LifecycleOwner owner) {
    }

    public static void onStop(DefaultLifecycleObserver fragment, LifecycleOwner owner) {
    }
}
