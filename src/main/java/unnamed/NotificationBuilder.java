/*
 * Collects notification content, progress, actions, people and channel settings in public fields
 * around a Notification whose timestamp and audio stream are set at construction. It also caps
 * text length and links a big-text style to this builder in both directions.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import java.util.ArrayList;

public final class NotificationBuilder {

    public Context context;
    public Notification notification;

    public NotificationStyle style;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int number;
    public int progress;
    public int progressMax;
    public boolean progressIndeterminate;
    public ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
    public Bundle extras;
    public String channelId;
    public boolean onlyAlertOnce;
    public boolean showWhen = true;
    public boolean ongoing;
    public ArrayList<Person> persons = new ArrayList<Person>();
    public ArrayList<NotificationCompat.Action> invisibleActions = new ArrayList<NotificationCompat.Action>();
    @Deprecated
    public ArrayList<String> peopleNames;

    @Deprecated
    public NotificationBuilder(Context context) {
        // Deprecated form that leaves channelId null.
        this(context, null);
    }

    public NotificationBuilder(Context context, String channelId) {
        notification = new Notification();
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        peopleNames = new ArrayList<String>();
        // onlyAlertOnce starts true for every builder, while ongoing and progressIndeterminate
        // start false.
        onlyAlertOnce = true;

    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null) {
            // 5 * 1024 is 5120 chars: a 6000-char text keeps chars 0 to 5119, and null or shorter
            // text is returned unchanged.
            final int maxCharSequenceSize = 5 * 1024;
            if (text.length() > maxCharSequenceSize) {
                return text.subSequence(0, maxCharSequenceSize);
            }
        }
        return text;
    }

    public void setStyle(BigTextNotificationStyle style) {
        // Passing the style already set does nothing. When the style points to another builder it
        // is pointed here and setStyle runs again; that second call sees this.style == style and
        // stops, so the recursion ends after one step.
        if (this.style != style) {
            this.style = style;
            if (style.builder != this) {
                style.builder = this;
                setStyle(style);
            }
        }
    }
}
