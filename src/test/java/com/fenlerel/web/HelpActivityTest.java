package com.fenlerel.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app help page (money job "in-app web pages"): HelpActivity.createIntent, as the help
 * links use it, opens the help fragment, whose web view loads the page asked for.
 * Needs the help and web view layouts of this session (not in the landed resources before).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpLinkOpensThePageInTheAppsWebView() {
        String page = "http://127.0.0.1:9/help/FileBrowser.html";
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, HelpActivity.createIntent(page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertTrue(activity.getCurrentFragment() instanceof HelpWebFragment);
        WebView web = activity.findViewById(R.id.webview);
        assertNotNull(web);
        // the page, with the app's version, language and channel added
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page + "?version="));
        assertTrue(loaded, loaded.contains("&language="));
    }
}
