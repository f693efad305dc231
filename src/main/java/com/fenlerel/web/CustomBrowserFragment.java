/*
 * Shows a WebView whose client passes pages with certain app URL schemes to other apps. Back steps
 * through the WebView history before it closes the host activity. If the parent cannot create its
 * view, an activation error is shown.
 */
package com.fenlerel.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import app.share.picker.ViewUtils;
import app.web.BackPressListener;
import app.web.IapWebViewClient;

public class CustomBrowserFragment extends WebViewFragment implements BackPressListener {

    public CustomBrowserFragment() {
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new ExternalLinkWebClient();
    }

    @Override
    public boolean onBackPressed() {
        // Back goes through WebView history first and finishes the activity only at the first
        // page. It returns true in both cases, so the press counts as consumed.
        if (!webView.canGoBack()) {
            getActivity().finish();
        } else {
            webView.goBack();
        }

        return true;
    }

    public class ExternalLinkWebClient extends IapWebViewClient {
        public ExternalLinkWebClient() {
            super(null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hand app-scheme URLs over to the system and close the browser
            if (url.startsWith("db-") || url.startsWith("amzn://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The launch sits inside the try, so finish runs only after startActivity returns
                // without throwing.
                try {
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } catch (ActivityNotFoundException e) {
                    // No app handles this scheme; stay in the browser
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the parent shows the activation error, but null is still returned.
        if (view == null) {
            ViewUtils.showActivationError(getActivity());
        }

        return view;
    }
}
