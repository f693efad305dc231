package app.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.ApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.connect.remote.RemoteApi;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import connect.login.ConnectConfig;
import replacement.connect.ConnectServer;

/** Settings sync of the signed-in account (CloudPreferences over Storage.batchLoad/batchUpdate) with the replacement. */
@RunWith(RobolectricTestRunner.class)
public class CloudPreferencesTest {
    ConnectServer server;
    LoginController login;
    RemoteApi session;
    final List<ConnectEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = new ConnectServer();
        server.pointApp();
        RemoteApi api = new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", null, null);
        Result<ApiToken> made = api.newCall(api.createService(Auth.class).registerWithName("ann@example.com", "secret1", "Ann")).executeSync(false);
        assertTrue(String.valueOf(made), made.isSuccess());
        assertTrue(server.state.validateEmail(server.lastMessageTo("ann@example.com")));

        login = (LoginController) BaseApplication.getLoginService();
        login.connectManager.listeners.add(events::add);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiException> failure = new AtomicReference<>();
        login.connectManager.signIn("ann@example.com", "secret1", (error, noInternet) -> {
            failure.set(error);
            done.countDown();
        }, null);
        for (int i = 0; i < 400 && done.getCount() > 0; i++) { ShadowLooper.idleMainLooper(); done.await(50, TimeUnit.MILLISECONDS); } // answers come on the main looper
        assertEquals(0, done.getCount());
        ShadowLooper.idleMainLooper();
        assertNull(failure.get());
        session = new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", login.getAccountId(), login.getSessionToken());
    }

    @After
    public void stop() {
        server.stop();
        ConnectConfig.overrideProperties = null;
    }

    String onServer(String key) {
        Result<List<AccountData>> r = session.newCall(session.createService(Storage.class).batchLoad(null)).executeSync(false);
        assertTrue(String.valueOf(r), r.isSuccess());
        for (AccountData d : r.value) if (key.equals(d.getKey())) return d.getValue();
        return null;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean heard(ConnectEvent.Type type) {
        for (ConnectEvent e : events) if (e.type == type) return true;
        return false;
    }

    @Test
    public void aLocalChangeIsSentToTheServer() throws Exception {
        CloudPreferences prefs = login.connectManager.prefStore;
        app.login.SettingsStore.Editor ed = prefs.edit();
        ((app.login.SettingsStore.SharedPrefsStore.EditorImpl) ed).putEntry("theme", "dark", System.currentTimeMillis());
        ed.commit();
        await(() -> "dark".equals(onServer("theme")));
    }

    @Test
    public void syncTakesTheNewerSideOfEachKey() throws Exception {
        CloudPreferences prefs = login.connectManager.prefStore;
        // An old local value (not sent) and a newer one of another key.
        CloudPreferences.EditorImpl ed = (CloudPreferences.EditorImpl) prefs.edit();
        ed.putIfChanged("theme", "dark", 1000L, false);
        ed.putIfChanged("grid", "on", System.currentTimeMillis() + 60_000, false);
        ed.commit();
        Storage storage = session.createService(Storage.class);
        assertTrue(session.newCall(storage.batchUpdate(new Storage.ActionsBatch(Collections.singletonList(
                new Storage.Action("theme", "light", Storage.ActionType.set))))).executeSync(false).isSuccess());
        events.clear();

        prefs.updateAccount(false, true, "test");
        await(() -> heard(ConnectEvent.Type.loginSyncComplete));
        assertEquals("light", prefs.getEntry("theme").value);
        assertTrue(heard(ConnectEvent.Type.dataChanged));
        await(() -> "on".equals(onServer("grid")));
        assertEquals("light", onServer("theme"));
    }
}
