/*
 * Tests the sync of account settings between the app's CloudPreferences store and the loopback
 * server. Before each test an account is signed in, connect-manager events are recorded, and a
 * second API client on the same session reads the server's stored entries. The tests write or
 * remove a local entry and wait for the server to match. The last test sets values on both sides
 * and expects a sync to keep the newer side of each key and to push the local winner to the
 * server.
 */
package app.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.AccountData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.connect.remote.RemoteApi;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import connect.login.ConnectConfig;

/** Settings sync of the signed-in account (CloudPreferences over Storage.batchLoad/batchUpdate) with the replacement. */
@RunWith(RobolectricTestRunner.class)
public class CloudPreferencesTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    LoginController login;
    RemoteApi session;
    /**
     * A copy-on-write list lets heard() iterate while the listener adds events.
     */
    final List<ConnectEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws Exception {
        connect.emailAccount("ann@example.com");

        login = (LoginController) BaseApplication.getLoginService();
        // The listener is added before sign-in so the sign-in's own loginSyncComplete event is
        // caught.
        login.connectManager.listeners.add(events::add);
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        await(() -> heard(ConnectEvent.Type.loginSyncComplete)); // the sign-in's own sync ends before a test starts its own
        // A separate client with the same account and session token reads the server directly, not
        // through the app's store.
        session = new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", login.getAccountId(), login.getSessionToken());
    }

    String onServer(String key) {
        // The whole batch is loaded and searched for the key; null means the key is absent.
        Result<List<AccountData>> r = session.newCall(session.createService(Storage.class).batchLoad(null)).executeSync(false);
        assertTrue(String.valueOf(r), r.isSuccess());
        for (AccountData d : r.value) if (key.equals(d.getKey())) return d.getValue();
        return null;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        ConnectServerRule.await(condition);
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
        // The commit sends asynchronously, so the server is polled until it shows the value.
        await(() -> "dark".equals(onServer("theme")));
    }

    @Test
    public void aLocalRemovalIsSentToTheServer() throws Exception {
        CloudPreferences prefs = login.connectManager.prefStore;
        app.login.SettingsStore.Editor ed = prefs.edit();
        ((app.login.SettingsStore.SharedPrefsStore.EditorImpl) ed).putEntry("theme", "dark", System.currentTimeMillis());
        ed.commit();
        // The removal is made only after the value has reached the server, so its absence
        // afterwards comes from the removal.
        await(() -> "dark".equals(onServer("theme")));
        ed = prefs.edit();
        ((app.login.SettingsStore.SharedPrefsStore.EditorImpl) ed).removeEntry("theme");
        ed.commit();
        await(() -> onServer("theme") == null);
    }

    @Test
    public void syncTakesTheNewerSideOfEachKey() throws Exception {
        CloudPreferences prefs = login.connectManager.prefStore;
        // An old local value (not sent) and a newer one of another key.
        CloudPreferences.EditorImpl ed = (CloudPreferences.EditorImpl) prefs.edit();
        // A time of 1000 ms after the epoch makes this local theme older than the server's value
        // set below.
        ed.putIfChanged("theme", "dark", 1000L, false);
        // A minute ahead of now, this grid value is newer than anything on the server.
        ed.putIfChanged("grid", "on", System.currentTimeMillis() + 60_000, false);
        ed.commit();
        Storage storage = session.createService(Storage.class);
        // The server gets theme = light through the separate client, bypassing the app's store.
        assertTrue(session.newCall(storage.batchUpdate(new Storage.ActionsBatch(Collections.singletonList(
                new Storage.Action("theme", "light", Storage.ActionType.set))))).executeSync(false).isSuccess());
        // Events are cleared so that the awaited loginSyncComplete comes from this sync.
        events.clear();

        prefs.updateAccount(false, true, "test");
        await(() -> heard(ConnectEvent.Type.loginSyncComplete));
        // The server's newer theme replaces the old local value, and dataChanged reports it.
        assertEquals("light", prefs.getEntry("theme").value);
        assertTrue(heard(ConnectEvent.Type.dataChanged));
        // The local grid is newer, so it is pushed up, while the server's theme stays light.
        await(() -> "on".equals(onServer("grid")));
        assertEquals("light", onServer("theme"));
    }
}
