/*
 * Implements each ey1.d callback with an empty body, so a subclass overrides only those it needs.
 */
package unnamed;

public class NoOpListener implements ey1.d {
    @Override
    public void a(ey1 transition) {
    }

    @Override
    public void b() {
    }

    @Override
    public void c(ey1 transition) {
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }
}
