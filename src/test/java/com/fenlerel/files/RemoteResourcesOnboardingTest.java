/*
 * Walks through the TV onboarding in three hand-overs. The browser, launched with a television UI
 * mode, starts onboarding for a result. The onboarding activity built from that intent shows the
 * remote-locations fragment, and its FTP row finishes with the FTP URI as data. Feeding that
 * result back to the browser must make FTP its current location.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.files.onboarding.RemoteResourcesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;

/** Onboarding's remote locations step (job 2): offered once on a TV; the location chosen there opens in the browser. */
@RunWith(RobolectricTestRunner.class)
public class RemoteResourcesOnboardingTest {

    @Test
    public void onTvTheOnboardingOffersRemoteLocations_theChosenOneOpens() {
        // TV mode is set first, before any onboarding state is read or the browser is built.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        BrowserTestSupport.finishOnboarding();
        // With the usual onboarding finished, onboarding must still be due because the remote step
        // is pending.
        assertTrue("the remote locations are still to be offered", OnBoardingActivity.shouldShowOnboarding());
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, LauncherStartTest.launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult onboarding = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());

        // The onboarding is built from the exact intent the browser started, so it sees the same
        // extras.
        OnBoardingActivity o = Robolectric.buildActivity(OnBoardingActivity.class, onboarding.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(o.getSupportFragmentManager().getFragments()),
                o.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof RemoteResourcesFragment);
        assertEquals(o.getString(R.string.menu_ftp), ((TextView) o.findViewById(R.id.ftp)).getText().toString());
        o.findViewById(R.id.ftp).performClick();
        assertTrue(o.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertEquals(FileEntry.ftpUri, shadowOf(o).getResultIntent().getData());
        // Once a location is chosen, the remote step is recorded as offered and will not come
        // back.
        assertFalse("offered once", RemoteResourcesFragment.shouldShowRemoteResources());

        // The onboarding's result intent is passed through unchanged, as the system would deliver
        // it.
        shadowOf(a).receiveResult(onboarding.intent, Activity.RESULT_OK, shadowOf(o).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        // currentLocation is read as a field; the FTP URI there shows the result was applied.
        assertEquals(FileEntry.ftpUri, a.currentLocation.uri);
    }
}
