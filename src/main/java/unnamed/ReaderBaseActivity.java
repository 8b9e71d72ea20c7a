package unnamed;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.view.LoadingMaster;

/**
 * Base of the two readers: the layout's R.id.toolbar becomes the action bar, a loading overlay
 * lies over the page, and the toolbar can lie over the page under the status bar.
 */
public abstract class ReaderBaseActivity extends BaseDrawerActivity {
    private LoadingMaster loadingMaster;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
            setToolbar(toolbar);
    }

    /** Created on first use, over the whole content. */
    public LoadingMaster getLoadingMaster() {
        if (loadingMaster == null) {
            loadingMaster = new LoadingMaster(this);
            addContentView(loadingMaster, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingMaster.showContent();
        }
        return loadingMaster;
    }

    /** Pads the toolbar's top by the status bar's height. */
    public void addPaddingToToolBar() {
        Toolbar toolbar = getToolbar();
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (toolbar != null && id > 0)
            toolbar.setPadding(toolbar.getPaddingLeft(), getResources().getDimensionPixelSize(id),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /** Over the page the toolbar is see-through; otherwise it has the app bar's colour. */
    public void setToolbarOverlay(boolean overlay) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null)
            toolbar.setBackgroundColor(overlay ? Color.TRANSPARENT : ContextCompat.getColor(this, R.color.primary_color));
    }
}
