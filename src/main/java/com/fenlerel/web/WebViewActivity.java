/*
 * Hosts a single web fragment chosen by the fragment_key extra. onCreate may first rewrite a
 * terms-of-use deep link into a web page URL with matching extras and may lock orientation on
 * phones. On first creation it calls showFragment, which copies the intent extras into the
 * fragment arguments and shows the fragment as a dialog or in the simple_layout container.
 */
package com.fenlerel.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.LoginUtilsActivity;
import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;

import java.util.Locale;

public class WebViewActivity extends LoginUtilsActivity {

    /**
     * Subclasses can override this to pick another fragment; here WebFragmentFactory maps the key,
     * which is null when the extra is absent.
     */
    public Fragment createFragment() {
        String fragmentKey = getIntent().getStringExtra("fragment_key");
        return WebFragmentFactory.createFragment(fragmentKey);
    }

    public void showFragment() {
        Intent intent = getIntent();
        String uritoLoad = intent.getStringExtra("uri_to_load");
        String htmlToLoad = intent.getStringExtra("html_to_load");

        // A data URI takes priority over the uri_to_load extra.
        if (intent.getData() != null)
            uritoLoad = intent.getDataString();

        Fragment f = createFragment();
        Bundle args = f.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // When the intent has extras, any arguments the fragment already had are replaced by a
        // copy of those extras, not merged.
        if (intent.getExtras() != null) {
            args = new Bundle(intent.getExtras());
        }

        // Written after the copy, so these two keys hold the values chosen above, null included.
        args.putString("uri_to_load", uritoLoad);
        args.putString("html_to_load", htmlToLoad);

        f.setArguments(args);

        // Dialog fragments are shown under the tag web_dialog and are not found by
        // getCurrentFragment, which looks only in simple_layout.
        if (f instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) f;
            dialogFragment.show(getSupportFragmentManager(), "web_dialog");
        } else {
            // Begin the transaction
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.simple_layout, f);

            // Complete the changes added above
            ft.commit();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.simple_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.simple_layout);

        Intent intent = getIntent();

        Uri uri = getIntent().getData();
        // Matches only a URI whose scheme is this app's package name plus .eula and whose host is
        // terms-of-use, and only when one of the two build checks passes.
        if (uri != null && (BaseApplication.get().getPackageName() + ".eula").equals(uri.getScheme()) && "terms-of-use".equals(uri.getHost())) {
            if (VersionCompatibilityUtils.isMobirooPro() || VersionCompatibilityUtils.isMobirooPremium()) {
                String userLang = DialogUtils.getLocale().getLanguage();
                if (userLang != null) {
                    String eulaLink;
                    String eulaTitle;
                    // Japanese gets the Japanese page and its own title string; every other
                    // language gets the English page.
                    if (Locale.JAPANESE.getLanguage().equals(userLang)) {
                        if (VersionCompatibilityUtils.isMobirooPro()) {
                            eulaLink = "https://storage.example/office/android/eula/partner/ja/EULA.html";
                        } else {
                            eulaLink = "https://storage.example/files/android/eula/partner/ja/EULA.html";
                        }
                        eulaTitle = getString(R.string.mobiroo_eula_title);
                    } else {
                        if (VersionCompatibilityUtils.isMobirooPro()) {
                            eulaLink = "https://storage.example/office/android/eula/partner/en/EULA.html";
                        } else {
                            eulaLink = "https://storage.example/files/android/eula/partner/en/EULA.html";
                        }
                        eulaTitle = getString(R.string.terms_conds_eula);
                    }

                    // Point the intent at the EULA page
                    uri = Uri.parse(eulaLink);
                    // The intent is changed before showFragment reads it, so the fragment receives
                    // the page link, a progress bar request, the fullscreen notification key and
                    // the title; data and uri_to_load carry the same link.
                    intent.setData(uri);
                    intent.putExtra("uri_to_load", eulaLink);
                    intent.putExtra("show_progress_bar", true);
                    intent.putExtra("fragment_key", "custom_notification_fragment_fullscreen");
                    intent.putExtra("show_error_on_warning", false);
                    intent.putExtra("title", eulaTitle);
                }
            }
        }

        boolean usePortrait = getIntent().getBooleanExtra("use_only_portrait_on_phones", false);
        // Only non-tablets that set use_only_portrait_on_phones request orientation 7; a failure
        // is ignored.
        if (!DialogUtils.isTablet(this, false) && usePortrait) {
            try {
                setRequestedOrientation(7);
            } catch (Throwable t) {
                // handle silently
            }
        }

        // After recreation the fragment manager restores the shown fragment, so a new one is built
        // only on first launch.
        if (savedInstanceState == null)
            showFragment();
    }
}
