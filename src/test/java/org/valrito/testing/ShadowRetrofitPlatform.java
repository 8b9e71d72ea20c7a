package org.valrito.testing;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device Retrofit hands enqueued calls' results to the main thread; on the JVM it would call
 * back on OkHttp's threads. This gives the device's behaviour.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
