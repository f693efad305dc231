package e.k.p0.p3.backuponboarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.BackupConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import account.settings.dialogs.SignInDialogsTest;
import agitation.AgitationBarController;
import agitation.AgitationBarView;
import app.backup.BackupManager;
import app.backup.BrowserTestSupport;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import connect.login.ConnectConfig;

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
        synchronized (BackupManager.INSTANCE) {
            // a fresh install's configuration (backup off): the manager is one object for the whole test run
            BackupManager.INSTANCE.config = new BackupConfig();
        }
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AgitationBarController bar = home.browserController;
        assertNotNull("the launcher builds the bar", bar);
        BackupAgitationItem item = null;
        for (AgitationBarView v : bar.items)
            if (v instanceof BackupAgitationItem) item = (BackupAgitationItem) v;
        assertNotNull("a signed-in user's bar holds the backup onboarding", item);
        assertFalse(BackupManager.INSTANCE.isBackUpOn());

        // the tag as the app's config override file gives it (keys are lower case there)
        assertFalse("no tag, no onboarding", item.isValidForAgitationBar());
        ConnectConfig.overrideProperties.setProperty("keepyourmemorieswearouttimer", "0");
        assertTrue(item.isValidForAgitationBar());

        item.onShow();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d instanceof BackupOnboardingDialog && d.isShowing());
        ConnectConfig.overrideProperties.setProperty("keepyourmemorieswearouttimer", "1");
        assertFalse("shown a moment ago: worn out for a day", item.isValidForAgitationBar());
        SignInDialogsTest.assertShown(d.getWindow().getDecorView(), R.id.close, R.id.backup_onboarding_btn, R.id.backup_on_wifi_only);

        d.findViewById(R.id.backup_onboarding_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue("the button turns backup on", BackupManager.INSTANCE.isBackUpOn());
    }
}
