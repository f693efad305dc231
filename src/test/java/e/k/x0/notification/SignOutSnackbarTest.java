/*
 * Signs a test email account in against the connect server rule and starts the browser. It then
 * signs out and waits until the login controller reports both that it is logged out and that the
 * sign-out snackbar is wanted. A pause and resume of the activity lets it show the snackbar. The
 * test checks that the action carries the sign-in title, that the request flag is cleared after
 * one showing, and that tapping the action shows a SignInDialog.
 */
package e.k.x0.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.settings.dialogs.SignInDialog;
import app.backup.BrowserTestSupport;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;

/**
 * Promotion hooks (tools job 27): after the user signs out, the file browser shows on its next
 * resume the "signed out" snackbar whose action (PromoClickListener) opens the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutSnackbarTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void signOutSnackbarActionOpensTheSignIn() throws Exception {
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // The sign-in must return null; any other value fails the test before the browser is even
        // started.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        BrowserTestSupport.finishOnboarding();
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible();
        // Lets the browser's posted start-up work run before the sign-out happens.
        ShadowLooper.idleMainLooper();

        login.signOut();
        // the sign-out event (which asks for the snackbar) comes after the session ends
        ConnectServerRule.await(() -> !login.isLoggedIn() && login.shouldShowSignOutSnackbar());
        // A pause followed by a resume gives the browser the resume in which it looks at the flag.
        c.pause().resume();
        ShadowLooper.idleMainLooper();

        // Found through the activity's decor view by Material's snackbar_action id; null here
        // means no snackbar with an action was attached.
        View action = c.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("the snackbar shows with its action", action);
        assertEquals(c.get().getString(R.string.signin_title), ((TextView) action).getText().toString());
        assertFalse("shown once", login.shouldShowSignOutSnackbar());

        // Tapping the action and idling the looper lets the dialog be created and shown before it
        // is inspected.
        action.performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog must be a showing SignInDialog; its toString goes into the failure
        // message.
        assertTrue("the sign-in opens: " + ShadowDialog.getLatestDialog(),
                ShadowDialog.getLatestDialog() instanceof SignInDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
