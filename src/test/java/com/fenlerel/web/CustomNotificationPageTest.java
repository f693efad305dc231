package com.fenlerel.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fenlerel.monetization.MonetizationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        // Idling the main looper lets the work the activity posted during setup run before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("web_dialog");
        assertTrue(String.valueOf(page), page instanceof CustomNotificationFragment);
        // The content is looked up in the page's child fragment manager, not the activity's,
        // because it sits inside the page.
        Fragment content = page.getChildFragmentManager().findFragmentByTag("web_fragment");
        assertTrue(String.valueOf(content), content instanceof CustomNotificationViewFragment);

        String loaded = shadowOf(((WebViewFragment) content).webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/pageredirect?product=WindowsPromoAndroidOS&version="));
        assertTrue(loaded, loaded.contains("&language=") && loaded.contains("&channel="));
    }

    @Test
    public void anIntentLinkOpensItsScreenOnceNotAgainOnReturn() {
        ActivityController<WebIapActivity2> controller = Robolectric.buildActivity(WebIapActivity2.class,
                MonetizationUtils.createWindowsPromoIntent("test")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = controller.get().getSupportFragmentManager().findFragmentByTag("web_dialog");
        WebView web = ((WebViewFragment) page.getChildFragmentManager().findFragmentByTag("web_fragment")).webView;

        // The link rides in the URL fragment after #, with the intent's action and data URI as
        // parameters. onPageFinished is called directly, since no real page loads here.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/promo#app://intent?"
                + "intentAction=android.intent.action.VIEW&intentDataURI=https://example.com/get");
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each intent it returns, so null here means the resume
        // started nothing new.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
