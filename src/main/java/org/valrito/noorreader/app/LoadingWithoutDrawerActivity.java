/*
 * Wraps each screen's content in a LoadingMaster, without a drawer. Each setContentView call
 * builds a fresh LoadingMaster, registers this activity as its retry listener, places it in the
 * base content frame, and then hands it the real content.
 */
package org.valrito.noorreader.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.valrito.noorreader.view.LoadingMaster;

/**
 * base activity without drawer whose content is shown inside a loading view.
 **/
public class LoadingWithoutDrawerActivity extends ReaderActivity implements LoadingMaster.RetryListener {

    private LoadingMaster loadingMaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initLoadingMaster() {
        loadingMaster = new LoadingMaster(this);
        loadingMaster.setOnRetryListener(this);

        // super places the LoadingMaster in the base content frame under the toolbar.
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
        // Only the resource and plain-view forms are supported; this form always throws.
        throw new UnsupportedOperationException("this method is not supported in loading reader activity!");
    }

    /**
     * Returns null until the first setContentView call, and each later call replaces the instance.
     */
    public LoadingMaster getLoadingMaster() {
        return loadingMaster;
    }

    /**
     * Empty hook that subclasses override to reload when the LoadingMaster reports a retry.
     */
    @Override
    public void onRetry() {

    }
}
