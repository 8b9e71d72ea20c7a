/*
 * Intro page 3: a fragment whose view is just the inflated page-three layout. Because attachToRoot
 * is false, the view is attached later by its host and not by the inflater.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.valrito.noorreader.R;

/**
 * Page 3 of the intro.
 */
public class IntroLastPageFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_intro_page3, viewGroup, false);
    }
}
