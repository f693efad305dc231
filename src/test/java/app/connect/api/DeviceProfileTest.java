/*
 * Starts the launcher activity with the terms already accepted and the freemium choice made. It
 * then polls the profiles that the server replacement recorded until one arrives, and checks that
 * its os_version is the release of the simulated Android build.
 */
package app.connect.api;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** The launcher's start reports the device profile (anonymous: no sign-in) to the server once the terms are accepted. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void theStartSendsTheDeviceProfile() throws Exception {
        ConnectServerRule.online(BaseApplication.get());
        // The editor's commit writes both flags synchronously, so they are stored before the
        // activity reads them during setup.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();

        Map<String, Map<String, String>> devices = connect.server().state.deviceInfo;
        // The report is not in the map right after setup, so the map is polled until it holds an
        // entry.
        ConnectServerRule.await(() -> !devices.isEmpty());
        // Only the first recorded profile is checked, and its key in the map is not checked.
        Map<String, String> info = devices.values().iterator().next();
        assertEquals(Build.VERSION.RELEASE, info.get("os_version"));
    }
}
