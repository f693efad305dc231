/*
 * Opens partner web pages in WebViewActivity with a custom title and a return button.
 * openPrivacyPolicy and openTerms each build an intent through putWebExtras, which stores the
 * address and the title under "kddi_title". onCreateView later reads that title from its host
 * activity's intent into the header and wires the return button to handleBack, so the button and
 * handleBack follow one rule.
 */
package com.fenlerel.kddi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core2.BaseApplication;
import com.fenlerel.filemano.R;
import com.fenlerel.web.BackHandler;
import com.fenlerel.web.WebViewActivity;
import com.fenlerel.web.WebViewFragment;

public class KddiWebFragment extends WebViewFragment implements BackHandler {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        Intent intent = getActivity().getIntent();
        TextView textView = (TextView) onCreateView.findViewById(R.id.kddi_webview_title);
        // Without the extra, the header keeps whatever text the layout gives it.
        if (intent.hasExtra("kddi_title")) {
            textView.setText(intent.getStringExtra("kddi_title"));
        }
        ((Button) onCreateView.findViewById(R.id.kddi_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                KddiWebFragment.this.handleBack();
            }
        });
        return onCreateView;
    }

    @Override
    public final void handleBack() {
        // The activity is finished only when the web view has no history, the activity exists and
        // it is not finishing; in every other case the web view steps back one page.
        if (this.webView.canGoBack() || getActivity() == null || getActivity().isFinishing()) {
            this.webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.kddi_web_fragment_layout;
    }

    public static void openPrivacyPolicy(Context context) {
        // The title is read through the application instance, not the passed context; the context
        // is used only to build and start the intent.
        String string = BaseApplication.get().getString(R.string.kddi_webview_toolbar_title_privacy_policy);
        Intent intent = new Intent(context, WebViewActivity.class);
        putWebExtras("http://partner.example/terms/privacypolicy.php", intent, string);
        context.startActivity(intent);
    }

    public static void openTerms(Context context) {
        String string = BaseApplication.get().getString(R.string.kddi_webview_toolbar_title_terms_and_cond);
        Intent intent = new Intent(context, WebViewActivity.class);
        // These are the same steps as openPrivacyPolicy, with the terms title and page.
        putWebExtras("http://partner.example/terms/tou.php", intent, string);
        context.startActivity(intent);
    }

    /**
     * url is the page address and title the title; the same address goes into both the intent data
     * and "uri_to_load", and "kddi_title" is the extra onCreateView reads.
     */
    public static void putWebExtras(String url, Intent intent, String title) {
        intent.setData(Uri.parse(url));
        intent.putExtra("uri_to_load", url);
        intent.putExtra("show_progress_bar", true);
        intent.putExtra("fragment_key", "kddi_web_fragment");
        intent.putExtra("show_error_on_warning", false);
        intent.putExtra("kddi_title", title);
    }
}
