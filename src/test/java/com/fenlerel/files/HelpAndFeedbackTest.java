/*
 * Launches the browser from its launch intent, moves it to the help-and-feedback page and checks
 * that the help and about items are in its preference list. It then follows the about item into
 * its dialog. The dialog's EULA row must start a VIEW of the EULA address. Its libraries row must
 * open a second dialog whose page names OkHttp and its license. The main looper is idled after
 * each step that posts work, because navigation and dialogs complete on it.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.Preference;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.about.AboutDialog;
import app.about.LibrariesDialog;
import app.accounts.files.FileEntry;
import app.eula.EulaUtils;

/** Help and feedback (job 8) and the about box it opens (job 9). */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

    @Test
    public void helpScreenListsItsItems_aboutOpensTheAboutBoxWhoseRowsOpenTheTermsAndTheLibrariesPage() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, LauncherStartTest.launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // openUri with only the URI switches the shown fragment. The idle runs the fragment
        // transaction before getCurrentFragment is read.
        a.openUri(FileEntry.helpFeedbackUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(a.getCurrentFragment()), a.getCurrentFragment() instanceof HelpAndFeedback);
        HelpAndFeedback h = (HelpAndFeedback) a.getCurrentFragment();
        assertTrue(SettingsOpenTest.has(h.getPreferenceScreen(), a.getString(R.string.help_menu)));
        assertTrue(SettingsOpenTest.has(h.getPreferenceScreen(), a.getString(R.string.about_menu)));

        // a browser is installed: the about box offers its links
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Registers a match for exactly this intent, a VIEW of a bare https URI, pointing at the
        // made-up browser entry.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);

        // The about item is found by its key "17". Its title is then checked, so a key that lands
        // on another item fails here.
        Preference about = h.getPreferenceScreen().findPreference("17");
        assertEquals(a.getString(R.string.about_menu), String.valueOf(about.getTitle()));
        about.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d instanceof AboutDialog);
        assertTrue(d.isShowing());

        // Drains the activities started earlier, so the next read returns only what the EULA row
        // starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // what the start opened before
        }
        d.findViewById(R.id.eula).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertNotNull("the EULA row opens the terms", terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms open as a plain VIEW of the address EulaUtils gives, so any handler of that
        // URI shows them.
        assertEquals(EulaUtils.getEulaUri(), terms.getData());

        d.findViewById(R.id.libraries_used).performClick();
        // The libraries dialog appears only after the looper runs, so it is idled before the
        // latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog libraries = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(libraries), libraries instanceof LibrariesDialog);
        assertTrue("shown only when its page could be read", libraries.isShowing());
        String page = ((TextView) libraries.findViewById(R.id.doc_view)).getText().toString();
        // The page must name both a listed library and its license; the whole page text is the
        // failure message.
        assertTrue(page, page.contains("OkHttp") && page.contains("Apache License 2.0"));
    }
}
