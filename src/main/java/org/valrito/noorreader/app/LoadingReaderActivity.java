/*
 * Wraps each screen's content in a LoadingMaster inside the drawer layout. Each setContentView
 * call builds a fresh LoadingMaster, registers this activity as its retry listener, installs it
 * through the drawer activity's setContentView, and then hands it the real content.
 */
package org.valrito.noorreader.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.valrito.noorreader.view.LoadingMaster;

/**
 * base activity with drawer whose content is shown inside a loading view.
 **/
public class LoadingReaderActivity extends ReaderDrawerActivity implements LoadingMaster.RetryListener {

    private LoadingMaster loadingMaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initLoadingMaster() {
        loadingMaster = new LoadingMaster(this);
        loadingMaster.setOnRetryListener(this);

        super.setContentView(loadingMaster);
    }

    @Override
    public void setContentView(int resId) {
        initLoadingMaster();
        loadingMaster.setContentView(resId);
    }

    @Override
    public void setContentView(View view) {
        initLoadingMaster();
        loadingMaster.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Only the resource and plain-view forms go through the LoadingMaster; this form always
        // throws UnsupportedOperationException.
        throw new UnsupportedOperationException("this method is not supported in loading reader activity!");
    }

    /**
     * Returns null until the first setContentView call, and each later call replaces the instance.
     */
    public LoadingMaster getLoadingMaster() {
        return loadingMaster;
    }

    /**
     * Empty by default; subclasses override it to react when the LoadingMaster triggers a retry.
     */
    @Override
    public void onRetry() {
    }
}
