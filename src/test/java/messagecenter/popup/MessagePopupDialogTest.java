package messagecenter.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;
import com.fenlerel.office.fragment.msgcenter.MessageCenterControllerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.msgcenter.MessageCenter;

/**
 * The message-center popup (job 25) as MessageCenterAgitation adds it to an activity: it shows the
 * stored message, and "learn more" marks the message read and closes the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePopupDialogTest {

    @Test
    public void popupShowsTheMessageAndLearnMoreMarksItRead() {
        MessageCenterController center = (MessageCenterController) MessageCenter.createInstance();
        center.addMessage(MessageCenterControllerTest.message("m1"));
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Activity activity = controller.setup().get();

        MessagePopupDialog dialog = new MessagePopupDialog();
        Bundle args = new Bundle();
        args.putSerializable("message_tag", center.getCustomMessageByID("m1"));
        dialog.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(dialog, "dialogMessagePopup").commitAllowingStateLoss();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Title m1", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        assertFalse(center.getCustomMessageByID("m1").isRead());
        dialog.getView().findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(center.getCustomMessageByID("m1").isRead());
        assertNull(activity.getFragmentManager().findFragmentByTag("dialogMessagePopup"));
    }
}
