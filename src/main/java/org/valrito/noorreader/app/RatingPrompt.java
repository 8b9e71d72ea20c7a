/*
 * Static state for an app-rating prompt: session start, launch count, whether it was shown, the
 * time of the last prompt, and a config that defaults to a 7-day interval and 10 reminders.
 */
package org.valrito.noorreader.app;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class RatingPrompt {
    public static final class RatingPromptConfig {
        public int intervalDays = 7;
        public int maxReminders = 10;

        public RatingPromptConfig() {
            this(0);
        }

        /**
         * The argument is ignored; both constructors keep the field defaults.
         */
        public RatingPromptConfig(int ignored) {
        }
    }

    public static Date sessionStart = new Date();
    public static int launchCount = 0;
    public static boolean ratingShown = false;
    public static Date lastPrompt = new Date();
    public static RatingPromptConfig config = new RatingPromptConfig();

    public static WeakReference<AlertDialog> dialogRef = null;


}
