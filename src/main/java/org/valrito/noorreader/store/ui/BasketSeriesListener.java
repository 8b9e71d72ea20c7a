/*
 * Reacts to a finished loader by reading the package info from the loader itself rather than from
 * the delivered result. It hands that info to the owning basket series fragment, which then
 * redraws its bottom bar.
 */
package org.valrito.noorreader.store.ui;

import androidx.annotation.Nullable;

import unnamed.BasketDetailsSeriesSource;
import unnamed.DataSource;
import androidx.loader.content.Loader;
import unnamed.BookPackage;

public final class BasketSeriesListener implements Loader.OnLoadCompleteListener {

    public BasketSeriesListener(BasketSeriesFragment basketSeriesFragment) {
        this.fragment = basketSeriesFragment;
    }

    @Override
    public final void onLoadComplete(@Nullable Loader host, @Nullable Object obj) {
        final DataSource dataSource = (DataSource) obj;
        // The host is cast to BasketDetailsSeriesSource, so this listener works only on that
        // loader type; any other loader throws ClassCastException here.
        final BookPackage professional = ((BasketDetailsSeriesSource) host).packageInfo;
        // With no package info, the fragment keeps its previous series and its bottom bar is not
        // refreshed.
        if (professional != null) {
            final BasketSeriesFragment basketSeriesFragment = this.fragment;
            basketSeriesFragment.series = professional;
            basketSeriesFragment.refreshBottomBar();
        }
    }

    public final BasketSeriesFragment fragment;
}
