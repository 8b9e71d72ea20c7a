/*
 * Dialog OK handler that reads the language choice from the dialog view and stores it in
 * Configuration. Only when the choice differs from the current language does it apply the locale
 * and recreate the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.util.Language;

/**
 * OK of the language dialog: the checked language becomes the app's, and the activity is rebuilt
 * in it when it changed.
 */
public final class LanguageOkClickListener implements DialogInterface.OnClickListener {
    public final View dialogView;
    public final FragmentActivity activity;

    public LanguageOkClickListener(View dialogView, FragmentActivity activity) {
        this.dialogView = dialogView;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the Farsi button is read, so any other state, including nothing checked, means
        // Arabic.
        Language language = ((RadioButton) dialogView.findViewById(R.id.btn_farsi)).isChecked() ? Language.fa : Language.ar;
        Configuration conf = Configuration.getInstance();
        if (conf.getLanguage() != language) {
            conf.language = language;
            ReaderApp.applyLocale(activity);
            // Recreating rebuilds the screen so that its texts load in the new locale.
            activity.recreate();
        }
    }
}
