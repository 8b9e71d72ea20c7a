/*
 * Fragment that shows the first intro page layout; its other lifecycle overrides only call through
 * to the superclass.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.valrito.noorreader.R;

public class IntroPageFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With a null root, the layout root's layout_* attributes are not resolved against a
        // parent here.
        return layoutInflater.inflate(R.layout.fragment_intro_page1, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
