package unnamed;

import android.app.Activity;

import com.lapism.searchview.widget.SearchView;

/**
 * The search bar's logo (back arrow) closes the screen.
 */
public final class LogoClickListener implements SearchView.OnLogoClickListener {
    public final Activity activity;

    public LogoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogoClick() {
        activity.onBackPressed();
    }
}
