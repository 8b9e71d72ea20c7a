/*
 * Drawer listener whose four callbacks all have empty bodies, so any drawer event reported to it
 * triggers no action.
 */
package unnamed;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerCallbacks implements DrawerLayout.d {

    public final DrawerHelper owner;

    public DrawerCallbacks(DrawerHelper owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
    }

    @Override
    public void b(int i) {
    }

    @Override
    public void c(View view, float slideOffset) {
    }

    @Override
    public void d() {
    }
}
