/*
 * Writes the page view type picked in the reader settings spinner into the configuration under
 * PAGE_VIEW_TYPE, stored as the enum constant's name.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.ReaderSettingsDialog;

/** The reader settings' page mode spinner: stores the picked page mode. */
public final class PageModeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ReaderSettingsDialog dialog;

    public PageModeSpinnerListener(ReaderSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's items must be PageViewType values, or the cast throws. Android also calls
        // this for the spinner's first selection, which writes the current value back.
        dialog.configuration.setConfigValue(ConfigKey.PAGE_VIEW_TYPE,
                ((Configuration.PageViewType) parent.getItemAtPosition(position)).name());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the stored value stays
    }
}
