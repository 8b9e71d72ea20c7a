package unnamed;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A preference fragment that also finds preferences by the string resource of their key.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    public <T extends Preference> T findPreference(int keyResId) {
        return findPreference(getString(keyResId));
    }
}
