/*
 * Runs the sign-in against the rule's test server and flips the backup switch, checking the status
 * code of this package's BackupManager after each step. It then expects a BackupCheckService start
 * to be recorded and the job to be running. The order matters: the agreement is settled and the
 * browser launched before the first status read.
 */
package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenlerel.dorleria.backup.BackupCheckService;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.eula.EulaUtils;

/** Backup job control (job 28): its status follows sign-in and the backup switch, and the job starts the backup check. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobControlTest {
    /**
     * Each test gets its own rule instance, which supplies the server used by signIn and await
     * below.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void statusFollowsSignInAndSwitch_thenTheBackupCheckStarts() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // This BackupManager is the class in this package; the switch further down is set on
        // app.backup.BackupManager, a different class with the same simple name.
        BackupManager job = BackupManager.INSTANCE;
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        // The browser is built only after the agreement is accepted and marked shown. Draining the
        // main looper lets its posted start work run before the status is first read.
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("signed out", 2, job.getStatusCode(false));

        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // The test expects no error value back from signIn, then polls until the login service
        // reports signed in.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        ConnectServerRule.await(login::isSignedIn);
        // Once the user is signed in, the switch alone decides the code: it reads 2 while the
        // switch is off and 0 after it is turned on.
        app.backup.BackupManager.INSTANCE.setBackUpOn(false);
        assertEquals("backup switched off", 2, job.getStatusCode(false));

        app.backup.BackupManager.INSTANCE.setBackUpOn(true);
        assertEquals(0, job.getStatusCode(false));
        job.stopBackup();
        Intent check;
        // Each getNextStartedService call removes one recorded start, so this loop skips other
        // services. It stops at the first BackupCheckService start, or at null when none is left.
        do {
            check = shadowOf(application).getNextStartedService();
        } while (check != null && !BackupCheckService.class.getName().equals(check.getComponent().getClassName()));
        assertNotNull("the backup check is started", check);
        assertTrue(job.isRunning());
    }
}
