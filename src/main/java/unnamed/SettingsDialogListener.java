package unnamed;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.settings.SettingsPreferenceFragment;

/**
 * Choice of the storage-directory dialog: a directory other than the one in use starts moving
 * the data there.
 */
public final class SettingsDialogListener implements MaterialDialog.ListCallbackSingleChoice {
    public final SettingsPreferenceFragment fragment;

    public SettingsDialogListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (text != null && !text.toString().equals(Configuration.getInstance().getStorageDirectory()))
            SettingsPreferenceFragment.startDataTransform(fragment, text.toString());
        return true;
    }
}
