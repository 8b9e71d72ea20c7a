/*
 * Process-wide singleton that checks for a newer app version and decides whether to show the
 * update screen. checkUpdate uses the shared state to block overlapping checks and may show a
 * progress dialog. It then enqueues a version request whose UpdateCallback carries the cached info
 * and the force flag. checkForUpdate compares version codes and the last stored user choice and
 * may open UpdateActivity, and showMessage returns the state to IDLE. checkForUpdate reads
 * preferences that only checkUpdate opens, so checkUpdate must run first.
 */
package org.valrito.applicationupdate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.valrito.noorreader.R;
import org.valrito.util.DateTime;

import unnamed.FontCache;
import unnamed.ToastHelper;
import unnamed.UpdateCancelListener;

public final class ApplicationUpdate {
    public enum State {
        @SerializedName("IDLE")
        IDLE,

        @SerializedName("CHECKING")
        CHECKING,

        @SerializedName("WAITING")
        WAITING,

        @SerializedName("DOWNLOADING")
        DOWNLOADING,

        @SerializedName("CANCELED")
        CANCELED;

        /**
         * Only CHECKING and DOWNLOADING block a new check; IDLE, WAITING and CANCELED let one
         * start.
         */
        private boolean isActive() {
            return this == CHECKING || this == DOWNLOADING;
        }
    }

    public static ApplicationUpdate instance;

    public static synchronized ApplicationUpdate getInstance() {
        if (instance == null)
            instance = new ApplicationUpdate();
        return instance;
    }

    /**
     * Opened on the first checkUpdate call. Holds the cached latest version and the last user
     * action.
     */
    public SharedPreferences preferences;

    public AtomicReference<State> state = new AtomicReference<>(State.IDLE);

    public MaterialDialog dialog;

    /**
     * The user's answer for one version code and when it was given, stored as JSON under
     * last_user_action. The action's serialized names are the digits 1 to 3.
     */
    public static final class UserAction {
        public enum Action {
            @SerializedName("1")
            ACCEPT,

            @SerializedName("2")
            LATER,

            @SerializedName("3")
            IGNORE
        }

        public Action action;
        public int versionCode;
        public Date date;

        public UserAction(Action action, int versionCode, Date date) {
            this.action = action;
            this.versionCode = versionCode;
            this.date = date;
        }
    }


    public final synchronized void checkUpdate(final Activity activity, final boolean force) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences("application_update",
                    Context.MODE_PRIVATE);
        }

        UpdateInfo info = UpdateClient.getGson().fromJson(preferences
                .getString("latest_version", ""), UpdateInfo.class);

        // Because the method is synchronized, this test and the switch to CHECKING cannot
        // interleave with another checkUpdate call.
        if (state.get().isActive()) {
            return;
        }

        state.set(State.CHECKING);

        // Only a forced check shows a progress dialog that cannot be dismissed by touch, with
        // UpdateCancelListener handling its cancel button. Otherwise any earlier dialog reference
        // is dropped.
        if (force) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            builder.content(R.string.message_update_checking);
            builder.progress(true, 0);
            builder.negativeText(R.string.cancel);
            builder.onNegative(new UpdateCancelListener(this));

            final Typeface tfRegular = FontCache.getInstance().getTypeface(activity, "assets://fonts/IranSans.ttf");
            final Typeface tfLight = FontCache.getInstance().getTypeface(activity, "assets://fonts/IranSansLight.ttf");
            builder.typeface(tfLight, tfRegular);

            dialog = builder.build();
            dialog.show();
        } else {
            dialog = null;
        }

        UpdateClient
                .getService()
                .checkVersion(activity.getPackageName(), Build.VERSION.SDK_INT)
                .enqueue(new UpdateCallback(this, activity, force, info));
    }


    public static void checkForUpdate(ApplicationUpdate update, final Activity activity, UpdateInfo info,
                                boolean force, Market market) {

        // A check that was canceled meanwhile stops here and leaves the state as CANCELED.
        if (update.state.get() == State.CANCELED) {
            return;
        }

        PackageInfo packageInfo = null;

        try {
            packageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
        }

        // Nothing happens if the package lookup failed or no info arrived. Otherwise the state
        // becomes WAITING and stays there even when no screen opens.
        if (packageInfo != null && info != null) {
            update.state.set(State.WAITING);
            UserAction userAction;

            if (info.getVersionCode() > packageInfo.versionCode) {
                // A forced update opens the screen regardless of any stored choice.
                if (info.isForceUpdate()) {
                    UpdateActivity.start(activity, info, market);
                } else {
                    try {
                        userAction = UpdateClient
                                .getGson()
                                .fromJson(update.preferences.getString("last_user_action",
                                                ""), UserAction.class);
                        // Shown when the check is forced, nothing is stored, the stored choice is
                        // for another version, or that choice was ACCEPT. A LATER choice for this
                        // version shows again after 3 days: postponed 2 days ago stays hidden, 3
                        // days ago shows. IGNORE for this version stays hidden until a forced
                        // check.
                        boolean show = force
                                || (userAction == null)
                                || (userAction.versionCode != info.getVersionCode())
                                || (userAction.action == UserAction.Action.ACCEPT);

                        if (!show && userAction.action == UserAction.Action.LATER) {
                            show = DateTime.daysBetween(userAction.date, Calendar
                                    .getInstance().getTime()) >= 3;
                        }

                        if (show) {
                            UpdateActivity.start(activity, info, market);
                        }
                    } catch (Exception e) {
                        // If parsing or opening the screen throws, the stored choice is deleted so
                        // the next check treats it as absent.
                        update.preferences.edit().remove("last_user_action").commit();
                    }
                }
            } else if (force) {
                // A forced check that finds no newer version tells the user so.
                ToastHelper.getInstance().makeToastFromResource(R.string.message_no_update,
                        Toast.LENGTH_SHORT, activity).show();
            }
        }
    }

    /**
     * Shows the message as a long toast only for a forced check with a non-empty message. In every
     * case it resets the state to IDLE so the next check can run.
     */
    public final void showMessage(final Activity activity, final String message,
            boolean force) {
        if (force && !message.isEmpty())
            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, activity, message).show();
        state.set(State.IDLE);
    }
}
