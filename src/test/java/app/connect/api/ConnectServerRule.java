package app.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.ApiException;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.connect.remote.RemoteApi;
import app.connect.remote.Result;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;
import connect.login.ConnectConfig;
import replacement.connect.ConnectServer;

/**
 * The vendor's connect server replaced on loopback for one test: started and pointed at by the app
 * before the test, stopped and unpointed after it. Nobody is signed in by the rule: the sign-up and
 * sign-in helpers below run only where a test calls them.
 * <p>Use: {@code @Rule public final ConnectServerRule connect = new ConnectServerRule();}
 */
public class ConnectServerRule extends ExternalResource {
    private ConnectServer server;

    @Override
    protected void before() throws Throwable {
        server = new ConnectServer();
        server.pointApp();
    }

    @Override
    protected void after() {
        server.stop();
        ConnectConfig.overrideProperties = null;
    }

    /** The running replacement (its mailed/texted codes, its state). */
    public ConnectServer server() {
        return server;
    }

    /** A signed-out API client of the app's server address. */
    public static RemoteApi signedOut() {
        return new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", null, null);
    }

    /** An account "Ann" with password "secret1" made by e-mail sign-up and validated with the mailed code; its id. */
    public String emailAccount(String email) {
        RemoteApi api = signedOut();
        Result<ApiToken> made = api.newCall(api.createService(Auth.class).registerWithName(email, "secret1", "Ann")).executeSync(false);
        assertTrue(String.valueOf(made), made.isSuccess());
        assertTrue(server.state.validateEmail(server.lastMessageTo(email)));
        return made.value.getAccountId();
    }

    /** An account "Ann" with password "secret1" made by phone sign-up and verified with the texted code. */
    public void phoneAccount(String phone) {
        RemoteApi api = signedOut();
        api.newCall(api.createService(Auth.class).registerWithName(phone, "secret1", "Ann")).executeSync(false);
        api.newCall(api.createService(Auth.class).verifyPhoneNumber(phone,
                server.lastMessageTo(phone))).executeSync(false);
    }

    /** Signs the login service in and waits for the answer: the error, or null on success. */
    public static ApiException signIn(LoginController login, String user, String password) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiException> failure = new AtomicReference<>();
        login.connectManager.signIn(user, password, (error, noInternet) -> {
            failure.set(error);
            done.countDown();
        }, null);
        waitOnMain(done);
        return failure.get();
    }

    /** How long a wait may take at most: it returns once its condition holds, so a busy machine can't reach it. */
    private static final int WAIT_STEPS = 2400; // 50 ms each: 2 minutes

    /** Answers come on the main looper: idle it while waiting. */
    public static void waitOnMain(CountDownLatch done) throws InterruptedException {
        for (int i = 0; i < WAIT_STEPS && done.getCount() > 0; i++) { ShadowLooper.idleMainLooper(); done.await(50, TimeUnit.MILLISECONDS); }
        assertEquals(0, done.getCount());
        ShadowLooper.idleMainLooper();
    }

    /** Waits, idling the main looper, for the condition to hold. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < WAIT_STEPS && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The launcher as the device starts it (EULA accepted, storage granted), resumed and idle. */
    public static NorveTroBrowserWithDrawer launch() {
        return launchController().get();
    }

    /** As {@link #launch()}, the activity's controller (to hand it a new intent, as a notification's tap does). */
    public static ActivityController<NorveTroBrowserWithDrawer> launchController() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NorveTroBrowserWithDrawer> a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().visible();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** A validated Wi-Fi network on the given application's connectivity, as a device on line has. */
    public static void online(Context app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
