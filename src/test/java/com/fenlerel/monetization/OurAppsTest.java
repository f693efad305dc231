/*
 * Pushes remote-config tags that turn the promo list on and describe one app under index 0, with
 * ourAppsMaxN set to 1. It opens the home activity, clicks the our-apps menu item and builds
 * OurAppsActivity from the intent that click started. The fragment's adapter is polled until the
 * list appears, and the first card's title and body are compared with the pushed values. A tap on
 * the card's action must start an activity whose data is the pushed market URL. The @After method
 * pushes null for every tag so the config does not reach other tests.
 */
package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.backup.BrowserTestSupport;
import app.tags.TagManager;

/**
 * "Our apps" (money job 30): with the promo list on, the home menu's "our apps" opens the list of
 * the vendor's apps that the remote config names, and a tap on an app not installed opens its store
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OurAppsTest {
    /**
     * Each row pairs a tag name with its value, and the 0 in each name is the app's index. The
     * same array drives both setting and clearing.
     */
    private static final String[][] APP = {{"ourApps0title", "Scanner"}, {"ourApps0description", "Scan papers"},
            {"ourApps0marketURL", "market://details?id=com.example.scanner"}, {"ourApps0packageName", "com.example.scanner"}};

    @After
    public void promoOff() {
        // Null is pushed for each tag set in the test, including the two that are not in the
        // array.
        TagManager.pushString("ourAppsV2Enabled", null);
        TagManager.pushString("ourAppsMaxN", null);
        for (String[] tag : APP)
            TagManager.pushString(tag[0], null);
    }

    @Test
    public void homeMenuListsTheConfiguredAppsAndOpensTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The enable flag is pushed as a boolean, while every other tag is pushed as a string.
        TagManager.pushBoolean("ourAppsV2Enabled", true);
        // One app is configured with a maximum of 1, which is why the adapter below must hold
        // exactly one item.
        TagManager.pushString("ourAppsMaxN", "1");
        for (String[] tag : APP)
            TagManager.pushString(tag[0], tag[1]);
        BrowserTestSupport.finishOnboarding();
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible().get();
        ShadowLooper.idleMainLooper();

        // clickMenuItem returns false if the menu has no such item, so this also checks that the
        // entry is present.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_our_apps));
        Intent open = shadowOf(home).getNextStartedActivity();
        // Intents started at launch may come first in the queue, so they are skipped until one
        // targets OurAppsActivity. A null ends the loop and fails the next check.
        while (open != null && !OurAppsActivity.class.getName().equals(open.getComponent().getClassName()))
            open = shadowOf(home).getNextStartedActivity();
        assertNotNull("the our-apps screen opens", open);

        // Robolectric records started activities without launching them, so the screen is built
        // here from the captured intent.
        OurAppsActivity screen = Robolectric.buildActivity(OurAppsActivity.class, open).setup().visible().get();
        OurAppsFragment list = null;
        // If several OurAppsFragment instances are attached, the last one found is used.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof OurAppsFragment) list = (OurAppsFragment) f;
        assertNotNull(list);
        // the list loads in the background (image loads get at most two seconds)
        for (int i = 0; i < 100 && list.adapter == null; i++) {
            // At most 100 rounds of 500 ms of looper time plus a 30 ms real sleep: 50 s of looper
            // time and about 3 s of wall time before giving up.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertNotNull("the list is shown", list.adapter);
        assertEquals(1, list.adapter.getItemCount());
        // A further idle lets the list lay out its rows, so getChildAt(0) finds the card.
        ShadowLooper.idleMainLooper();
        View card = list.recyclerView.getChildAt(0);
        assertEquals("Scanner", ((TextView) card.findViewById(R.id.app_promo_title)).getText().toString());
        assertEquals("Scan papers", ((TextView) card.findViewById(R.id.app_promo_body)).getText().toString());

        // The application's started-activity queue is emptied so that the read after the tap sees
        // only the store launch.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        MelveTorFragmentTest.tap(card.findViewById(R.id.app_promo_action)); // a finger on the row's Get
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull("the store page opens", store);
        // The store intent's data must equal the pushed marketURL exactly.
        assertEquals("market://details?id=com.example.scanner", String.valueOf(store.getData()));
    }
}
