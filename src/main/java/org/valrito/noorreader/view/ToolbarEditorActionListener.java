/*
 * Keyboard action handler for the toolbar's comment field; it holds the toolbar to reach its
 * colorClickListener, which must be set before the done key is pressed.
 */
package org.valrito.noorreader.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles the done button on the keyboard like the positive button.
 */
public final class ToolbarEditorActionListener implements TextView.OnEditorActionListener {

    public final SelectionToolbarView toolbar;

    public ToolbarEditorActionListener(SelectionToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        // Other actions, such as next or search, are ignored.
        if (i == EditorInfo.IME_ACTION_DONE)
            toolbar.colorClickListener.onButtonClick(DialogInterface.BUTTON_POSITIVE);

        // Returning false for every action lets the TextView still run its own default handling,
        // such as closing the keyboard on done.
        return false;
    }
}
