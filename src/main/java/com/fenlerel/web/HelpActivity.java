/*
 * Hosts the help web fragment and keeps its content current as new intents and configuration
 * changes arrive. A new intent updates the existing HelpWebFragment's arguments in place and
 * reloads it, or shows a fragment if none exists. Back presses go to the current fragment when it
 * implements BackPressListener.
 */
package com.fenlerel.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.core2.BaseApplication;
import app.logging.Logger2;
import app.web.BackPressListener;

public class HelpActivity extends WebViewActivity {

    public static Intent createIntent(String urlToLoad) {
        return new Intent(BaseApplication.get(), HelpActivity.class)
                .putExtra("fragment_key", "help_web_fragment")
                .putExtra("uri_to_load", urlToLoad);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BackPressListener) {
            ((BackPressListener) fragment).onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When kitKatTaskHackOnCreate returns true, logging and super.onCreate are both skipped.
        if (kitKatTaskHackOnCreate()) {
            return;
        }
        String uri = getIntent().getStringExtra("uri_to_load");
        Logger2.log(-1, "HelpActivity", uri);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the new intent, which the code below reads.
        setIntent(intent);

        Fragment fragment = getCurrentFragment();

        if (fragment == null) {
            showFragment();
            return;
        }

        if (fragment instanceof HelpWebFragment) {
            Intent newIntent = getIntent();
            String uriToLoad = newIntent.getStringExtra("uri_to_load");
            String htmlToLoad = newIntent.getStringExtra("html_to_load");
            HelpWebFragment hf = (HelpWebFragment) fragment;
            // Both extras are written even when null, so an earlier URL or HTML string does not
            // remain for loadContent.
            hf.getArguments().putString("uri_to_load", uriToLoad);
            hf.getArguments().putString("html_to_load", htmlToLoad);
            hf.loadContent();
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy is skipped when kitKatTaskHackOnDestroy returns true.
        if (kitKatTaskHackOnDestroy()) {
            return;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Fragment fragment = getCurrentFragment();

        // A missing fragment is created; otherwise the current one is reloaded for the new
        // configuration.
        if (fragment == null) {
            showFragment();
        } else if (fragment instanceof WebViewFragment) {
            HelpWebFragment hf = (HelpWebFragment) fragment;
            hf.reload();
        }
    }
}
