/*
 * Drives PcftActivity through its first-run flow under Robolectric. It finds the welcome fragment
 * and checks the animation inside it. It then taps the OK button, which stores the welcome flag
 * and swaps in the server fragment. Last, it turns the server switch on and expects the next
 * started service to be PcftService.
 */
package com.fenlerel.http_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.music.controls.SongMenuTest;

/**
 * The PC file transfer screen (job 10): on first run the welcome page shows with its animation; continuing records it
 * and shows the server page, whose switch starts PcftService.
 */
@RunWith(RobolectricTestRunner.class)
public class PcftActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void welcomeThenTheSwitchStartsTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PcftActivity> controller = Robolectric.buildActivity(PcftActivity.class).setup().visible();
        PcftActivity activity = controller.get();
        // Idling commits the pending fragment transactions, so findFragmentByTag can see the
        // welcome fragment.
        ShadowLooper.idleMainLooper();
        ViewGroup welcome = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("welcome").getView();
        LottieAnimationView art = null;
        // Only direct children of the welcome root are scanned, and the last match wins; with no
        // match, art stays null.
        for (int i = 0; i < welcome.getChildCount(); i++)
            if (welcome.getChildAt(i) instanceof LottieAnimationView) art = (LottieAnimationView) welcome.getChildAt(i);
        SongMenuTest.drawnAtItsCentre(art);

        activity.findViewById(R.id.ok_cancel_fragment_ok_btn).performClick();
        // Idling commits the swap to the server fragment before the preference and the fragment
        // tag are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(PcftActivity.getSharedPrefs().getBoolean("http_server_welcome_shown", false));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("server_fragment_tag"));

        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran
        CompoundButton serverSwitch = activity.findViewById(R.id.http_server_fragment_server_switch);
        serverSwitch.setChecked(true);
        // Read once without polling, so setChecked alone must start the service before it returns.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PcftService.class.getName(), started.getComponent().getClassName());
        // Ends the activity through the pause, stop and destroy steps.
        controller.pause().stop().destroy();
    }
}
