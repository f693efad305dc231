package com.fenlerel.web;

import androidx.fragment.app.Fragment;

import app.web.BackPressListener;

import com.fenlerel.tworowsmenutoolbar.R$color;

public class CustomBrowserActivity extends WebViewActivity {

    @Override
    public Fragment createFragment() {
        return R$color.createFragmentByKey("CUSTOM_BROWSER_WEB_FRAGMENT");
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BackPressListener) {
            ((BackPressListener) fragment).onBackPressed();
        }
    }
}
