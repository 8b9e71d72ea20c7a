package unnamed;

import com.afollestad.materialdialogs.MaterialDialog;

import org.valrito.noorreader.settings.SettingsPreferenceFragment;

/**
 * Holds the settings fragment for a dialog callback. It declares no methods here.
 */
public final class SettingsDialogListener implements MaterialDialog.ListCallbackSingleChoice {
    public final SettingsPreferenceFragment fragment;

    public SettingsDialogListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
