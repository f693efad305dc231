package com.fenlerel.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenlerel.monetization.MonetizationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.web.WebIapActivity2;

/**
 * Custom notification pages (money job "in-app web pages"): the Windows promo intent that
 * MonetizationUtils builds opens the custom notification page, whose web view loads the promo
 * redirect with the app's version, language and channel.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomNotificationPageTest {

    @Test
    public void windowsPromoOpensTheNotificationPageWithTheAppParams() {
        Intent intent = MonetizationUtils.createWindowsPromoIntent("test");
        WebIapActivity2 activity = Robolectric.buildActivity(WebIapActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("web_dialog");
        assertTrue(String.valueOf(page), page instanceof CustomNotificationFragment);
        Fragment content = page.getChildFragmentManager().findFragmentByTag("web_fragment");
        assertTrue(String.valueOf(content), content instanceof CustomNotificationViewFragment);

        String loaded = shadowOf(((WebViewFragment) content).webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/pageredirect?product=WindowsPromoAndroidOS&version="));
        assertTrue(loaded, loaded.contains("&language=") && loaded.contains("&channel="));
    }
}
