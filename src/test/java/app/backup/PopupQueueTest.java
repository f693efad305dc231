/*
 * start() builds the host from the launcher intent and then idles the main looper repeatedly, so
 * queued popup steps get the chance to show. The test expects the GDPR dialog first, with
 * GdprDialogStep as the host's current task. After the positive button is clicked, it checks the
 * stored flag, a new current task and an empty pending queue. The test then resets ShadowDialog
 * and starts a second host, which must not show the GDPR dialog.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prefs.sync.PrefsUtil;

/**
 * The start-up popup queue: the GDPR update comes first; accepting it records the answer and lets
 * the queue go on, and the next start does not ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupQueueTest {
    @Before
    public void acceptEula() {
        BrowserTestSupport.finishOnboarding();
    }

    private static FileBrowserActivity start() throws Exception {
        FileBrowserActivity a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().get();
        // Twenty rounds of 10 ms sleep plus a looper idle.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @Test
    public void gdprUpdateFirstThenTheRestOfTheQueue() throws Exception {
        FileBrowserActivity a = start();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof GdprUpdateDialog);
        assertTrue(shown.isShowing());
        Popup gdprStep = a.currentTask;
        assertTrue(gdprStep instanceof GdprDialogStep);

        ((GdprUpdateDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        // Accepting stores this flag, which is what keeps a later start from asking again.
        assertTrue(PrefsUtil.getPrefs("gdpr_update_dialog").getBoolean("gdpr_update_dialog_displayed", false));
        assertNotSame(gdprStep, a.currentTask);
        // The queue is empty once the step after the GDPR dialog has become current.
        assertEquals(0, a.pendingTasks.size());

        // Clears the recorded dialogs, so getLatestDialog below reports only what the second start
        // shows.
        ShadowDialog.reset();
        start();
        Dialog again = ShadowDialog.getLatestDialog();
        // instanceof is false for null, so this also passes when the second start shows no dialog
        // at all.
        assertFalse(String.valueOf(again), again instanceof GdprUpdateDialog);
    }
}
