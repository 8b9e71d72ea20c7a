/*
 * Saves the font family picked in the reader settings' spinner under READING_FONT, by its enum
 * name, in the dialog's configuration.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.ReaderSettingsDialog;

/** The reader settings' font spinner: stores the picked font. */
public final class FontSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ReaderSettingsDialog dialog;

    public FontSpinnerListener(ReaderSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner items are Configuration.FontFamily values, so the picked item is cast and stored
        // as its name.
        dialog.configuration.setConfigValue(ConfigKey.READING_FONT,
                ((Configuration.FontFamily) parent.getItemAtPosition(position)).name());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the stored value stays
    }
}
