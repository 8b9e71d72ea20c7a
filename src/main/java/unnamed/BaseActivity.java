package unnamed;

import android.view.View;

import org.valrito.noorreader.view.LoadingMaster;

/**
 * An activity without drawer whose content, under the toolbar, sits in a loading view that shows
 * loading, failure (with retry) or the content. The content shows once set, unless the screen then
 * asks for the loading or failure panel.
 */
public class BaseActivity extends ToolbarActivity implements LoadingMaster.RetryListener {

    private LoadingMaster loadingMaster;

    private void initLoadingMaster() {
        loadingMaster = new LoadingMaster(this);
        loadingMaster.setOnRetryListener(this);
        super.setContentView(loadingMaster);
    }

    @Override
    public void setContentView(int layoutResID) {
        initLoadingMaster();
        loadingMaster.setContentView(layoutResID);
        loadingMaster.showContent();
    }

    @Override
    public void setContentView(View view) {
        initLoadingMaster();
        loadingMaster.setContentView(view);
        loadingMaster.showContent();
    }

    /**
     * Made here when a screen shows loading before it sets its content (as the PDF sample does).
     */
    public LoadingMaster getLoadingMaster() {
        if (loadingMaster == null)
            initLoadingMaster();
        return loadingMaster;
    }

    /**
     * Retrying after a failure starts the screen again, unless a subclass reloads by itself.
     */
    @Override
    public void onRetry() {
        recreate();
    }
}
