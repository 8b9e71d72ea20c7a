/*
 * When its bottom sheet dialog is shown, resizes the sheet container to the full display height
 * and expands it. The fragment is used only to reach its activity's window manager for the display
 * metrics.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.android.material.R;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    public final DictionaryDialog fragment;

    public BottomSheetShowListener(DictionaryDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The container is looked up by the Material library's bottom sheet id; if it is absent,
        // nothing is changed.
        FrameLayout frameLayout = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        if (frameLayout != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(frameLayout);

            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // requireActivity throws if the fragment is not attached to an activity when the
            // dialog is shown.
            fragment.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            if (layoutParams != null) {
                layoutParams.height = height;
            }
            frameLayout.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
