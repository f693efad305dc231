/*
 * Checks Google Drive sign-in from the add-cloud screen against a local Drive replacement server.
 * Before each test, the server is started with one token bound to an account and one code bound to
 * that token. The stored host setting for the Google authority is pointed at that server. The
 * `signIn` helper opens the sign-in screen and checks the Drive scope in the page the dialog
 * loads. It then feeds the web view client a redirect carrying the given code and polls until a
 * caller-supplied condition holds. The test first uses an unknown code, which must show an error
 * and add no account, then the known code, which must add the account.
 */
package app.gdrive.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import app.core.credentials.GoogleAuth;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerel.filemano.R;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.AddCloudScreenTest;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import app.core2.BaseApplication;
import replacement.gdrive.DriveReplacementServer;

/** Google Drive from the "add cloud" screen: Google's page in the sign-in dialog, its code exchanged at the Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    DriveReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, started before any screen is opened so the code exchange
        // always has somewhere to go.
        server = new DriveReplacementServer(2);
        server.start();
        server.addToken("tok-ann", "ann@gmail.test");
        server.addCode("code-ann", "tok-ann");
        // Storing the server's host under the Google authority sends the app's calls for that
        // account type to the local server.
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString(AccountType.Google.authority, server.getHostSetting()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in from "add cloud"; Google's page sends the browser to the redirect with the code; returns the sign-in screen. */
    private AccountAuthActivity signIn(String code, Predicate<AccountAuthActivity> done) throws Exception {
        // The intent comes from tapping the Google Drive entry on the add-cloud screen, so the
        // sign-in starts the same way a user's would.
        AccountAuthActivity screen = Robolectric.buildActivity(AccountAuthActivity.class,
                AddCloudScreenTest.addCloudAndTap(RuntimeEnvironment.getApplication().getString(R.string.google_drive_title))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.web_view);
        // The URL the dialog's web view loaded last is Google's sign-in page; its query holds the
        // requested scope and the redirect address.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertTrue(url.getQueryParameter("scope").contains("https://www.googleapis.com/auth/drive"));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Handing the client the redirect address with the code simulates Google's page
        // redirecting; returning true means the client took over that navigation.
        assertTrue(client.shouldOverrideUrlLoading(page, url.getQueryParameter("redirect_uri") + "/?code=" + code));
        // This polls up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round
        // so the exchange result can reach the screen.
        for (int i = 0; i < 250 && !done.test(screen); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return screen;
    }

    @Test
    public void aCodeGoogleDidNotGiveAddsNoAccountAndItsCodeAddsTheAccount() throws Exception {
        // The account's URI carries the e-mail with its at-sign percent-encoded as %40.
        Uri uri = Uri.parse("account://" + AccountType.Google.authority + "/ann%40gmail.test");
        // The unknown code cannot be exchanged, so waiting stops once the sign-in dialog has been
        // replaced by another dialog.
        AccountAuthActivity first = signIn("made-up", s -> !(ShadowDialog.getLatestDialog() instanceof GoogleAuth.AuthDialog));
        Dialog error = ShadowDialog.getLatestDialog();   // the sign-in's error, on the sign-in screen
        assertTrue(error.isShowing());
        assertFalse(AccountMethods.get().accountExist(uri));
        // Android's `button1` is the dialog's positive button; closing the error must also finish
        // the sign-in screen.
        error.findViewById(android.R.id.button1).performClick();   // Close
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        AccountAuthActivity screen = signIn("code-ann", s -> AccountMethods.get().accountExist(uri));
        assertTrue(AccountMethods.get().accountExist(uri));
        assertTrue(screen.isFinishing());
    }
}
