package app.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.connect.remote.RemoteApi;
import app.login.DataSyncTask;
import app.login.LoginHost;
import app.login.LoginUtils;
import connect.login.ConnectConfig;
import replacement.connect.ConnectServer;

/** The app-wide login service as LoginUtils builds it, signing in through the session manager. */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {
    ConnectServer server;

    @Before
    public void startServer() throws Exception {
        server = new ConnectServer();
        server.pointApp();
    }

    @After
    public void stopServer() {
        server.stop();
        ConnectConfig.overrideProperties = null;
    }

    @Test
    public void loginUtilsBuildsTheConnectLogin() {
        ILogin login = LoginUtils.createLogin(true, new LoginHost() {}, DataSyncTask.INSTANCE);
        assertTrue(login instanceof LoginController);
        assertFalse(login.isSignedIn());
        assertNull(login.getAccountId());
        assertNull(login.getGroupService());
        // Signed out, the drive service is the anonymous one.
        assertTrue(login.getFileService() instanceof FilesApi);
    }

    @Test
    public void passwordSignInMakesTheSession() throws Exception {
        RemoteApi api = new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", null, null);
        ApiToken made = api.newCall(api.createService(Auth.class).registerWithName("+359888000111", "secret1", "Ann")).executeSync(false).value;
        assertNull(made); // a phone sign-up waits for its SMS code
        ApiToken token = api.newCall(api.createService(Auth.class).verifyPhoneNumber("+359888000111",
                server.lastMessageTo("+359888000111"))).executeSync(false).value;

        LoginController login = (LoginController) LoginUtils.createLogin(true, new LoginHost() {}, DataSyncTask.INSTANCE);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiException> failure = new AtomicReference<>();
        login.connectManager.signIn("+359888000111", "wrong-1", (error, noInternet) -> {
            failure.set(error);
            done.countDown();
        }, null);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(ApiErrorCode.passwordDoesNotMatch, failure.get().getApiErrorCode());
        assertFalse(login.connectManager.hasUser());

        CountDownLatch done2 = new CountDownLatch(1);
        login.connectManager.signIn("+359888000111", "secret1", (error, noInternet) -> {
            failure.set(error);
            done2.countDown();
        }, null);
        assertTrue(done2.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertNull(failure.get());
        assertTrue(login.connectManager.hasUser());
        assertEquals(token.getAccountId(), login.getAccountId());
        assertNotNull(login.getSessionToken());
        assertNotNull(login.getGroupService());
        assertTrue(login.getFileService() instanceof ConnectFilesApi);
    }
}
