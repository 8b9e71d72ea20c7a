package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

import org.valrito.noorreader.app.RatingPrompt;

/**
 * Buttons of the rating prompt: rate opens the app's store page and, like "no", stops the prompt for
 * good; "later" asks again after the interval. Kept in the RateThisApp preferences SplashActivity
 * reads.
 */
public final class RatingPromptListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public RatingPromptListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit();
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            RatingPrompt.lastPrompt = new Date();
            editor.putLong("rta_ask_later_date", RatingPrompt.lastPrompt.getTime());
        } else {
            RatingPrompt.ratingShown = true;
            editor.putBoolean("rta_opt_out", true);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
        editor.apply();
        dialog.dismiss();
    }
}
