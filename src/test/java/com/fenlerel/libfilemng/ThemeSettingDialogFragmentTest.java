/*
 * Marks the EULA accepted and shown, launches NorveTroBrowserWithDrawer, opens the settings URI
 * and finds the theme preference by its localized title. Clicking that preference shows the picker
 * under the tag themeSettings in the settings fragment's child manager. Clicking list row 1 must
 * set AppCompat's default night mode to MODE_NIGHT_YES and store the same value through
 * ThemeHelper.
 */
package com.fenlerel.libfilemng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.fenlerel.filemano.R;
import com.fenlerel.files.FileBrowserSettings;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.ThemeHelper;
import app.eula.EulaUtils;

/** Night-mode picker: the settings screen's theme item opens it; picking "dark" applies and stores night mode. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingDialogFragmentTest {

    /**
     * Searches depth first through nested groups and returns the first preference whose title
     * matches, or null if none does.
     */
    private static Preference find(PreferenceGroup g, String title) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            // String.valueOf makes an untitled preference compare as the text "null" rather than
            // throw.
            if (title.contentEquals(String.valueOf(p.getTitle())))
                return p;
            if (p instanceof PreferenceGroup) {
                Preference q = find((PreferenceGroup) p, title);
                if (q != null)
                    return q;
            }
        }
        return null;
    }

    @Test
    public void pickingDarkAppliesAndStoresNightMode() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().get();
        // Runs the work posted during launch before navigating.
        shadowOf(Looper.getMainLooper()).idle();
        a.openUri(FileEntry.settingsUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the settings URI is opened, the current fragment is expected to be the settings
        // screen.
        FileBrowserSettings settings = (FileBrowserSettings) a.getCurrentFragment();

        Preference theme = find(settings.getPreferenceScreen(), settings.getString(R.string.change_theme_menu));
        assertNotNull(theme);
        theme.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is shown in the settings fragment's child manager, not the activity's.
        ThemeSettingDialogFragment picker = (ThemeSettingDialogFragment) settings.getChildFragmentManager().findFragmentByTag("themeSettings");
        assertNotNull(picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        assertTrue(dialog.isShowing());

        ListView list = dialog.getListView();
        // performItemClick needs a row view, so the adapter builds the view for row 1, the dark
        // option, and its id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The stored setting is compared as an Integer holding the same constant.
        assertEquals(Integer.valueOf(AppCompatDelegate.MODE_NIGHT_YES), ThemeHelper.getDarkModeSetting());
    }
}
