package unnamed;

import android.view.View;

public final class ClickDispatcher implements k01<bd0> {
    public final kx helper;

    public ClickDispatcher(kx drawerHelper) {
        helper = drawerHelper;
    }

    public boolean a(View v, md0 item, int position) {
        final bd0 drawerItem = (bd0) item;
        boolean consumed = false;
        // helper.d() runs for a null item, for an item that is not an fi1, or when a() returns
        // true.
        if (drawerItem == null || !(drawerItem instanceof fi1) || drawerItem.a()) {
            helper.d();
        }
        // Let the item click listener consume the click
        cx.a onPostClickListener = helper.K;
        if (onPostClickListener != null) {
            consumed = onPostClickListener.a(v, drawerItem);
        }

        // fd0 items get e() whether or not the click was consumed.
        if (drawerItem instanceof fd0) {
            drawerItem.e();
        }
        // helper.a() runs only when no post-click listener exists or the listener returned false.
        if (!consumed) {
            helper.a();
        }
        return consumed;
    }
}
