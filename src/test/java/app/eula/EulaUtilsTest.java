/*
 * Checks the end-user-agreement gate from both sides: a fresh install must show the agreement, and
 * accepting it must record acceptance. The first test clears the stored acceptance, opens the
 * onboarding screen, and checks its accept button and its two-link terms text. It then clicks
 * accept and checks that the agreement is recorded with a positive agree time. The second test
 * calls the accept call directly over a pre-seeded synced agree time. It checks that the synced
 * time is kept and that the separate GDPR-dialog flag is set.
 */
package app.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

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
        // Emptying the acceptance preferences makes each assertion below start from a
        // never-accepted state, whatever an earlier test in the process stored.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit().clear().commit();
        assertTrue(EulaUtils.needsAcceptance());
        assertTrue(EulaUtils.shouldShowEula());
        assertTrue(OnBoardingActivity.shouldShowOnboarding());

        OnBoardingActivity a = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // The activity posts part of its setup to the main looper, so the views are only final
        // after the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        // Two layouts are accepted here: one with a start button, the other with a continue
        // button; both must read as the continue label.
        View accept = a.findViewById(R.id.button_start);
        if (accept == null)
            accept = a.findViewById(R.id.continue_btn);
        assertNotNull("an accept button on the first onboarding screen", accept);
        assertEquals(a.getString(R.string.continue_btn), ((TextView) accept).getText().toString());
        TextView terms = a.findViewById(R.id.eula_privacy_policies);
        // The displayed terms text must contain no '>' character.
        assertFalse(terms.getText().toString().contains(">"));
        // The two URL spans are the only link targets counted; a third link or a plain-text terms
        // line fails this.
        assertEquals("links to the terms and the privacy policy", 2,
                ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class).length);
        assertNotEquals(OnBoardingActivity.class.getName(), a.getTitle().toString());
        assertFalse(EulaUtils.isAccepted());

        // The click handler's work is queued on the main looper, so the queue is idled before the
        // acceptance state is read back.
        accept.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(EulaUtils.isAccepted());
        assertFalse(EulaUtils.needsAcceptance());
        assertFalse(EulaUtils.shouldShowEula());
        assertTrue(EulaUtils.getAgreeTime() > 0);
        // then the feature pages, with one button that leads through them
        if (accept.getId() == R.id.button_start) {
            assertFalse("the terms and their button are gone", accept.isShown());
            assertTrue(a.findViewById(R.id.btn_next).isShown());
        }
    }

    @Test
    public void acceptKeepsTheFirstSyncedAgreeTimeAndMarksTheGdprDialogShown() {
        // A synced agree time of 1000 simulates an acceptance already made on another device
        // before this one accepts.
        ConnectPrefs.getSyncedPrefs("com.fenlerel.office.EULAconfirmed.msc").edit().putLong("agree_time", 1000L).commit();

        EulaUtils.accept();

        assertTrue(EulaUtils.isAccepted());
        // Accepting keeps the earlier synced time of 1000 rather than overwriting it, while the
        // local agree time is set to the current clock, which is far above 1000.
        assertEquals(1000L, EulaUtils.getAgreeTimeMsc());
        assertTrue(EulaUtils.getAgreeTime() > 1000L);
        assertTrue(PrefsUtil.getPrefs("gdpr_update_dialog").getBoolean("gdpr_update_dialog_displayed", false));
    }
}
