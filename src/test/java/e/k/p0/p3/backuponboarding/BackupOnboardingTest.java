package e.k.p0.p3.backuponboarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.GoPremium.GoPremiumCardTest;
import com.fenlerel.libfilemng.BackupConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import account.settings.dialogs.SignInDialogsTest;
import agitation.AgitationBarView;
import app.backup.BackupManager;
import app.backup.BrowserTestSupport;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import connect.login.ConnectConfig;
import prefs.sync.PrefsUtil;

/**
 * Backup onboarding: the remote-config tag keepYourMemoriesWearOutTimer decides whether the home bar offers it
 * (absent: never, 0: always, N: not for N days after it was shown); shown, it opens the onboarding dialog, whose
 * button turns backup on for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupOnboardingTest {

    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void wearOutTagGatesTheOnboardingAndItsButtonTurnsBackupOn() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        connect.emailAccount("ann@example.com");
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        BrowserTestSupport.finishOnboarding();
        // the vault tile's hint, which Home's bar shows a free user first, was shown on an earlier start
        PrefsUtil.getPrefs("showcase_internal").edit().putBoolean("hasShot3", true).commit();
        EulaUtils.accept();
        synchronized (BackupManager.INSTANCE) {
            // a fresh install's configuration (backup off): the manager is one object for the whole test run
            BackupManager.INSTANCE.config = new BackupConfig();
        }
        // the welcome card the bar shows a signed-in user first was closed on an earlier start
        PrefsUtil.getPrefs("auto_sign_in_prefs").edit().putBoolean("welcome_badge_shown", true).commit();
        // the tag as the app's config override file gives it (keys are lower case there)
        ConnectConfig.overrideProperties.setProperty("agitateenabled", "true");
        ConnectConfig.overrideProperties.setProperty("keepyourmemorieswearouttimer", "0");
        NorveTroBrowserWithDrawer home = GoPremiumCardTest.start().get();

        // the home bar picks the onboarding and shows its dialog
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d instanceof BackupOnboardingDialog && d.isShowing());
        BackupAgitationItem item = null;
        for (AgitationBarView v : home.browserController.items)
            if (v instanceof BackupAgitationItem) item = (BackupAgitationItem) v;
        assertFalse(BackupManager.INSTANCE.isBackUpOn());
        ConnectConfig.overrideProperties.setProperty("keepyourmemorieswearouttimer", "1");
        assertFalse("shown a moment ago: worn out for a day", item.isValidForAgitationBar());
        ConnectConfig.overrideProperties.remove("keepyourmemorieswearouttimer");
        assertFalse("no tag, no onboarding", item.isValidForAgitationBar());
        SignInDialogsTest.assertShown(d.getWindow().getDecorView(), R.id.close, R.id.backup_onboarding_btn, R.id.backup_on_wifi_only);

        d.findViewById(R.id.backup_onboarding_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue("the button turns backup on", BackupManager.INSTANCE.isBackUpOn());
    }
}
