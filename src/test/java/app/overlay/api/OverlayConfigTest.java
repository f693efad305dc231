/*
 * Checks three things. OverlayConfig answers from the overlay held by OverlayManager.INSTANCE. The
 * forceoverlay and fc-forceoverlay properties, supplied through ConnectConfig.overrideProperties,
 * pick the overlay when OverlayManager.reset() rebuilds it. checkAccess depends on the EULA and on
 * OverlayManager.forced. After every test, clear drops the override and resets again, so the next
 * test starts from the default overlay.
 */
package app.overlay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.actions.OverlayManager;
import app.eula.EulaUtils;
import app.overlay.AndroidTvOverlay;
import app.overlay.CatOverlay;
import connect.login.ConnectConfig;
import prefs.sync.PrefsUtil;

/** The distribution-channel overlay chosen at the start, a forced choice, and the EULA access gate. */
@RunWith(RobolectricTestRunner.class)
public class OverlayConfigTest {

    @After
    public void clear() {
        // The override is cleared before the reset below, so the overlay is rebuilt without it.
        ConnectConfig.overrideProperties = null;
        OverlayManager.reset();
    }

    @Test
    public void startChoosesTheOverlayAndTheFacadeAnswersFromIt() {
        assertNotNull(OverlayManager.INSTANCE);
        assertSame(OverlayManager.INSTANCE, OverlayConfig.settings);
        assertSame(OverlayManager.INSTANCE.getOverlay(), OverlayConfig.getConfig());
        // a plain phone matches no channel: the generic overlay stays
        assertEquals("fileman_generic", OverlayConfig.getAppName());
    }

    @Test
    public void configCanForceAnOverlay_fcForceOverlayBeforeForceOverlay() {
        Properties p = new Properties();
        p.setProperty("forceoverlay", "ms_filecat_free");
        ConnectConfig.overrideProperties = p;
        // reset() is called after each property change so that the overlay is chosen again from
        // the current properties.
        OverlayManager.reset();
        assertTrue(OverlayConfig.getConfig() instanceof CatOverlay);

        // Both keys are now set. Getting AndroidTvOverlay shows that fc-forceoverlay takes
        // precedence over forceoverlay.
        p.setProperty("fc-forceoverlay", "FILEMAN_androidtv");
        OverlayManager.reset();
        assertTrue(OverlayConfig.getConfig() instanceof AndroidTvOverlay);
        assertEquals("fileman_AndroidTV", OverlayConfig.getAppName());
    }

    @Test
    public void accessWaitsForTheEulaUnlessForced() {
        // Clearing the stored EULA prefs and forced makes the first unforced call see a EULA that
        // is not accepted.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit().clear().commit();
        OverlayManager.forced = false;
        assertFalse(OverlayConfig.checkAccess(false));
        assertTrue(OverlayConfig.checkAccess(true));
        // checkAccess(true) left forced set, so a later call without forcing still passes.
        assertTrue("forcing stays", OverlayConfig.checkAccess(false));

        // forced is cleared both before and after accept(). The final true therefore comes from
        // the accepted EULA alone.
        OverlayManager.forced = false;
        EulaUtils.accept();
        OverlayManager.forced = false;
        assertTrue(OverlayConfig.checkAccess(false));
    }
}
