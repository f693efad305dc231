/*
 * Signs a user in against the test server rule and opens the full-screen dialogs activity on the
 * subscription key screen. It types a key, presses the positive button and waits for the server's
 * refusal to appear. The later checks confirm that the dialog stays open with the field enabled
 * and no licence level set.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.office.ui.SubscriptionKeyDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;

/**
 * Activation-key entry (job 23) in the subscription key screen that the drawer's "enter subscription
 * key" item opens: a signed-in user's key goes to the account server; the server refuses it, the
 * error shows under the key and no licence is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationKeyClickListenerTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void refusedKeyShowsTheErrorAndGivesNoLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the account on the rule's server, then marks the app online before anything
        // signs in.
        connect.emailAccount("ann@example.com");
        ConnectServerRule.online(app);
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        // The launcher activity is only created, started and resumed, not made visible, before the
        // sign-in.
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().start().resume();
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // The sign-in helper must return null here for the test to go on.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));

        // the intent the drawer's "enter_subscription_key" entry starts
        Intent open = new Intent().setClassName(app, "com.fenlerel.office.DialogsFullScreenActivity")
                .putExtra("dialog_to_open", "subscription_key_fragment");
        // The extra names the fragment the activity shows; the latest dialog is then expected to
        // be the key dialog.
        Robolectric.buildActivity(com.fenlerel.office.DialogsFullScreenActivity.class, open).setup();
        SubscriptionKeyDialog dialog = (SubscriptionKeyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.editText.setText("abcd efgh 2345");
        // The field rewrites the typed text: letters become upper case and the spaces become
        // dashes.
        assertEquals("ABCD-EFGH-2345", dialog.editText.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String refused = app.getString(R.string.activation_error);
        // Polls until the text under the field equals the refusal string resource.
        ConnectServerRule.await(() -> refused.equals(shownError(dialog)));
        assertTrue(dialog.editText.isEnabled());
        // A refused key leaves the licence level unset.
        assertNull(dialog.licenseLevel);
        assertTrue(dialog.isShowing());
    }

    /** The visible text under the key field, or null. */
    private static String shownError(SubscriptionKeyDialog dialog) {
        // An EditText is itself a TextView, so the field is excluded. The first other visible
        // TextView among its siblings counts as the error line.
        ViewGroup content = (ViewGroup) dialog.editText.getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v != dialog.editText && v instanceof TextView && v.getVisibility() == View.VISIBLE)
                return ((TextView) v).getText().toString();
        }
        return null;
    }
}
