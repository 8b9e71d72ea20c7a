/*
 * Handles a tap on one colour swatch by setting the toolbar's selected colour, telling its
 * listener, moving the ring to this swatch and then showing or hiding the delete button.
 */
package org.valrito.noorreader.view;

import android.view.View;

import org.valrito.noorreader.library.model.Comment;

public final class SwatchClickListener implements View.OnClickListener {
    public final SelectionToolbarView toolbar;
    public final Comment.Color color;
    public final SelectionToolbarView.ColorSwatch swatch;

    public SwatchClickListener(final SelectionToolbarView toolbar, final Comment.Color color, final SelectionToolbarView.ColorSwatch swatch) {
        this.toolbar = toolbar;
        this.color = color;
        this.swatch = swatch;
    }

    @Override
    public void onClick(final View view) {
        // Written directly instead of through setSelectedColor, so tapping the already selected
        // swatch still calls onColorSelected again.
        this.toolbar.selectedColor = this.color;
        if (this.toolbar.colorClickListener != null) {
            // selectedColor is updated whether or not a listener is attached, and the swatch ring
            // moves regardless.
            this.toolbar.colorClickListener.onColorSelected(this.color);
        }
        // Goes through the static selectSwatch because setViewSelected is private to the toolbar.
        SelectionToolbarView.selectSwatch(this.toolbar, this.swatch);
        this.toolbar.deleteButton.setVisibility(this.toolbar.selectedColor != null ? View.VISIBLE : View.GONE);
    }
}
