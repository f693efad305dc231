package app.backup;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** For the tests that start the browser host as the launcher. */
public final class BrowserTestSupport {
    private BrowserTestSupport() {
    }

    /** Onboarding done as the app stores it (EULA accepted, free plan chosen): no onboarding replaces the launcher. */
    public static void finishOnboarding() {
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
    }

    /** The intent Android starts the launcher with. */
    public static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }
}
