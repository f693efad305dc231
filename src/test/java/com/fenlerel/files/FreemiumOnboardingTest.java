/*
 * Walks the onboarding activity through its freemium step. After the EULA is accepted and marked
 * shown, and a full-screen ad id is pushed into TagManager, shouldShowOnboarding holds and the
 * placeholder holds a FreemiumFragment. Tapping remove starts GoPremiumFCSubscriptions while
 * onboarding stays open. Tapping continue records the freemium choice, finishes with RESULT_OK and
 * makes shouldShowOnboarding false.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumFCSubscriptions;
import com.fenlerel.files.onboarding.FreemiumFragment;
import com.fenlerel.files.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.eula.EulaUtils;
import app.prinevan.FileHelpers;
import app.tags.TagManager;

/**
 * Onboarding's freemium step (job 2): with the EULA accepted and ads in the remote config, a free user
 * is asked to remove the ads or go on with them; remove opens the premium screen, go on ends the onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class FreemiumOnboardingTest {

    @Test
    public void freeUserChoosesBetweenRemovingAdsAndGoingOnWithThem() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        // The ad id must be pushed before the activity is built, so the onboarding check sees ads
        // in the remote config; the test never reads the value back.
        TagManager.pushString("admobIdFullScreen", "ca-app-pub-3940256099942544/1033173712");
        assertTrue(OnBoardingActivity.shouldShowOnboarding());

        OnBoardingActivity o = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment list is the failure message, naming what was shown instead.
        assertTrue(String.valueOf(o.getSupportFragmentManager().getFragments()),
                o.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof FreemiumFragment);
        TextView remove = o.findViewById(R.id.remove_ads_btn);
        assertEquals(o.getString(R.string.remove_ads), remove.getText().toString());

        remove.performClick();
        // The premium screen is started on top while onboarding is not finished, so the user can
        // still come back and go on with ads.
        Intent premium = shadowOf(o).getNextStartedActivity();
        assertEquals(GoPremiumFCSubscriptions.class.getName(), premium.getComponent().getClassName());
        assertFalse(o.isFinishing());

        o.findViewById(R.id.continue_with_ads_btn).performClick();
        // Continue stores the freemium choice, and the last assert shows onboarding is no longer
        // due once that choice is made.
        assertTrue(FileHelpers.hasChosenFreemium());
        assertTrue(o.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertFalse(OnBoardingActivity.shouldShowOnboarding());
    }
}
