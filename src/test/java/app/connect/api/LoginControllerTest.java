/*
 * Builds the app's login service through LoginUtils.createLogin and checks it in two states.
 * Signed out, it has no account, group service or session, and its file service is the anonymous
 * FilesApi, whose calls the server refuses with tokenNotFound. Signed in, it has a session and
 * ConnectFilesApi; the account for this case is first registered and verified directly over a
 * signed-out RemoteApi. A failed sign-in with a wrong password comes before the real one, to show
 * that a failure leaves connectManager without a user.
 */
package app.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connect.remote.RemoteApi;
import app.login.DataSyncTask;
import app.login.LoginHost;
import app.login.LoginUtils;

/** The app-wide login service as LoginUtils builds it, signing in through the session manager. */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void loginUtilsBuildsTheConnectLogin() {
        ILogin login = LoginUtils.createLogin(true, new LoginHost() {}, DataSyncTask.INSTANCE);
        assertTrue(login instanceof LoginController);
        assertFalse(login.isSignedIn());
        assertNull(login.getAccountId());
        assertNull(login.getGroupService());
        // Signed out, the drive service is the anonymous one.
        assertTrue(login.getFileService() instanceof FilesApi);
        // Its commands reach the server, which refuses them for want of a session.
        assertEquals(ApiErrorCode.tokenNotFound, assertThrows(ApiException.class, () -> login.getFileService().accountStorage().get()).getApiErrorCode());
    }

    @Test
    public void passwordSignInMakesTheSession() throws Exception {
        RemoteApi api = ConnectServerRule.signedOut();
        // A phone registration returns no token; the account is usable only after
        // verifyPhoneNumber gets the code that the server last sent to that number.
        ApiToken made = api.newCall(api.createService(Auth.class).registerWithName("+359888000111", "secret1", "Ann")).executeSync(false).value;
        assertNull(made); // a phone sign-up waits for its SMS code
        ApiToken token = api.newCall(api.createService(Auth.class).verifyPhoneNumber("+359888000111",
                connect.server().lastMessageTo("+359888000111"))).executeSync(false).value;

        LoginController login = (LoginController) LoginUtils.createLogin(true, new LoginHost() {}, DataSyncTask.INSTANCE);
        // ConnectServerRule.signIn hands back the ApiException of a failed sign-in and null on
        // success, which the later assertNull relies on.
        ApiException failure = ConnectServerRule.signIn(login, "+359888000111", "wrong-1");
        assertEquals(ApiErrorCode.passwordDoesNotMatch, failure.getApiErrorCode());
        assertFalse(login.connectManager.hasUser());

        assertNull(ConnectServerRule.signIn(login, "+359888000111", "secret1"));
        assertTrue(login.connectManager.hasUser());
        // The session's account id must equal the one carried by the verification token, which
        // ties this sign-in to the registered account.
        assertEquals(token.getAccountId(), login.getAccountId());
        assertNotNull(login.getSessionToken());
        assertNotNull(login.getGroupService());
        assertTrue(login.getFileService() instanceof ConnectFilesApi);
    }
}
