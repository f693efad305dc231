/*
 * Signs a user in to the test server that ConnectServerRule provides. It then checks that a
 * preference file opened through ConnectPrefs.getSyncedPrefs first reaches STATE_SYNCED. After a
 * long is written to it, the file must be uploaded to the server and copied into
 * ConnectPrefs.storagePrefs. The await helper polls a condition while running main-looper work,
 * and uploaded looks the file name up in every device's data on the server. The edit is made only
 * after STATE_SYNCED, so it comes after the initial fetch.
 */
package prefs.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.connect.api.ConnectServerRule;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.connect.api.LoginController;

/** Preferences and their server sync (job 35): a synced preference file is uploaded when it changes. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPrefsSyncTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /**
     * Tries up to 100 times; each time it runs main-looper work due in the next 200 ms and sleeps
     * 50 ms of real time so other threads can progress. The final assert fails the test if the
     * condition never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the value from the first device that holds prefsName, or null while no device has
     * it; with several such devices, the map's iteration order picks one.
     */
    String uploaded(String prefsName) {
        for (Map<String, String> device : connect.server().state.deviceData.values()) {
            if (device.containsKey(prefsName))
                return device.get(prefsName);
        }
        return null;
    }

    @Test
    public void changedSyncedPreferencesReachTheServer() throws Exception {
        // the sign-in answers to the running app's screen
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();
        ShadowLooper.idleMainLooper();
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        await(login::isSignedIn);

        String name = "com.fenlerel.office.EULAconfirmed.msc";
        SharedPreferences prefs = ConnectPrefs.getSyncedPrefs(name);
        // first the server's copy is fetched; then the file counts as synced
        await(() -> ConnectPrefs.dirtyPrefs.getInt(name, ConnectPrefs.STATE_NONE) == ConnectPrefs.STATE_SYNCED);

        prefs.edit().putLong("agree_time", 1234L).commit();
        await(() -> uploaded(name) != null && uploaded(name).contains("1234"));
        // Whitespace is stripped so JSON layout does not matter; the uploaded text serves as the
        // failure message.
        assertTrue(uploaded(name), uploaded(name).replaceAll("\\s", "").contains("\"longs\":{\"agree_time\":1234}"));
        await(() -> ConnectPrefs.dirtyPrefs.getInt(name, ConnectPrefs.STATE_NONE) == ConnectPrefs.STATE_SYNCED);
        assertEquals(uploaded(name), ConnectPrefs.storagePrefs.getString(name, null));
    }
}
