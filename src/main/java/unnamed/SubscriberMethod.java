/*
 * Describes one event-handler method with its event type, thread mode, priority and sticky flag.
 * equals compares lazily built signature strings made of the declaring class, method name and
 * event type. hashCode uses the Method's own hash.
 */
package unnamed;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

public final class SubscriberMethod {
    public final Method method;
    public final ThreadMode threadMode;
    public final Class<?> eventType;
    public final int priority;
    public final boolean sticky;

    /**
     * Used for efficient comparison
     */
    public String signature;

    public SubscriberMethod(Method method, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }

    /**
     * Synchronized and built only once. For example, a handler onEvent in Foo taking Bar yields
     * Foo#onEvent(Bar.
     */
    public final synchronized void buildSignature() {
        if (signature == null) {
            StringBuilder builder;

            builder = new StringBuilder(64);

            builder.append(method.getDeclaringClass().getName());
            builder.append('#').append(method.getName());
            builder.append('(').append(eventType.getName());

            signature = builder.toString();
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean result;

        if (other == this) result = true;
        else if (other instanceof SubscriberMethod) {
            // Both signatures must be built before comparing, since either may still be null.
            buildSignature();
            String s;

            ((SubscriberMethod) other).buildSignature();
            s = ((SubscriberMethod) other).signature;

            result = signature.equals(s);
        } else result = false;

        return result;
    }

    @Override
    public int hashCode() {
        return method.hashCode();
    }
}
