/*
 * Starts the main browser activity as the system launcher or a content pick would and checks what
 * it starts next. Three static helpers are also used by other tests. One builds the launch intent,
 * one searches fragments through nested managers, and one resolves an intent's component to its
 * real activity class, following an alias to its target.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.files.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The launcher as Android starts it: first run, the picker hand-over, the onboarding result. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    /**
     * Returns null when the package has no MAIN/LAUNCHER activity; the first test asserts that one
     * exists.
     */
    static Intent launch() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Depth-first search: each fragment is tested before its children. Only added fragments are
     * searched into, since their child managers are the ones in use. Returns the first match, or
     * null when none is found.
     */
    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f))
                return f;
            if (f.isAdded()) {
                Fragment inner = find(f.getChildFragmentManager(), type);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    @Test
    public void firstRunShowsTheHomeAndAsksForOnboarding_cancelClosesTheApp() {
        Intent intent = launch();
        assertNotNull("a MAIN/LAUNCHER activity", intent);
        assertEquals(NorveTroBrowserWithDrawer.class.getName(), resolve(intent));
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertNotNull("home screen", find(a.getSupportFragmentManager(), MelveTorFragment.class));

        ShadowActivity.IntentForResult onboarding = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(onboarding);
        assertEquals(OnBoardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        // The onboarding request code is pinned at 4. The result below is sent back with the same
        // intent the browser started.
        assertEquals(4, onboarding.requestCode);

        // Cancelling onboarding is delivered as RESULT_CANCELED, which must finish the browser.
        shadowOf(a).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null);
        assertTrue("leaving the onboarding leaves the app", a.isFinishing());
    }

    @Test
    public void getContentGoesToTheSaverWhichAnswersTheCaller() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClassName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class.getName());
        // finished in onCreate: Android neither starts nor resumes it
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, pick).create().get();
        // Only create() is run. The activity finishes in onCreate after handing the pick to the
        // saver.
        assertTrue(a.isFinishing());
        Intent forwarded = shadowOf(a).getNextStartedActivity();
        assertEquals(NorveTroSaver.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(Intent.ACTION_GET_CONTENT, forwarded.getAction());
        assertEquals("image/*", forwarded.getType());
        // FLAG_ACTIVITY_FORWARD_RESULT passes the saver's answer to the app that asked, not to the
        // finished browser.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    static String resolve(Intent intent) {
        try {
            android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            // An activity alias names its real class in targetActivity, while a plain activity has
            // null there and is named by name. For example, an alias of NorveTroBrowserWithDrawer
            // resolves to that class's name.
            return info.targetActivity != null ? info.targetActivity : info.name;
        } catch (Exception e) {
            // A component the package manager cannot find becomes a test failure rather than a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
