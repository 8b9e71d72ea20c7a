/*
 * Drawer toggle bound to an activity, DrawerLayout and Toolbar that drives the superclass method e
 * with fixed values: 1 from a(), 0 from c() and d(). When flag e is set, a() and d() also call
 * HapticFeedback.perform, with g and f respectively.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerToggle extends androidx.appcompat.app.b {

    public final DrawerHelper host;

    public DrawerToggle(final DrawerHelper host,
                        final Activity activity,
                        final DrawerLayout drawerLayout,
                        final Toolbar toolbar) {
        super(activity, drawerLayout, toolbar);

        this.host = host;
    }

    @Override
    public final void a() {
        // Calls on host have no effect beyond a NullPointerException when host is null.
        this.host.getClass();
        this.e(1.0f);
        if (this.e) {
            HapticFeedback.perform(this.g);
        }
        return;
    }

    @Override
    public final void c(final View drawerView, final float slideOffset) {

        this.host.getClass();
        this.host.getClass();

        /* The slide offset is not used, so the indicator does not follow the drawer. */
        if (this.d) {
            // Clamping 0 into [0, 1] yields 0, so both branches pass 0.
            this.e(Math.min(1.0f, Math.max(0.0f, 0.0f)));
        } else {
            this.e(0.0f);
        }

        return;
    }

    @Override
    public final void d() {
        this.host.getClass();
        this.e(0.0f);
        if (this.e) {
            HapticFeedback.perform(this.f);
        }
        return;
    }

}
