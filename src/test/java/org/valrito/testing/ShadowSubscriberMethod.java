package org.valrito.testing;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Android's reflection calls a public method of a class that is not public (the app's anonymous
 * event subscribers); the JVM refuses. This opens each subscriber method as Android does.
 */
@Implements(value = SubscriberMethod.class, isInAndroidSdk = false)
public class ShadowSubscriberMethod {

    @RealObject
    private SubscriberMethod real;

    @Implementation
    protected void __constructor__(Method method, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        method.setAccessible(true);
        Shadow.invokeConstructor(SubscriberMethod.class, real, from(Method.class, method), from(Class.class, eventType),
                from(ThreadMode.class, threadMode), from(int.class, priority), from(boolean.class, sticky));
    }
}
