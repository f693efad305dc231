/*
 * Passes back presses to the current fragment when it implements BackPressListener; otherwise back
 * does nothing, since the default handling is never called.
 */
package com.fenlerel.web;

import androidx.fragment.app.Fragment;

import app.web.BackPressListener;

public class WebIapActivity extends WebViewActivity {

    public static final int DEFAULT_RESULT_CODE = 0;

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof BackPressListener) {
            BackPressListener backPressListener = (BackPressListener) currentFragment;
            backPressListener.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
