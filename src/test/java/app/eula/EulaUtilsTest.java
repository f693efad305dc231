package app.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.files.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.sync.ConnectPrefs;
import prefs.sync.PrefsUtil;

/** The EULA gate: the onboarding screen asks for acceptance; accepting opens the app for good. */
@RunWith(RobolectricTestRunner.class)
public class EulaUtilsTest {

    @Test
    public void onboardingShowsTheEulaAndItsButtonAcceptsIt() {
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit().clear().commit();
        assertTrue(EulaUtils.needsAcceptance());
        assertTrue(EulaUtils.shouldShowEula());
        assertTrue(OnBoardingActivity.shouldShowOnboarding());

        OnBoardingActivity a = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View accept = a.findViewById(R.id.button_start);
        if (accept == null)
            accept = a.findViewById(R.id.continue_btn);
        assertNotNull("an accept button on the first onboarding screen", accept);
        assertFalse(EulaUtils.isAccepted());

        accept.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(EulaUtils.isAccepted());
        assertFalse(EulaUtils.needsAcceptance());
        assertFalse(EulaUtils.shouldShowEula());
        assertTrue(EulaUtils.getAgreeTime() > 0);
    }

    @Test
    public void acceptKeepsTheFirstSyncedAgreeTimeAndMarksTheGdprDialogShown() {
        ConnectPrefs.getSyncedPrefs("com.fenlerel.office.EULAconfirmed.msc").edit().putLong("agree_time", 1000L).commit();

        EulaUtils.accept();

        assertTrue(EulaUtils.isAccepted());
        assertEquals(1000L, EulaUtils.getAgreeTimeMsc());
        assertTrue(EulaUtils.getAgreeTime() > 1000L);
        assertTrue(PrefsUtil.getPrefs("gdpr_update_dialog").getBoolean("gdpr_update_dialog_displayed", false));
    }
}
