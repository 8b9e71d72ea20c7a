/*
 * Declares a file explorer: its file source, a text filter, selected and item counts, reloading
 * and refreshing.
 */
package org.valrito.noorreader.nbkfileexplorer;

import unnamed.FileSource;

public interface NBKFileExplorer {

    public static enum ToggleType {
        TWO_STATES, THREE_STATES
    }

    FileSource getFileSource();

    void setFilter(String filter);

    int getSelectedCount();

    void reload();

    void refresh();

    int getItemCount();


}
