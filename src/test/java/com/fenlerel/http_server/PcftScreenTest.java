package com.fenlerel.http_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.cache.HttpTestSupport;
import app.convert.job.ConverterActivityTest;
import app.navdrawer.NavDrawerHostTest;

/**
 * The PC file transfer screen as a user opens it, from the home screen's tile, then Got it and the
 * server switch on: the bar with its title and back arrow, the words of the On and Off labels, of the
 * address instruction and of the connections setting, whose switch changes the setting, and the address
 * image faded in above the address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PcftScreenTest {
    @ClassRule
    public static final TestRule portLock = HttpTestSupport.port1200();

    /** The view has a size and lies in the window below the top edge {@code top}; its bottom. */
    private static int onScreen(View v, int top) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int window = v.getRootView().getHeight();
        assertTrue(v + " " + v.getWidth() + "x" + v.getHeight() + " @" + at[1] + " in " + window,
                v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[1] >= top && at[1] + v.getHeight() <= window);
        return at[1] + v.getHeight();
    }

    /** The words of the label, which lies on the screen below the bar. */
    private static String words(PcftActivity screen, int id, int barBottom) {
        TextView label = screen.findViewById(id);
        onScreen(label, barBottom);
        return label.getText().toString();
    }

    /** Home's PC file transfer tile tapped, the screen it starts shown and its welcome's Got it tapped. */
    private static PcftActivity openFromHome() {
        NorveTroBrowserWithDrawer launcher = NavDrawerHostTest.launch();
        MelveTorFragment home = (MelveTorFragment) launcher.getCurrentFragment();
        String tile = launcher.getString(R.string.http_server_feature_title);
        for (int i = 0; i < 300 && ConverterActivityTest.tile(home, tile) == null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ConverterActivityTest.tile(home, tile).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the tiles take a tap after 300 ms
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        while (!PcftActivity.class.getName().equals(opened.getComponent().getClassName()))
            opened = shadowOf(launcher).getNextStartedActivity();
        PcftActivity screen = Robolectric.buildActivity(PcftActivity.class, opened).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View gotIt = screen.findViewById(R.id.ok_cancel_fragment_ok_btn);
        if (gotIt != null) // the welcome shows once
            gotIt.performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void fromTheHomeTileTheRunningServerShowsBarLabelsAndSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PcftActivity screen = openFromHome();
        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran
        screen.findViewById(R.id.http_server_fragment_server_switch).performClick();
        ServiceController<PcftService> service = PcftBrowserTest.runStartedService();
        try {
            // the service tells the screen from its own thread that the server runs; the instruction shows 200 ms later
            View instruction = screen.findViewById(R.id.http_server_fragment_instruction_label);
            for (int i = 0; i < 400 && !instruction.isShown(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its animation ends

            Toolbar bar = screen.findViewById(R.id.inner_action_bar);
            int barBottom = onScreen(bar, 0);
            assertEquals(screen.getString(R.string.http_server_welcome_fragment_title), bar.getTitle().toString());
            assertEquals("Off", words(screen, R.id.http_server_fragment_off_label, barBottom));
            assertEquals("On", words(screen, R.id.http_server_fragment_on_label, barBottom));
            assertEquals("Type this address in a browser on your computer", words(screen, R.id.http_server_fragment_instruction_label, barBottom));
            assertEquals("Allow connections without approval", words(screen, R.id.http_server_fragment_connections_setting_switch, barBottom));
            View image = screen.findViewById(R.id.http_server_fragment_address_image);
            View address = screen.findViewById(R.id.http_server_fragment_ip_address_label);
            assertTrue("the address image lies just above the address",
                    onScreen(image, barBottom) <= onScreen(address, barBottom) - address.getHeight());
            assertEquals(1f, image.getAlpha(), 0f);

            assertFalse(PcftActivity.getSharedPrefs().getBoolean("disable_security", false));
            screen.findViewById(R.id.http_server_fragment_connections_setting_switch).performClick();
            assertTrue(PcftActivity.getSharedPrefs().getBoolean("disable_security", false));

            View back = null;
            for (int i = 0; i < bar.getChildCount(); i++)
                if (bar.getChildAt(i) instanceof ImageButton)
                    back = bar.getChildAt(i);
            assertNotNull("no back arrow in the bar", back);
            onScreen(back, 0);
            back.performClick();
            assertTrue(screen.isFinishing());
        } finally {
            service.destroy();
        }
    }

    /** With no network the screen says so, with its image, and offers the Wi-Fi settings in place of the server. */
    @Test
    public void withNoNetworkTheScreenSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PcftActivity screen = openFromHome();
        int barBottom = onScreen(screen.findViewById(R.id.inner_action_bar), 0);
        assertEquals("No network connection", words(screen, R.id.http_server_fragment_no_network_label, barBottom));
        onScreen(screen.findViewById(R.id.http_server_fragment_no_network_image), barBottom);
        assertEquals("Wi-Fi settings", words(screen, R.id.http_server_fragment_wifi_button, barBottom));
        assertFalse(screen.findViewById(R.id.http_server_fragment_server_switch).isShown());
    }
}
