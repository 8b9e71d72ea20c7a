/*
 * Moves the bibliography screen's document view to a chosen table-of-contents entry;
 * BiblioActivity installs it on the TOC dialog, and any exception from the jump is printed.
 */
package org.valrito.noorreader.bibliography;


import unnamed.TocEntry;

public final class BiblioTocCallback implements TocDialog.TocSelectionCallback {
    public final BiblioActivity activity;

    public BiblioTocCallback(final BiblioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(final TocEntry item) {
        try {
            activity.documentView.setSelection(item.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
