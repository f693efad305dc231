/*
 * Reschedules a sync check for one named preference file on each change to it, so the debounce in
 * ConnectPrefs.scheduleSync can merge quick edits.
 */
package prefs.sync;

import android.content.SharedPreferences;

@SuppressWarnings("WeakerAccess")
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final String prefsName;
    public final SharedPreferences prefs;

    public PrefsChangeListener(String prefsName, SharedPreferences prefs) {
        this.prefsName = prefsName;
        this.prefs = prefs;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String message = "checkStatus changed:" + prefsName + "." + key + " = " + prefs.getAll().get(key);
        ConnectPrefs.scheduleSync(prefs, prefsName);
    }
}
