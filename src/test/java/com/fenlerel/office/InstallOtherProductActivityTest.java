/*
 * Launches the install screen with a store deep link as its data, and a web store URI and a
 * fallback URI as extras, then checks which URI it opens with ACTION_VIEW before finishing. Fake
 * handlers are registered with Robolectric's package manager for specific URIs. With only a
 * handler for the web store URI, that URI is opened; once a handler for the market URI is also
 * registered, the market link is opened instead.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install another product (job 14): the store link is opened, or the web page when no store app takes it. */
@RunWith(RobolectricTestRunner.class)
public class InstallOtherProductActivityTest {

    /**
     * All three URIs name the same package id, so they differ only in how the store is reached.
     */
    static Intent offer(Application app) {
        return new Intent(app, InstallOtherProductActivity.class)
                .setData(Uri.parse("market://details?id=org.example.reader"))
                .putExtra("app_name", "Reader")
                .putExtra("playUri", "https://play.example/store/apps/details?id=org.example.reader")
                .putExtra("fallbackUri", "https://www.example.org/reader");
    }

    /**
     * Registers a handler for a VIEW intent of exactly this URI under the given package;
     * registrations add up within a test, so later calls never remove earlier ones.
     */
    static void install(Application app, String uri, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), ri);
    }

    @Test
    public void storeAppOpensTheStoreLink_withoutOneTheStoreWebPageOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that nothing resolves throws, so the test
        // fails if the screen picks a URI that has no handler.
        shadowOf(app).checkActivities(true);
        install(app, "https://play.example/store/apps/details?id=org.example.reader", "org.example.browser");

        // Only create() is run, so the choice and the finish must both happen in onCreate.
        InstallOtherProductActivity a = Robolectric.buildActivity(InstallOtherProductActivity.class, offer(app)).create().get();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.example/store/apps/details?id=org.example.reader", opened.getDataString());
        assertTrue(a.isFinishing());

        // Both URIs now resolve, and the deep link is expected to win over the web page.
        install(app, "market://details?id=org.example.reader", "org.example.store");
        a = Robolectric.buildActivity(InstallOtherProductActivity.class, offer(app)).create().get();
        assertEquals("market://details?id=org.example.reader", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }
}
