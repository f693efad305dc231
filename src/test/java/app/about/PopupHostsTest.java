package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.backup.BrowserTestSupport;
import app.core2.BaseApplication;
import app.dialogs.promo.PromoPrefs;
import app.eula.EulaUtils;
import app.ui.compat.dialog.ConfirmCheckBoxDialog;

/** The popup hosts that the browser's popup queue shows one after another (job 42). */
@RunWith(RobolectricTestRunner.class)
public class PopupHostsTest {
    @Before
    public void acceptEula() {
        BrowserTestSupport.finishOnboarding();
        EulaUtils.accept();
    }

    /** BaseApplication keeps the first application it sees; each test's own one takes its place. */
    @After
    public void forgetTheApplication() {
        BaseApplication.instance = null;
    }

    @Test
    public void activityPopupClosesWhenItsActivityResumes_dialogHostsCloseWithTheirDialogs() {
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup();
        NorveTroBrowserWithDrawer a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        // the start's own offer (the trial) is closed as a user would
        Dialog startOffer = ShadowDialog.getLatestDialog();
        if (startOffer != null)
            startOffer.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(a.currentTask), a.taskRunning);

        // back from the premium screen (request 1030), as Android delivers it: the result, then the resume.
        // The popup asks for the full-screen offer and stays until the browser comes back from it.
        c.pause();
        a.onActivityResult(1030, Activity.RESULT_CANCELED, null);
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(a.currentTask), a.currentTask instanceof ActivityPopup);
        assertTrue(a.taskRunning);
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("closed when the browser resumed", a.taskRunning);

        // a plain dialog, then a dialog fragment: each is shown when its turn comes and closing it lets the next one on
        ConfirmCheckBoxDialog plain = new ConfirmCheckBoxDialog(a, 0, R.string.notification_payment_recovered2, R.string.ok, 0);
        MdPromoDialog promo = new MdPromoDialog(false, new PromoPrefs());
        a.enqueue(new DialogHost(plain));
        a.enqueue(new FragmentDialogHost(promo, "PromoMdDialog"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plain.isShowing());
        assertNull(promo.getDialog());

        plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plain.isShowing());
        assertTrue(a.currentTask instanceof FragmentDialogHost);
        assertSame(promo, a.getSupportFragmentManager().findFragmentByTag("PromoMdDialog"));
        Dialog shown = promo.getDialog();
        assertTrue(shown.isShowing());
        assertSame(shown, ShadowDialog.getLatestDialog());

        shown.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertFalse("the queue is empty again", a.taskRunning);
        assertEquals(0, a.pendingTasks.size());
    }

    /** The promo dialog shown with its checkbox, the browser re-created as on a rotation: the dialog comes back with its checkbox. */
    @Test
    public void promoDialogComesBackAfterARotation() {
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog startOffer = ShadowDialog.getLatestDialog();
        if (startOffer != null)
            startOffer.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().enqueue(new FragmentDialogHost(new MdPromoDialog(true, new PromoPrefs()), "PromoMdDialog"));
        shadowOf(Looper.getMainLooper()).idle();

        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog back = ((MdPromoDialog) c.get().getSupportFragmentManager().findFragmentByTag("PromoMdDialog")).getDialog();
        assertTrue(back.isShowing());
        assertEquals(View.VISIBLE, back.findViewById(R.id.dont_show_checkbox).getVisibility());
    }
}
