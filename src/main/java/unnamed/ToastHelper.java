/*
 * Lazily created singleton that builds toasts whose view is a white, centered TextView. The view
 * is styled with whatever background, typeface and pixel text size have been set on the helper.
 * Unset values (zero or null) leave the TextView's defaults in place.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.valrito.noorreader.R;

public final class ToastHelper {
    public static ToastHelper instance;

    public Typeface typeface;
    public int backgroundResId;
    public float textSize;

    /**
     * Synchronized so two threads cannot create separate instances.
     */
    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public final Toast makeToast(int duration, Context context, CharSequence message) {
        final Toast toast;
        final TextView tv;

        toast = Toast.makeText(context, message, duration);
        tv = new TextView(context);

        // Only positive ids are applied; zero means no background was chosen.
        if (backgroundResId > 0) {
            tv.setBackgroundResource(backgroundResId);
        }
        if (typeface != null) {
            tv.setTypeface(this.typeface);
        }

        if (textSize > 0) {
            // The size is taken in raw pixels, so callers must pass an already scaled value.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setText(message);

        toast.setView(tv);
        return toast;
    }

    public final Toast makeToastFromResource(int resId, int duration, Context context) {
        // Resolves the string first, then applies the same styling as makeToast.
        return makeToast(duration, context, context.getResources().getString(resId));
    }

    public final void useDefaultBackground() {
        backgroundResId = R.drawable.toast_frame;
    }

    public final void setTextSize(float size) {
        textSize = size;
    }

    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
