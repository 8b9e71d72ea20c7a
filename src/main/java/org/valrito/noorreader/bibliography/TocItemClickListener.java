/*
 * Turns a tap on a TOC list row into a call to the dialog's selection callback with that row's
 * TocEntry, then closes the dialog.
 */
package org.valrito.noorreader.bibliography;

import android.view.View;
import android.widget.AdapterView;

import unnamed.TocEntry;

public final class TocItemClickListener
        implements AdapterView.OnItemClickListener {

    public final TocDialog dialog;

    public TocItemClickListener(final TocDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position, final long id) {
        TocDialog.TocSelectionCallback callback
                = dialog.callback;
        // The entry is read only when a callback exists; without one, the tap is ignored and the
        // dialog stays open.
        if (callback != null) {
            final TocEntry item
                    = (TocEntry) parent.getItemAtPosition(position);
            callback.onSelect(item);
            dialog.dismiss();
        }
    }
}
