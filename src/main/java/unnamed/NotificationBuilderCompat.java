/*
 * Copies a NotificationBuilder's fields onto a platform Notification.Builder at construction, then
 * lets the source's style, when set, change that builder through getBuilder before build produces
 * the Notification and records the compat template in its extras.
 */
package unnamed;

import android.app.Notification;
import android.os.Build;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;

/**
 * Builds the platform notification from a NotificationBuilder's fields and style.
 */
public final class NotificationBuilderCompat implements NotificationBuilderWithBuilderAccessor {
    public final NotificationBuilder source;
    public final Notification.Builder builder;

    public NotificationBuilderCompat(NotificationBuilder source) {
        this.source = source;
        // From Android O a notification channel is required, so the constructor taking the channel
        // id is used there.
        builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(source.context, source.channelId) : new Notification.Builder(source.context);
        builder.setWhen(source.notification.when)
                .setSmallIcon(source.notification.icon)
                .setContentTitle(source.contentTitle)
                .setContentText(source.contentText)
                .setContentIntent(source.contentIntent)
                .setNumber(source.number)
                .setOnlyAlertOnce(source.onlyAlertOnce)
                .setOngoing(source.ongoing)
                .setShowWhen(source.showWhen)
                .setProgress(source.progressMax, source.progress, source.progressIndeterminate);
        // Extras are added only when the source has some.
        if (source.extras != null) {
            builder.addExtras(source.extras);
        }
    }

    @Override
    public Notification.Builder getBuilder() {
        return builder;
    }

    public Notification build() {
        if (source.style != null) {
            // The style must apply before builder.build(), and its compat extras can only go into
            // the built notification's extras afterwards, so these steps keep this order.
            source.style.apply(this);
        }
        Notification notification = builder.build();
        if (source.style != null) {
            source.style.addCompatExtras(notification.extras);
        }
        return notification;
    }
}
