package org.valrito.noorreader.support.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 *  Do nothing on item selected
 */
public final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {

	/**
	 * Required by the interface. Picking or clearing a subject triggers no action.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		/* No op */
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		/* No op */
	}
}
