/*
 * Turns queued app notifications into one summary tooltip. A change reported to the
 * DataSetObserver calls scheduleFlush, which posts one shared NotificationFlusher onto anchorView.
 * When it runs, the flusher drains the holder's queue, counts entries per notification type,
 * builds one line per counted type from a formatted string resource, and adds the resulting
 * Tooltip to the process-wide TooltipQueue. Nothing is posted until anchorView is set and visible
 * and paused is false; notifications stay queued until a later call.
 */
package unnamed;

import android.app.Activity;
import android.database.DataSetObserver;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppNotification;
import org.valrito.noorreader.app.ObservableListHolder;

public final class NotificationPresenter {

    public Activity activity;
    public ObservableListHolder notificationCenter;
    public View anchorView;
    /**
     * Shared style for every summary tooltip, built once in the constructor with duration 4000, a
     * light font, a grey background and text size 20.
     */
    public ViewStyle tooltip = null;
    public NotificationFlusher flusher;
    public boolean paused = false;
    /**
     * Empty TooltipListener set on every tooltip this presenter creates, so only the interface's
     * default behaviour applies.
     */
    public TooltipListener listener = new TooltipListener() {
    };

    public NotificationPresenter(BaseLibraryActivity context) {
        activity = context;
        notificationCenter = ObservableListHolder.getInstance();

        StyleConfiguration.Builder epsBuilder = new StyleConfiguration.Builder();
        epsBuilder.duration = 4000;
        StyleConfiguration eps = new StyleConfiguration(epsBuilder);

        ViewStyle.Builder builder = new ViewStyle.Builder();
        builder.configuration = eps;
        builder.fontName = "fonts/iran_sans_light.ttf";
        builder.backgroundColorValue = ContextCompat.getColor(context, R.color.tooltip_background_color_grey);
        builder.textSize = 20;
        tooltip = new ViewStyle(builder);
    }

    /**
     * Returns without doing anything when paused, when the queue is empty, or when anchorView is
     * null or GONE; queued items then wait for the next call.
     */
    public final void scheduleFlush() {
        if (!paused && notificationCenter.queue.size() > 0) {
            // Created once and reused, so removeCallbacks below finds the instance posted earlier.
            if (flusher == null) {
                flusher = new NotificationFlusher();
            }

            if (anchorView != null && anchorView.getVisibility() != View.GONE) {
                // Removing before posting leaves at most one pending flush, so a burst of changes
                // is handled by a single run.
                anchorView.removeCallbacks(flusher);
                anchorView.post(flusher);
            }
        }
    }

    public DataSetObserver observer = new DataSetObserver() {
        @Override
        public final void onChanged() {
            scheduleFlush();
        }

        @Override
        public final void onInvalidated() {
        }
    };

    public final class NotificationFlusher implements Runnable {
        @Override
        public final void run() {
            Map<AppNotification.AppNotificationType, Integer> map = new HashMap<>();
            // Drains the whole queue; if a poll throws, pair stays null and the loop simply tries
            // again.
            while (notificationCenter.queue.size() > 0) {
                Pair<?, ?> pair = null;
                try {
                    pair = (Pair<?, ?>) notificationCenter.queue.poll();
                } catch (Exception e) {
                }
                if (pair != null) {
                    // counted by the type each queued (message, type) pair carries
                    AppNotification.AppNotificationType type = (AppNotification.AppNotificationType) pair.second;
                    // Example: two IMPORT_COMPLETE entries and one DOWNLOAD_ERROR give the map
                    // {IMPORT_COMPLETE=2, DOWNLOAD_ERROR=1}.
                    if (map.containsKey(type)) {
                        map.put(type, map.get(type) + 1);
                        continue;
                    }
                    map.put(type, 1);
                }
            }

            String notificationText = "";

            // HashMap order is not specified, so the order of lines in the tooltip is not fixed.
            for (Map.Entry<AppNotification.AppNotificationType, Integer> entry : map.entrySet()) {
                String title = "";
                switch (entry.getKey()) {
                    case ADD_TO_DOWNLOAD_QUEUE:
                        // Queue-add notifications are counted but produce no line and no
                        // separator.
                        continue;

                    case IMPORT_COMPLETE:
                        // The count fills the resource's format argument using a fixed locale, so
                        // the digits do not follow the device locale.
                        title = String.format(new Locale("en-us"), activity.getString(R.string.import_complete), entry.getValue());
                        break;

                    case IMPORT_ERROR:
                        title = String.format(new Locale("en-us"), activity.getString(R.string.import_error), entry.getValue());
                        break;

                    case DOWNLOAD_ERROR:
                        title = String.format(new Locale("en-us"), activity.getString(R.string.download_error), entry.getValue());
                        break;
                }
                // A newline goes only between entries, so the titles "a" then "b" give "a\nb".
                notificationText += ((notificationText.length() > 0 ? "\n" : "") + title);
            }

            // Nothing is shown when the drained queue held only ADD_TO_DOWNLOAD_QUEUE entries or
            // no readable pairs.
            if (notificationText != null && notificationText.length() > 0) {
                // The tooltip is placed in the activity's activity_content view group.
                Tooltip toolTip = new Tooltip(activity, BidiClassifier.wrap(-1, notificationText), tooltip, ((ViewGroup) activity.findViewById(R.id.activity_content)));
                toolTip.listener = listener;
                TooltipQueue queue;
                // The shared TooltipQueue is created lazily under a class lock, so every presenter
                // adds to the same instance.
                synchronized (TooltipQueue.class) {
                    if (TooltipQueue.instance == null) {
                        TooltipQueue.instance = new TooltipQueue();
                    }
                    queue = TooltipQueue.instance;
                }
                queue.pending.add(toolTip);
                queue.showNext();
            }
        }
    }
}
