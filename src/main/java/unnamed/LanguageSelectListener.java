package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import org.valrito.noorreader.app.Configuration;
import org.valrito.util.Language;

/**
 * A language picked in the dashboard's language list (by the index of its label in the codes
 * given): it becomes the app's language, and is stored as "change_language", which screens
 * listening to the preferences rebuild their layout on.
 */
public class LanguageSelectListener implements DialogInterface.OnClickListener {

    private final CharSequence[] languages;

    public LanguageSelectListener(Activity activity, CharSequence[] languages) {
        this.languages = languages;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String code = languages[which].toString();
        Configuration.getInstance().language = Language.fromCode(code);
        AppSettings.getInstance().applyLocale();
        Configuration.getInstance().putPreference(code, "change_language");
        dialog.dismiss();
    }
}
