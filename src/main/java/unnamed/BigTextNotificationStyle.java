/*
 * Builds the expanded big-text layout for a notification. apply wraps the builder's platform
 * Notification.Builder in a Notification.BigTextStyle, sets its big content title to null and its
 * body to bigText. addCompatExtras first calls the superclass method, then also stores bigText
 * under "android.bigText" when running below Lollipop. getClassName reports the NotificationCompat
 * style class this style stands for.
 */
package unnamed;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;

public final class BigTextNotificationStyle extends NotificationStyle {
    public CharSequence bigText;

    @Override
    public final void addCompatExtras(Bundle extras) {
        super.addCompatExtras(extras);
        // Below API 21 the big text also goes into the extras bundle; on API 21 and later nothing
        // beyond the superclass call is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            extras.putCharSequence("android.bigText", bigText);
        }
    }

    @Override
    public final void apply(NotificationBuilderWithBuilderAccessor builder) {
        // The style attaches to the builder's platform builder.
        Notification.BigTextStyle bigTextStyle = BigTextStyleCompat.createBigTextStyle(builder.getBuilder());
        // Each helper returns the style it was given, so the title call can be nested inside the
        // body call.
        BigTextStyleCompat.setBigText(BigTextStyleCompat.setBigContentTitle(bigTextStyle, null), bigText);
    }

    @Override
    public final String getClassName() {
        // The '$' marks BigTextStyle as a nested class of NotificationCompat.
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }

    /**
     * Static pass-throughs to the platform BigTextStyle; createBigTextStyle makes a new style, and
     * the others return the style they were given.
     */
    public static final class BigTextStyleCompat {

        public static Notification.BigTextStyle createBigTextStyle(Notification.Builder builder) {
            return new Notification.BigTextStyle(builder);
        }

        public static Notification.BigTextStyle setBigContentTitle(Notification.BigTextStyle bigTextStyle, CharSequence title) {
            return bigTextStyle.setBigContentTitle(title);
        }

        public static Notification.BigTextStyle setSummaryText(Notification.BigTextStyle bigTextStyle, CharSequence cs) {
            return bigTextStyle.setSummaryText(cs);
        }

        public static Notification.BigTextStyle setBigText(Notification.BigTextStyle bigTextStyle, CharSequence cs) {
            return bigTextStyle.bigText(cs);
        }
    }
}
