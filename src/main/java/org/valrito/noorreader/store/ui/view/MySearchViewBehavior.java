package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Coordinator Layout working behavior for Search View
 */
public class MySearchViewBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Only AppBarLayout dependencies are handled; the child must be a SearchViewEx or the casts
     * below fail.
     */
    public MySearchViewBehavior() {
    }

    public MySearchViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        SearchViewEx searchView = (SearchViewEx) child;
        boolean handled = false;

        if(dependency instanceof AppBarLayout){
            // Copy the App-Bar's elevation
            ViewCompat.setElevation(searchView, ViewCompat.getElevation(dependency));

            // Also make sure that the Search-View appears
            // above the App-Bar
            float appBarElevation = ViewCompat.getZ(dependency) + 1.0F;
            // Elevation only exists from API 21 (Lollipop), so older devices skip raising the
            // search view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setZ(searchView, appBarElevation);
            }

            // Returning true for app bars tells the coordinator that this dependency is handled.
            handled = true;
        }

        return handled;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        SearchViewEx searchView = (SearchViewEx) child;
        boolean handled = false;

        if(dependency instanceof AppBarLayout){
            // Position the search-view at the same top position of
            // the App-Bar. This need to listen for changes in the
            // top-position since the App-Bar can be collapsed/expanded/etc
            searchView.setTranslationY(dependency.getY());
            handled = true;
        }

        return handled;
    }

}
