/*
 * Tests the sign-in session of the login service that BaseApplication provides, run against the
 * server that ConnectServerRule sets up. Before each test the device is put on line, the service
 * is taken as a LoginController, and each ConnectEvent type its connectManager reports is
 * recorded. Helpers create mailed-code accounts on the server and sign in through the rule. The
 * tests cover a stored session kept by a fresh service, refused sign-ins, token refresh and
 * expiry, sign-out, loss of the session on the server, password reset by mail and sign-up through
 * a RequestCallback.
 */
package connect.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Profile;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.connect.account.auth.AccountHelper;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.remote.RemoteApi;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.login.DataSyncTask;
import app.login.LoginHost;
import app.login.LoginUtils;

/** The session of the app's login service (as the start makes it) against the connect server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSessionTest {
    /**
     * The rule provides the server for each test; accounts, mailed messages and server state come
     * from it.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    LoginController login;
    /**
     * A CopyOnWriteArrayList lets the listener add events while a test reads the list with
     * contains or inside an await, whichever thread the events arrive on.
     */
    final List<ConnectEvent.Type> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Going on line comes first, because the token refresh checks for a validated network.
        online();
        ILogin app = BaseApplication.getLoginService();
        assertTrue(String.valueOf(app), app instanceof LoginController);
        login = (LoginController) app;
        // The listener is added before any test step, so the list holds only the events of this
        // test's actions.
        login.connectManager.listeners.add(e -> events.add(e.type));
    }

    /** A validated Wi-Fi network, as a device on line has (the token refresh checks it). */
    static void online() {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
    }

    /** An account made by e-mail sign-up and validated with the mailed code. */
    String account(String email) {
        return connect.emailAccount(email);
    }

    ApiException signIn(String login, String password) throws Exception {
        // Gives null when the sign-in succeeds and the ApiException when it fails, as the
        // assertNull and getApiErrorCode uses below rely on.
        return ConnectServerRule.signIn(this.login, login, password);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Blocks until the condition holds; the tests use it where a result is stored or reported
        // later than the call that caused it.
        ConnectServerRule.await(condition);
    }

    @Test
    public void startKeepsTheStoredSession() throws Exception {
        String id = account("ann@example.com");
        assertNull(signIn("ann@example.com", "secret1"));
        assertTrue(login.connectManager.hasUser());
        assertEquals(id, login.getAccountId());
        assertTrue(events.contains(ConnectEvent.Type.loggedIn));

        // The next start builds and starts the service again: the stored token signs it in, nothing signs out.
        ILogin next = LoginUtils.createLogin(true, new LoginHost() {}, DataSyncTask.INSTANCE);
        // A second service is built with createLogin. Its onStart has to find the token stored by
        // the first sign-in. Idling the main looper lets the work it posted finish before hasUser
        // is read.
        next.onStart();
        ShadowLooper.idleMainLooper();
        assertTrue(((LoginController) next).connectManager.hasUser());
        assertEquals(id, next.getAccountId());
        assertNotNull(AccountHelper.getStoredToken());
    }

    @Test
    public void signInRefusesWrongPasswordAndUnknownAccount() throws Exception {
        account("bob@example.com");
        // A wrong password and an unknown address give different error codes, and neither leaves a
        // user or a loggedIn event.
        assertEquals(ApiErrorCode.passwordDoesNotMatch, signIn("bob@example.com", "wrong12").getApiErrorCode());
        assertEquals(ApiErrorCode.accountNotFound, signIn("nobody@example.com", "secret1").getApiErrorCode());
        assertFalse(login.connectManager.hasUser());
        assertFalse(events.contains(ConnectEvent.Type.loggedIn));
    }

    @Test
    public void refreshRenewsTheToken() throws Exception {
        account("c@example.com");
        assertNull(signIn("c@example.com", "secret1"));
        // The token text is taken before the refresh, so the wait below can detect a changed token
        // and not merely a present one.
        String before = AccountHelper.getStoredToken().getToken();
        login.connectManager.refreshApiAccess();
        // Polls until a stored token differs from the one before the refresh.
        await(() -> AccountHelper.getStoredToken() != null && !before.equals(AccountHelper.getStoredToken().getToken()));
        assertTrue(login.connectManager.hasUser());
        assertNotEquals(before, login.getSessionToken());
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        account("d@example.com");
        assertNull(signIn("d@example.com", "secret1"));
        await(() -> AccountHelper.getStoredToken() != null); // the stored token can come after the sign-in's answer
        ApiToken token = AccountHelper.getStoredToken().getApiToken();
        // A negative expiry of minus one second makes the token already expired. storeUser puts it
        // back as the current user, passing false as its second argument.
        token.setExpiresInMs(-1000);
        login.connectManager.storeUser(token, false);
        assertTrue(login.connectManager.hasUser());

        // Refreshing the expired token ends the session: there is no user and no stored token, and
        // a loggedOut event is reported.
        login.connectManager.refreshApiAccess();
        ShadowLooper.idleMainLooper();
        assertFalse(login.connectManager.hasUser());
        assertNull(AccountHelper.getStoredToken());
        assertTrue(events.contains(ConnectEvent.Type.loggedOut));
    }

    @Test
    public void signOutEndsTheServerSession() throws Exception {
        account("e@example.com");
        assertNull(signIn("e@example.com", "secret1"));
        // The id and token are read before the sign-out, because both are needed afterwards to act
        // as the old session.
        String accountId = login.getAccountId();
        String token = login.getSessionToken();
        login.signOut();
        await(() -> !login.connectManager.hasUser());
        assertTrue(events.contains(ConnectEvent.Type.loggedOut));

        // A separate RemoteApi built with the old id and token, apart from the login service,
        // checks whether the server still knows that token.
        RemoteApi old = new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", accountId, token);
        // Polls until loading the profile with the old token gets tokenNotFound, which shows the
        // server has dropped the session too.
        await(() -> ApiErrorCode.tokenNotFound == old.newCall(old.createService(Profile.class).loadUserProfile()).executeSync(false).getErrorCode());
    }

    @Test
    public void apiErrorLogsOut() throws Exception {
        new BroadcastHelper().register(); // as every LoginUtilsActivity does
        login.connectManager.loginCallback = new ILogin.ActionHandler() {}; // as the resumed launcher does (LoginController.addListener)
        account("f@example.com");
        assertNull(signIn("f@example.com", "secret1"));
        // The session ends on the server (signed out elsewhere): the next call of the app gets tokenNotFound.
        RemoteApi same = new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en",
                login.getAccountId(), login.getSessionToken());
        // Signing out through a second client with the same id and token ends the session on the
        // server while the login service still holds it.
        assertTrue(same.newCall(same.createService(Profile.class).signOut()).executeSync(false).isSuccess());
        // The sign-in's events are cleared, so only a logout caused by the call below can satisfy
        // the final check.
        events.clear();

        // An ordinary profile call through the current user's wrapCall meets tokenNotFound; the
        // awaited logout shows that the service reacts to this error.
        Result<?> r = login.connectManager.getCurrentUser().wrapCall(
                login.connectManager.getCurrentUser().getProfileApi().loadUserProfile()).executeSync(false);
        assertEquals(ApiErrorCode.tokenNotFound, r.getErrorCode());
        await(() -> !login.connectManager.hasUser());
        assertTrue(events.contains(ConnectEvent.Type.loggedOut));
    }

    @Test
    public void apiErrorLogsOutAfterAScreenOfTheOlderBaseResumes() throws Exception {
        new BroadcastHelper().register(); // the launcher's, holding the login's receivers
        EulaUtils.accept();
        Robolectric.buildActivity(com.fenlerel.LoginUtilsActivity.class).setup(); // opened and resumed after the terms
        // Runs the same scenario again, now with that screen set up and resumed, so the logout on
        // tokenNotFound must still happen.
        apiErrorLogsOut();
    }

    @Test
    public void forgotPasswordByMailSetsANewPassword() throws Exception {
        account("g@example.com");
        RemoteApi api = login.connectManager.getRemoteApi();
        // Asks for a reset mail; the server records the message, so the test can read the reset
        // token from it.
        assertTrue(api.newCall(api.createService(Auth.class).resetPasswordRequest("g@example.com")).executeSync(false).isSuccess());
        String mailed = connect.server().lastMessageTo("g@example.com");
        // The reset is done directly on the server state with the mailed token and a new password.
        assertTrue(connect.server().state.resetPasswordWithToken(mailed, "newpass1"));
        // After the reset, the old password is refused and the new one signs in.
        assertEquals(ApiErrorCode.passwordDoesNotMatch, signIn("g@example.com", "secret1").getApiErrorCode());
        assertNull(signIn("g@example.com", "newpass1"));
        assertTrue(login.connectManager.hasUser());
    }

    @Test
    public void emailSignUpThroughTheLoginCallbackStoresTheSession() throws Exception {
        RemoteApi api = login.connectManager.getRemoteApi();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiException> failure = new AtomicReference<>();
        // As SignUpForm sends it.
        api.call(api.create(Auth.class).registerWithName("h@example.com", "secret1", "Hal"))
                .enqueue(login.connectManager.new RequestCallback("sign up", (error, handled) -> {
                    // The callback records the error, null on success, and counts the latch down
                    // in either case, so a failure also ends the wait.
                    failure.set(error);
                    done.countDown();
                }, null, null));
        ConnectServerRule.waitOnMain(done); // answers come on the main looper
        assertNull(failure.get());
        assertTrue(login.connectManager.hasUser());
        // The name given at sign-up shows up in the current user's profile, so the callback stored
        // the new session and not just the server's reply.
        assertEquals("Hal", login.connectManager.getCurrentUser().getUserProfile().getName());
        assertTrue(events.contains(ConnectEvent.Type.loggedIn));
    }
}
