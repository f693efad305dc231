/*
 * Posts the another-user payment notice to the app's main handler while a home activity is up,
 * then checks the confirm dialog it produces: the message formatted with the given account, a
 * hidden check box, and OK closing the dialog. Each post is followed by idling the main looper,
 * which is what lets the posted runnable build and show the dialog. The last step posts the same
 * notice again and requires the latest dialog to still be the first one, so no second dialog was
 * created.
 */
package app.ui.compat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.billing.purchase.AnotherUserPaymentDialog;
import app.core2.BaseApplication;

/**
 * The confirm dialog as the purchase check posts it when the payment belongs to another user:
 * title, message naming that user, no check box, OK closes it; it is shown only once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmCheckBoxDialogTest {
    @Test
    public void paymentOfAnotherUserIsToldOnce() {
        Activity a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        // Drains the work queued during activity setup before the notice is posted.
        shadowOf(Looper.getMainLooper()).idle();
        BaseApplication.mainHandler.post(new AnotherUserPaymentDialog("bob@example.com"));
        shadowOf(Looper.getMainLooper()).idle();

        ConfirmCheckBoxDialog d = (ConfirmCheckBoxDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.payment_already_exists_for_another_user_message2, "bob@example.com"),
                ((TextView) d.contentView.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, d.getCheckBox().getVisibility());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());

        BaseApplication.mainHandler.post(new AnotherUserPaymentDialog("bob@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(d, ShadowDialog.getLatestDialog());
    }
}
