package unnamed;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bibliography.AuthorActivity;

/**
 * Colours the author screen's collapsing toolbar from the header picture.
 */
public final class PaletteCallback implements Palette.PaletteAsyncListener {
    public final AuthorActivity activity;

    public PaletteCallback(AuthorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(Palette palette) {
        apply(activity.collapsingToolbar, palette);
    }

    /**
     * The muted colour of the picture becomes the toolbar's scrim, its dark muted colour the status
     * bar's; the app's primary colours stand in where the picture has none.
     */
    public static void apply(CollapsingToolbarLayout toolbar, Palette palette) {
        if (toolbar == null || palette == null) {
            return;
        }
        toolbar.setContentScrimColor(palette.getMutedColor(ContextCompat.getColor(toolbar.getContext(), R.color.primary_color)));
        toolbar.setStatusBarScrimColor(palette.getDarkMutedColor(ContextCompat.getColor(toolbar.getContext(), R.color.primary_dark_color)));
    }
}
