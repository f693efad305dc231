/*
 * Checks that opening an archive after premium has ended shows the go-premium dialog and logs its
 * analytics event. A file opened while premium logs no hint. The license is then dropped and an
 * archive is opened on the same host activity. The test polls the logged Firebase events until the
 * hint event appears. The two helpers read the logged events and create small files under the
 * folder the browser was launched on.
 */
package com.fenlerel.monetization.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.accounts.files.FileEntry;
import app.backup.FileOpener;
import app.backup.UriOps;
import app.billing.purchase.FreeLicenseRule;
import app.billing.purchase.LicenseManager;

/**
 * The premium hint event (job 39): auto-convert came with the premium the user had when the app
 * first opened a file; after that premium ended, opening an archive shows the go-premium hint in
 * place of the conversion and tracks "premium_hint_shown" from the auto-convert source.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumHintTrackingTest {
    /**
     * Its static helpers are used below to grant yearly premium and to let time pass between
     * steps.
     */
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /**
     * Returns the first logged event whose text starts with the event name followed by a space, or
     * null if none has been logged yet. The trailing space keeps longer event names that share
     * this prefix from matching.
     */
    private static String hintEvent() {
        for (String e : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents())
            if (e.startsWith("premium_hint_shown "))
                return e;
        return null;
    }

    /**
     * Writes three bytes to a new file under dir and returns the app's entry for its file URI, so
     * openUri gets both a URI and an entry.
     */
    private static FileEntry file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return UriOps.getEntry(Uri.fromFile(f), null);
    }

    @Test
    public void archiveOpenedAfterPremiumEndedShowsAndTracksTheHint() throws Exception {
        // Premium has to be in place before the activity is built, because the first open must
        // count as an open while premium.
        FreeLicenseRule.grantYearlyPremium();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "open");
        // mkdirs returns false if the folder already exists, so this also asserts that the folder
        // is new.
        assertTrue(dir.mkdirs());
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        launch.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        NorveTroBrowserWithDrawer host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // a file opened while premium
        FileOpener.lastOpenTime = -9000L;
        FileEntry notes = file(dir, "notes.txt");
        host.openUri(notes.getUri(), notes, "notes.txt", null);
        FreeLicenseRule.idleSeconds(2);
        // The event itself is the failure message, so an unexpected hint shows up in the report.
        assertNull(hintEvent(), hintEvent());

        // the store finds the purchase no more
        LicenseManager.getInstance().unsetPremiumWithInApp(6, false);
        assertFalse(LicenseManager.getInstance().isPremium());

        // Reset again before the second open, so both opens start from the same last-open time.
        FileOpener.lastOpenTime = -9000L;
        FileEntry archive = file(dir, "pack.rar");
        host.openUri(archive.getUri(), archive, "pack.rar", null);
        // Polls at most 100 rounds: each round sleeps 50 ms of real time and idles one second, and
        // the loop stops as soon as the event is logged.
        for (int n = 0; n < 100 && hintEvent() == null; n++) {
            Thread.sleep(50);
            FreeLicenseRule.idleSeconds(1);
        }

        String event = hintEvent();
        // If the event is missing, the message lists every logged event to show what was tracked
        // instead.
        assertNotNull(String.valueOf(FirebaseAnalytics.getInstance(host).getLoggedEvents()), event);
        assertTrue(event, event.contains("source=" + PremiumTracking.Source.CONVERT_FILES_AUTO));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
    }
}
