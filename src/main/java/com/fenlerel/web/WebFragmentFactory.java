/*
 * Maps a fragment key to a newly created web fragment on each call; an unknown or null key yields
 * a plain WebViewFragment.
 */
package com.fenlerel.web;

import androidx.fragment.app.Fragment;

import com.fenlerel.kddi.KddiWebFragment;

public final class WebFragmentFactory {
    public static Fragment createFragment(final String fragmentKey) {
        // Keys are case-sensitive and compared from the literal side, so a null key never throws.
        return "help_web_fragment".equals(fragmentKey) ? new HelpWebFragment() :
            "custom_notification_fragment".equals(fragmentKey) ? new CustomNotificationFragment() :
                "CUSTOM_BROWSER_WEB_FRAGMENT".equals(fragmentKey) ? new CustomBrowserFragment() :
                    ("custom_notification_fragment_fullscreen".equals(fragmentKey) ? new CustomNotificationFullScreenFragment() :
                        ("kddi_web_fragment".equals(fragmentKey) ? new KddiWebFragment() :
                            ("web_iap_fragment".equals(fragmentKey) ? new WebIapFragment() : new WebViewFragment())));
    }
}
