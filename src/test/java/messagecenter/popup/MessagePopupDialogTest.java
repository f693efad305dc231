/*
 * Exercises the message-center popup in two ways. The first case seeds the connect server with one
 * message flagged displayAsPopup2 that carries a VIEW intent. It launches the app as a free user,
 * closes the trial offer and polls for the fragment tagged dialogMessagePopup, then checks its
 * title and that Learn more starts an activity for the message's link. The second case builds a
 * controller holding one message and adds the popup by hand to a plain AppCompatActivity. It
 * checks that Learn more marks the message read and removes the fragment.
 */
package messagecenter.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;
import com.fenlerel.office.fragment.msgcenter.MessageCenterControllerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import account.settings.dialogs.SignInDialogsTest;
import app.activation.GoPremiumDialog2;
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.msgcenter.MessageCenter;

/**
 * The message-center popup (job 25): the apps server's message reaches it at the first start, and
 * "learn more" opens the message's link; as MessageCenterAgitation adds it to an activity it shows
 * the stored message, and "learn more" marks the message read and closes the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePopupDialogTest {
    /**
     * ConnectServerRule supplies the server whose message list is seeded in the first case;
     * FreeLicenseRule keeps the user free, and a free user is offered the trial first.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firstStartShowsTheServersMessageAndLearnMoreOpensItsLink() throws Exception {
        // Only an English item is given, and its title is the text the popup is expected to show.
        Map<String, Object> en = Map.of("lang", "en", "title", "Back up your photos", "content", "Free for a month", "payload", Map.of());
        // Messages are listed under the app's package name; the payload's intentDataURI is the
        // link that is checked at the end.
        connect.server().messages.put(RuntimeEnvironment.getApplication().getPackageName(), List.of(Map.of("id", "m7",
                "payload", Map.of("displayAsPopup2", "true", "intentAction", Intent.ACTION_VIEW, "intentDataURI", "https://example.test/backup"),
                "items", Map.of("en", en))));
        Activity home = ConnectServerRule.launch();
        FreeLicenseRule.idleSeconds(10); // the licence checked, the apps server asked for the messages
        Dialog offer = ShadowDialog.getLatestDialog(); // the trial offer, shown first to a free user
        assertTrue(String.valueOf(offer), offer instanceof GoPremiumDialog2);
        offer.findViewById(R.id.close_btn).performClick();
        // Up to 60 rounds of idleSeconds(1) plus 50 ms of real sleep, ending as soon as the
        // fragment manager holds the popup's tag; if the fragment never appears, the lookup below
        // yields null and getView throws.
        for (int i = 0; i < 60 && home.getFragmentManager().findFragmentByTag("dialogMessagePopup") == null; i++) {
            FreeLicenseRule.idleSeconds(1);
            Thread.sleep(50);
        }
        View popup = ((MessagePopupDialog) home.getFragmentManager().findFragmentByTag("dialogMessagePopup")).getView();
        SignInDialogsTest.assertShown(popup, R.id.title, R.id.negative_button, R.id.positive_button);
        assertEquals("Back up your photos", ((TextView) popup.findViewById(R.id.title)).getText().toString());

        popup.findViewById(R.id.positive_button).performClick(); // Learn more
        ShadowLooper.idleMainLooper();
        // Other activities may have been started earlier, so started intents are drained until the
        // first ACTION_VIEW one; link stays null if there is none.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (link != null && !Intent.ACTION_VIEW.equals(link.getAction()))
            link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // String.valueOf turns a missing intent or URI into "null", so the comparison fails with a
        // readable value instead of throwing.
        assertEquals("https://example.test/backup", String.valueOf(link == null ? null : link.getData()));
    }

    @Test
    public void popupShowsTheMessageAndLearnMoreMarksItRead() {
        // The instance is cast to the controller so a message can be stored directly, with no
        // server involved.
        MessageCenterController center = (MessageCenterController) MessageCenter.createInstance();
        center.addMessage(MessageCenterControllerTest.message("m1"));
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup creates the activity, because AppCompat widgets
        // need such a theme when they are inflated.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Activity activity = controller.setup().get();

        MessagePopupDialog dialog = new MessagePopupDialog();
        Bundle args = new Bundle();
        // The stored m1 object itself is passed under the "message_tag" key as a Serializable.
        args.putSerializable("message_tag", center.getCustomMessageByID("m1"));
        dialog.setArguments(args);
        // The dialog fragment is added without a container; the commit runs asynchronously, so the
        // main looper is idled before the dialog is inspected.
        activity.getFragmentManager().beginTransaction().add(dialog, "dialogMessagePopup").commitAllowingStateLoss();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Title m1", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        // Unread before the tap, so the read flag checked below can only come from Learn more.
        assertFalse(center.getCustomMessageByID("m1").isRead());
        dialog.getView().findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(center.getCustomMessageByID("m1").isRead());
        assertNull(activity.getFragmentManager().findFragmentByTag("dialogMessagePopup"));
    }
}
