/*
 * Asks a preference to refresh itself through notifyChanged, provided it is non-null and
 * implements PreferencesFragment.Changeable.
 */
package app.backup;

import androidx.preference.Preference;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.PreferencesFragment;

public final class PreferenceUtils {
    public static void notifyPreferenceChanged(Preference preference) {
        if (preference == null) return;

        // Any other type fails a debug check tagged with the preference key and is skipped.
        if (!Debug.check(preference instanceof PreferencesFragment.Changeable, preference.getKey())) return;

        PreferencesFragment.Changeable chp = (PreferencesFragment.Changeable) preference;
        chp.notifyChanged();
    }
}
