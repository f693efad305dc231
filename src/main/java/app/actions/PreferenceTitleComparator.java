/*
 * Orders settings items by key using String.compareTo, which compares case-sensitively by UTF-16
 * code unit. Example: "Backup" sorts before "apps" because 'B' (66) is less than 'a' (97).
 */
package app.actions;

import com.fenlerel.libfilemng.PreferencesFragment;

import java.util.Comparator;

public final class PreferenceTitleComparator implements Comparator {

    public static final PreferenceTitleComparator INSTANCE = new PreferenceTitleComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        PreferencesFragment.SettingsItem item1 = (PreferencesFragment.SettingsItem) obj;
        PreferencesFragment.SettingsItem item2 = (PreferencesFragment.SettingsItem) obj2;
        // Arguments that are not SettingsItem throw ClassCastException, and a null key on the
        // first item throws NullPointerException.
        return item1.key.compareTo(item2.key);
    }

}
