/*
 * Hosts a web fragment created by WebFragmentFactory from a fixed key, and hands back presses to
 * that fragment when it implements BackPressListener.
 */
package com.fenlerel.web;

import androidx.fragment.app.Fragment;

import app.web.BackPressListener;

public class CustomBrowserActivity extends WebViewActivity {

    @Override
    public Fragment createFragment() {
        return WebFragmentFactory.createFragment("CUSTOM_BROWSER_WEB_FRAGMENT");
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BackPressListener) {
            ((BackPressListener) fragment).onBackPressed();
        }
    }
}
