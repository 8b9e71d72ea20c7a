/*
 * Saves the screen orientation picked in the reader settings spinner into the dialog's
 * configuration.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.ReaderSettingsDialog;

/** The reader settings' screen orientation spinner: stores the picked screen orientation. */
public final class OrientationSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ReaderSettingsDialog dialog;

    public OrientationSpinnerListener(ReaderSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The stored value is the ScreenOrientation constant's name in lower case; e.g. a constant
        // named PORTRAIT is saved as "portrait". The spinner's items must be ScreenOrientation
        // values for this cast to hold.
        dialog.configuration.setConfigValue(ConfigKey.SCREEN_ORIENTATION,
                ((Configuration.ScreenOrientation) parent.getItemAtPosition(position)).name().toLowerCase());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the stored value stays
    }
}
